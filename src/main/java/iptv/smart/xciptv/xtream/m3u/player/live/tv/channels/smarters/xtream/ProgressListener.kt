/*
 * Callback for reporting a transfer's progress in bytes and completion.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream

interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
