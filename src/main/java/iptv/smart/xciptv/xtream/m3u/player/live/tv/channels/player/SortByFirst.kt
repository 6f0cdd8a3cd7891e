/*
 * Sorts Pair elements by their first value, ascending; any element that is not a Pair throws
 * ClassCastException.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player

class SortByFirst<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val pair1 = o1 as Pair<String, Int>
        val pair2 = o2 as Pair<String, Int>
        return compareValues(pair1.first, pair2.first)
    }
}
