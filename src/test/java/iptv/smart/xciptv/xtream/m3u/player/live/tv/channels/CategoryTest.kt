/*
 * Robolectric tests of the category screen for an M3U URL playlist served by a local provider
 * server. Each test calls open(), which adds the sample playlist through addSamplePlaylist, taps
 * its row on the list screen and builds ActivityCategoryPlaylist from the intent that tap started.
 * The helpers simulate a user: rows lays out a RecyclerView and reads its visible names; press
 * taps a view inside a named row; tap, heart, category and click do the same and then drain the
 * main looper. The plays helper ties it together: it picks a category and tab, checks the grid,
 * taps the first channel and checks which player was started and which stream URL was stored in
 * "myPrefs".
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_all.PlaylistActivityURLPlayAll
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_favorite.PlaylistActivityURLPlayAllFavorites
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_all_player_recent.PlaylistActivityURLPlayAllRecent
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_all.ActivityURLPlayAllGroup
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_favorites.ActivityURLPlayFavoritesGroup
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_group_title_player_recent.PlaylistActivityURLPlayRecentGroup
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_all.PlaylistActivityURLPlayAllUndefined
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_favorites.PlaylistActivityURLPlayUndefinedFavorites
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.url_undefined_player_recent.PlaylistActivityURLPlayRecentUndefined
import java.io.File
import java.nio.file.Paths
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import provider.IptvProviderServer

@RunWith(RobolectricTestRunner::class)
class CategoryTest {
    /**
     * A fresh folder per test; only undefinedListsTheChannelsItCounts uses it, to serve a playlist
     * of its own.
     */
    @get:Rule val tmp = TemporaryFolder()
    private var server = startProvider()
    private lateinit var a: ActivityCategoryPlaylist
    /**
     * Maps each channel name to its stream file under /live/. plays uses it to build the expected
     * URL; for example, "Sport One" gives baseUrl + "/live/sport1.ts".
     */
    private val files = mapOf("News One" to "news1", "News Two" to "news2", "Sport One" to "sport1", "Sport Two" to "sport2", "Music Box" to "music")

    @After fun stop() = server.stop()

    /**
     * Runs everything already queued on the main looper, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Adds the served playlist, taps its row on the list screen and opens the category screen it starts. */
    private fun open() {
        val list = addSamplePlaylist(server)
        // Lets the add finish and the list screen bind its row before the row is looked up.
        idle()
        // The RecyclerView has children only after a layout pass, so layout() must run before
        // getChildAt(0).
        list.findViewById<RecyclerView>(R.id.recyclerView).apply { layout() }.getChildAt(0).findViewById<View>(R.id.linearLayoutItemPlaylist).performClick()
        // From here the load tasks read files only: they run at once and answer through the main looper.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // The list screen's click queued the started intent, and the category screen is built from
        // it so it gets the same extras.
        a = Robolectric.buildActivity(ActivityCategoryPlaylist::class.java, shadowOf(list).nextStartedActivity).setup().get()
        idle()
    }

    /** A layout pass, as the screen makes one whenever anything on it changes size. */
    private fun RecyclerView.layout() {
        // Marks the view as needing layout, so the pass below rebinds rows after an adapter change
        // even when the size is the same.
        requestLayout()
        // 4000 px is tall enough for every row used here: four categories, or at most five
        // channels.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /** The rows [id] shows once laid out: each row's textName, with its textNr when it has one. */
    private fun rows(id: Int = R.id.recyclerViewChannel): List<String> {
        val rv = a.findViewById<RecyclerView>(id).apply { layout() }
        // Only laid-out children are read. Category rows also have textNr, so a row reads like
        // "News(2) "; channel rows have none and give just the name.
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.textName).text.toString() + (it.findViewById<TextView?>(R.id.textNr)?.text ?: "") }
    }

    /** Taps [target] in the row of [id] named [name], as a finger does, without running the looper. */
    private fun press(name: String, id: Int = R.id.recyclerViewChannel, target: Int = R.id.linearLayoutItem) {
        // Called for its layout pass, so the children searched below match the adapter's current
        // data.
        rows(id)
        val rv = a.findViewById<RecyclerView>(id)
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textName).text == name }
            .findViewById<View>(target).performClick()
    }

    /**
     * press followed by idle, so the effects of the tap have run before the next assertion.
     */
    private fun tap(name: String, id: Int = R.id.recyclerViewChannel, target: Int = R.id.linearLayoutItem) { press(name, id, target); idle() }
    /**
     * The heart button sits inside the channel row, so it is found by name like a tap.
     */
    private fun heart(name: String) = tap(name, target = R.id.linearLayoutFavorite)
    private fun category(name: String) = tap(name, R.id.recyclerView)
    private fun click(id: Int) { a.findViewById<View>(id).performClick(); idle() }

    /** Shows [tab] of [category], checks the grid, taps its first channel and checks the player started and where it finds the channel. */
    private fun plays(category: String, tab: Int, shown: List<String>, player: Class<*>, entryKey: String) {
        category(category)
        click(tab)
        // The failure message includes the screen's selected value, so a wrong grid shows which
        // tab the screen was on.
        assertEquals("$category ${a.selected}", shown, rows())
        tap(shown[0])
        assertEquals(player.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Tapping a channel stores its stream URL under a key that depends on the category and
        // tab; each player reads from its own key.
        assertEquals(server.baseUrl() + "/live/${files[shown[0]]}.ts", a.getSharedPreferences("myPrefs", 0).getString(entryKey, null))
    }

    @Test
    fun categoriesShowTheirCountsAndTheSortPanelReordersThem() {
        open()
        // The sample playlist has five channels: two News, two Sport, and Music Box with no group,
        // which is counted under Undefined.
        assertEquals(listOf("All Channels(5) ", "News(2) ", "Sport(2) ", "Undefined(1) "), rows(R.id.recyclerView))
        click(R.id.ImageSort)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.linearLayoutSort).visibility)
        click(R.id.SortZA)
        // Z to A reverses the category list, and the grid of all channels below it follows the
        // same order.
        assertEquals(listOf("Undefined(1) ", "Sport(2) ", "News(2) ", "All Channels(5) "), rows(R.id.recyclerView))
        assertEquals(listOf("Sport Two", "Sport One", "News Two", "News One", "Music Box"), rows())
        click(R.id.Sort09)
        // Sort09 orders by count from low to high; News and Sport tie at 2 and keep News first.
        assertEquals(listOf("Undefined(1) ", "News(2) ", "Sport(2) ", "All Channels(5) "), rows(R.id.recyclerView))
        click(R.id.Sort90)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.imageSort90).visibility)
        // Sort90 orders from high to low and shows its own indicator icon.
        assertEquals(listOf("All Channels(5) ", "News(2) ", "Sport(2) ", "Undefined(1) "), rows(R.id.recyclerView))
    }

    @Test
    fun aCategoryOrATabReloadsTheGridWhileTheLoaderShowsAndTheHeartMakesAFavorite() {
        open()
        val loader = a.findViewById<View>(R.id.imageLoading)
        // press does not drain the looper, so the loader is seen while the grid reload is still
        // queued.
        press("Sport", R.id.recyclerView)
        assertEquals(View.VISIBLE, loader.visibility)
        idle()
        assertEquals(View.INVISIBLE, loader.visibility)
        assertEquals(listOf("Sport One", "Sport Two"), rows())
        // Their logos, which Picasso fetches from the provider.
        val grid = a.findViewById<RecyclerView>(R.id.recyclerViewChannel)
        // Polls until both logos have loaded.
        waitUntil { (0..1).all { grid.getChildAt(it).findViewById<ImageView>(R.id.imageLogo).drawable != null } }
        category("All Channels")
        // Hearting Sport Two and then playing News One fills the Favorites and Recent tabs that
        // are checked next.
        heart("Sport Two")
        tap("News One")
        click(R.id.linearLayoutFavorites)
        assertEquals(listOf("Sport Two"), rows())
        click(R.id.linearLayoutRecent)
        assertEquals(listOf("News One"), rows())
        click(R.id.linearLayoutAll)
        assertEquals(5, rows().size)
    }

    @Test
    fun searchFiltersAllChannelsByName() {
        open()
        category("Sport")
        click(R.id.ImageSearch)
        a.findViewById<EditText>(R.id.SearchText).setText("one")
        idle()
        // Typing in the search box switches the selection to All Channels, so "one" matches in
        // both News and Sport.
        assertEquals("All Channels", a.NameCanal)
        assertEquals(listOf("News One", "Sport One"), rows())
    }

    @Test
    fun theAllTabsOpenThePlayerOfTheirCategory() {
        open()
        heart("Sport One")
        // plays taps the first row, Music Box, so Music Box becomes the only recent channel, as
        // the next line expects.
        plays("All Channels", R.id.linearLayoutAll, listOf("Music Box", "News One", "News Two", "Sport One", "Sport Two"), PlaylistActivityURLPlayAll::class.java, "EntryPlaylistSelectAllPlaylist")
        plays("All Channels", R.id.linearLayoutRecent, listOf("Music Box"), PlaylistActivityURLPlayAllRecent::class.java, "EntryPlaylistSelectAllRecentPlaylist")
        plays("All Channels", R.id.linearLayoutFavorites, listOf("Sport One"), PlaylistActivityURLPlayAllFavorites::class.java, "EntryPlaylistSelectAllFavoritesPlaylist")
        plays("Sport", R.id.linearLayoutAll, listOf("Sport One", "Sport Two"), ActivityURLPlayAllGroup::class.java, "EntryPlaylistAllGroup")
        plays("Undefined", R.id.linearLayoutAll, listOf("Music Box"), PlaylistActivityURLPlayAllUndefined::class.java, "EntryPlaylistSelectUndefinedAllPlaylist")
    }

    @Test
    fun aGroupsAndUndefinedsRecentAndFavoritesListTheirOwnChannelsAndOpenTheirOwnPlayer() {
        open()
        heart("News Two")
        heart("Music Box")
        // Recent now holds News One, Music Box and Sport Two, so News's Recent tab shows only News
        // One and Undefined's shows only Music Box.
        for (name in listOf("News One", "Music Box", "Sport Two")) tap(name)
        plays("News", R.id.linearLayoutRecent, listOf("News One"), PlaylistActivityURLPlayRecentGroup::class.java, "EntryPlaylistSelectAllRecentGroupPlaylist")
        // The group and recent players also get the group title, saved under a key of their own.
        assertEquals("News", a.getSharedPreferences("myPrefs", 0).getString("GroupTitlePlaylistRecentGroup", null))
        plays("News", R.id.linearLayoutFavorites, listOf("News Two"), ActivityURLPlayFavoritesGroup::class.java, "EntryPlaylistFavoritesGroup")
        assertEquals("News", a.getSharedPreferences("myPrefs", 0).getString("GroupTitlePlaylistFavoritesGroup", null))
        plays("Undefined", R.id.linearLayoutRecent, listOf("Music Box"), PlaylistActivityURLPlayRecentUndefined::class.java, "EntryPlaylistSelectUndefinedRecentPlaylist")
        plays("Undefined", R.id.linearLayoutFavorites, listOf("Music Box"), PlaylistActivityURLPlayUndefinedFavorites::class.java, "EntryPlaylistSelectUndefinedFavoritesPlaylist")
    }

    @Test
    fun theHeartKeepsTheGridAsShown() {
        open()
        click(R.id.ImageSearch)
        a.findViewById<EditText>(R.id.SearchText).setText("one")
        idle()
        // The heart is pressed on a filtered grid; the grid must stay as it was shown, neither
        // unfiltered nor reordered.
        heart("News One")
        assertEquals(listOf("News One", "Sport One"), rows())
        click(R.id.imageCloseSearch)
        category("Sport")
        heart("Sport Two")
        assertEquals(listOf("Sport One", "Sport Two"), rows())
        category("Undefined")
        heart("Music Box")
        assertEquals(listOf("Music Box"), rows())
    }

    @Test
    fun undefinedListsTheChannelsItCounts() {
        // The default server is stopped before a new one takes its place and its folder.
        server.stop()
        // Music Box has no group-title, and Radio HD's group is ";HD". $BASE is written literally
        // into the file.
        File(tmp.root, "sample.m3u").writeText("#EXTM3U\n#EXTINF:-1 tvg-name=\"Music Box\" tvg-logo=\"\",Music Box\n\$BASE/live/music.ts\n" +
            "#EXTINF:-1 tvg-name=\"Radio HD\" tvg-logo=\"\" group-title=\";HD\",Radio HD\n\$BASE/live/radio.ts\n")
        // Port 0 lets the system choose a free port; the accounts file is the same one the default
        // server reads.
        server = IptvProviderServer(0, tmp.root.toPath(), Paths.get("stubs/provider/accounts.txt")).apply { start() }
        open()
        // The ";HD" group gets no category of its own: both channels are counted under Undefined.
        assertEquals(listOf("All Channels(2) ", "Undefined(2) "), rows(R.id.recyclerView))
        heart("Radio HD")
        tap("Radio HD")
        category("Undefined")
        // The Undefined grid must list every channel that its count includes.
        assertEquals(listOf("Music Box", "Radio HD"), rows())
        click(R.id.linearLayoutFavorites)
        assertEquals(listOf("Radio HD"), rows())
        click(R.id.linearLayoutRecent)
        assertEquals(listOf("Radio HD"), rows())
    }
}
