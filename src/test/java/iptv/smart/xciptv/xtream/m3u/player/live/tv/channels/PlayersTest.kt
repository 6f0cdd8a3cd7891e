/*
 * Drives each channel player of the app under Robolectric against a local provider server that
 * serves the sample playlist and its streams. Every test first reaches the category screen through
 * grid(), which adds the playlist on its first call and later switches category or tab. It then
 * calls play(), which taps a grid row and builds whatever activity that tap asked to start. Checks
 * read the player's title and its ExoPlayer media item URI, and read saved state from the "Sample"
 * channels file and the recent file in the app's files dir. grid() must run before play() or cat,
 * because it is what sets category.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.app.Dialog
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import java.io.File
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The nine channel players, each reached from the category screen's grid of the sample playlist
 * (News One "News", News Two "News;HD", Sport One and Sport Two "Sport", Music Box no group). The
 * grid lists names A-Z; the All player steps through the channels file's order.
 */
@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    /**
     * Built with each test instance, and JUnit makes a new instance for every test, so each test
     * gets its own server; stop() shuts it down afterwards.
     */
    private val server = startProvider()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Stream URLs of the sample channels sit under /live/, so a check like live + "news1.ts" names
     * the exact stream a player has loaded.
     */
    private val live = server.baseUrl() + "/live/"
    /**
     * The channels file stores its array under this URL as the key, which is why channels() looks
     * it up with url.
     */
    private val url = server.baseUrl() + "/sample.m3u"
    /**
     * Set only by the first grid() call; reading cat any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var category: ActivityController<ActivityCategoryPlaylist>
    private val cat get() = category.get()

    @After
    fun stop() = server.stop()

    /**
     * Runs the main-looper tasks that are already due, without moving the clock on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(list: RecyclerView, i: Int): View {
        // An unlaid-out RecyclerView has bound no view holders, so the lookup below would return
        // null and !! would throw; an exact 1080x4000 pass binds the rows before the lookup.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Taps a row's favourite area; the tests then read the resulting flag back from the channels
     * file, not from the view.
     */
    private fun View.heart() = findViewById<View>(R.id.linearLayoutFavorite).performClick()

    /**
     * Adds the sample playlist and opens its category screen the first time, then taps [tap] (a
     * category or a tab) and waits for a grid of [n] channels.
     */
    private fun grid(n: Int, tap: ((ActivityCategoryPlaylist) -> View)? = null): RecyclerView {
        // On the first call only: adds the playlist, taps its row 0 in the playlist list, and
        // builds the category screen from the intent that tap started.
        if (!::category.isInitialized) {
            val list = addSamplePlaylist(server)
            row(list.findViewById(R.id.recyclerView), 0).performClick()
            category = Robolectric.buildActivity(ActivityCategoryPlaylist::class.java, awaitStarted(list)).setup()
        }
        val grid = cat.findViewById<RecyclerView>(R.id.recyclerViewChannel)
        // The old adapter is kept so the wait can tell that a tap replaced it. Counting items
        // alone is not enough: in groupFavouritesPlayer the News group and its Favorites tab both
        // hold 2 channels, so an item count of 2 would pass before the tab switch took effect.
        val before = grid.adapter
        tap?.invoke(cat)?.performClick()
        loopUntil { (tap == null || grid.adapter !== before) && grid.adapter?.itemCount == n }
        // A few more idle passes with short sleeps let work posted after the adapter change run
        // before any rows are read.
        repeat(5) { idle(); Thread.sleep(20) }
        return grid
    }

    /**
     * A tap on category row i. In these tests row 1 opens the 2 News channels, and row 3 opens the
     * one channel with no group, Music Box.
     */
    private fun categoryRow(i: Int): (ActivityCategoryPlaylist) -> View = { row(it.findViewById(R.id.recyclerView), i) }

    /** Taps grid row [i] and starts the player it asks for, as the system would. */
    private fun play(grid: RecyclerView, i: Int): AppCompatActivity {
        // The click does not launch anything under Robolectric; it only records the intent on the
        // shadow, which is read next.
        row(grid, i).performClick()
        val intent = shadowOf(cat).nextStartedActivity
        idle()
        // The activity class comes from the intent's component, and setup() takes it through
        // create, start and resume, so its player is ready when this returns.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent).setup().get()
    }

    private fun channels() = JSONObject(File(app.filesDir, "Sample").readText()).getJSONArray(url)
    private fun JSONArray.items() = (0 until length()).map { getJSONObject(it) }
    /**
     * Throws NoSuchElementException when no channel has that name.
     */
    private fun favourite(name: String) = channels().items().first { it.getString("name") == name }.getBoolean("favorites")
    /**
     * Element 0 is the most recently played channel, as each recents() check here shows.
     */
    private fun recentItems() = JSONObject(File(app.filesDir, "recentAllSampleurl_m3u_playlist").readText()).getJSONArray("channels").items()
    private fun recents() = recentItems().map { it.getString("name") }

    /**
     * Fails with a NullPointerException when the view has no player or no current media item.
     */
    private fun Activity.uri() = findViewById<PlayerView>(R.id.player_view).player!!.currentMediaItem!!.localConfiguration!!.uri.toString()
    private fun Activity.title() = findViewById<TextView>(R.id.textNameChannelURL).text.toString()
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.list() = findViewById<RecyclerView>(R.id.recyclerListPlayer)

    /** Waits for the error dialog that a stream's 404 brings up, offering [offer]. */
    private fun errorDialog(offer: Int): Dialog {
        // The same dialog serves both offers, so only the text of textNext tells "previous
        // channel" apart from "next channel".
        loopUntil { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<TextView?>(R.id.textNext)?.text == app.getString(offer) } == true }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun allChannelsPlayer() {
        // The A-Z grid puts Sport Two at index 4. The All player then steps in file order, where
        // Music Box follows Sport Two.
        val player = play(grid(5), 4)
        assertEquals("Sport Two", player.title())
        assertEquals(live + "sport2.ts", player.uri())
        player.tap(R.id.imageExoNext)
        assertEquals("Music Box", player.title())
        // Music Box is last in file order, so a further Next leaves the player on music.ts.
        player.tap(R.id.imageExoNext)
        assertEquals(live + "music.ts", player.uri())
        assertEquals(listOf("Music Box", "Sport Two"), recents())
        player.tap(R.id.imageFavoriteUrl)
        assertTrue(favourite("Music Box"))
        player.tap(R.id.imageList)
        assertEquals(View.VISIBLE, player.list().visibility)
        // Waits until the row's logo has loaded before tapping its heart.
        waitUntil { row(player.list(), 0).findViewById<ImageView>(R.id.imageLogo).drawable != null }
        row(player.list(), 0).heart()
        assertTrue(favourite("News One"))
        row(player.list(), 0).performClick()
        assertEquals(live + "news1.ts", player.uri())
        // News One is first in file order, so Prev keeps it playing.
        player.tap(R.id.imageExoPrev)
        assertEquals(live + "news1.ts", player.uri())
        assertEquals("News One", recents()[0])
        // The recent entry carries the favourite flag that was set through the list.
        assertTrue(recentItems()[0].getBoolean("favorites"))

        // Starting a player again from the grid finishes the one already open.
        val next = play(cat.findViewById(R.id.recyclerViewChannel), 0)
        assertTrue(player.isFinishing)
        assertEquals(live + "music.ts", next.uri())
    }

    @Test
    fun favouritesPlayer() {
        val all = grid(5)
        val musicBox = row(all, 0)
        val newsTwo = row(all, 2)
        musicBox.heart()
        newsTwo.heart()
        // Favorites lists Music Box and then News Two (A-Z), so index 1 is News Two. Next follows
        // file order to Music Box and then stops there, as it is the last.
        val player = play(grid(2) { it.findViewById(R.id.linearLayoutFavorites) }, 1)
        assertEquals(live + "news2.ts", player.uri())
        player.tap(R.id.imageExoNext)
        assertEquals(live + "music.ts", player.uri())
        player.tap(R.id.imageExoNext)
        assertEquals("Music Box", player.title())
        row(player.list(), 0).performClick()
        assertEquals(live + "news2.ts", player.uri())
        assertEquals(listOf("News Two", "Music Box"), recents())
        // The player's list is in file order, so row 1 is Music Box and row 0 is News Two.
        row(player.list(), 1).heart()
        assertFalse(favourite("Music Box"))
        player.tap(R.id.imageFavoriteUrl)
        assertFalse(favourite("News Two"))

        // When the category screen comes back to the front, the favourites player closes; compare
        // the picture-in-picture case in undefinedPlayer.
        category.pause().resume()
        idle()
        assertTrue(player.isFinishing)
    }

    @Test
    fun recentPlayer() {
        val all = grid(5)
        row(all, 1).performClick()
        row(all, 3).performClick()
        // The Recent tab holds News One and Sport One (A-Z), so index 1 is Sport One. Next goes to
        // News One, the older entry, and stays there; Prev returns to Sport One.
        val player = play(grid(2) { it.findViewById(R.id.linearLayoutRecent) }, 1)
        assertEquals("Sport One", player.title())
        player.tap(R.id.imageExoNext)
        assertEquals(live + "news1.ts", player.uri())
        player.tap(R.id.imageExoNext)
        assertEquals(live + "news1.ts", player.uri())
        player.tap(R.id.imageExoPrev)
        assertEquals(live + "sport1.ts", player.uri())
        row(player.list(), 1).heart()
        assertTrue(favourite("News One"))
        // Setting a favourite from this list leaves the Recent list at its 2 entries.
        assertEquals(2, player.list().adapter!!.itemCount)
        row(player.list(), 1).performClick()
        assertEquals(live + "news1.ts", player.uri())
        assertEquals(listOf("News One", "Sport One"), recents())
    }

    @Test
    fun groupPlayer() {
        // Category row 1 is the News group; index 0 is News One. Next moves to News Two and then
        // stays there, at the group's end.
        val player = play(grid(2, categoryRow(1)), 0)
        assertEquals("News One", player.title())
        player.tap(R.id.imageExoNext)
        assertEquals(live + "news2.ts", player.uri())
        player.tap(R.id.imageExoNext)
        assertEquals(live + "news2.ts", player.uri())
        assertEquals(listOf("News Two", "News One"), recents())
        player.tap(R.id.imageFavoriteUrl)
        assertTrue(favourite("News Two"))
        row(player.list(), 0).heart()
        assertTrue(favourite("News One"))
        assertEquals(2, player.list().adapter!!.itemCount)
        row(player.list(), 1).performClick()
        // Playing News Two from the list saves it to recent with the favourite flag it was just
        // given.
        assertTrue(recentItems()[0].getBoolean("favorites"))

        // At the last channel the error dialog offers the previous one, at the first the next one.
        errorDialog(R.string.prev_channel).findViewById<View>(R.id.next_video).performClick()
        assertEquals(live + "news1.ts", player.uri())
        val error = errorDialog(R.string.next_channel)
        // With no active network, Next brings up a dialog without the next_video button and does
        // not change the channel.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        player.tap(R.id.imageExoNext)
        val offline = ShadowDialog.getLatestDialog()
        assertTrue(offline.isShowing && offline.findViewById<View?>(R.id.next_video) == null)
        assertEquals(live + "news1.ts", player.uri())
        // Cancel on the stream error dialog closes the player.
        error.findViewById<View>(R.id.Cancel).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun groupFavouritesPlayer() {
        val all = grid(5)
        val newsOne = row(all, 1)
        val newsTwo = row(all, 2)
        newsOne.heart()
        newsTwo.heart()
        // The News group is picked first, so the Favorites tab that follows holds only that
        // group's favourites; it happens to hold 2, like the group itself.
        grid(2, categoryRow(1))
        val player = play(grid(2) { it.findViewById(R.id.linearLayoutFavorites) }, 0)
        assertEquals(live + "news1.ts", player.uri())
        player.tap(R.id.imageExoNext)
        assertEquals("News Two", player.title())
        assertEquals(listOf("News Two", "News One"), recents())
        // Replaying News One from the list moves it back to the front of the recents.
        row(player.list(), 0).performClick()
        assertEquals(live + "news1.ts", player.uri())
        assertEquals(listOf("News One", "News Two"), recents())
        row(player.list(), 1).heart()
        assertFalse(favourite("News Two"))
    }

    @Test
    fun groupRecentPlayer() {
        val all = grid(5)
        row(all, 1).performClick()
        row(all, 3).performClick()
        row(all, 2).performClick()
        grid(2, categoryRow(1))
        // Recent inside the News group holds only News One and News Two, although Sport One was
        // played as well.
        val player = play(grid(2) { it.findViewById(R.id.linearLayoutRecent) }, 0)
        assertEquals(live + "news1.ts", player.uri())
        player.tap(R.id.imageExoNext)
        assertEquals(live + "news2.ts", player.uri())
        player.tap(R.id.imageExoNext)
        assertEquals("News Two", player.title())
        row(player.list(), 0).heart()
        assertTrue(favourite("News One"))
        assertEquals(2, player.list().adapter!!.itemCount)
        row(player.list(), 1).performClick()
        assertEquals(live + "news2.ts", player.uri())
        // The group's Recent list is filtered, but the recent file is shared, so Sport One is
        // still saved there behind the News channels.
        assertEquals(listOf("News Two", "News One", "Sport One"), recents())
    }

    @Test
    fun undefinedPlayer() {
        val player = play(grid(1, categoryRow(3)), 0)
        assertEquals("Music Box", player.title())
        // With one channel, Next and Prev both leave Music Box playing.
        player.tap(R.id.imageExoNext)
        player.tap(R.id.imageExoPrev)
        assertEquals(live + "music.ts", player.uri())
        player.tap(R.id.imageFavoriteUrl)
        assertTrue(favourite("Music Box"))
        row(player.list(), 0).heart()
        assertFalse(favourite("Music Box"))
        assertEquals(1, player.list().adapter!!.itemCount)
        // The heart is set again before playing, so the recent entry is saved with favourite true.
        row(player.list(), 0).heart()
        row(player.list(), 0).performClick()
        assertTrue(recentItems()[0].getBoolean("favorites"))
        assertEquals(listOf("Music Box"), recents())

        val controls = player.findViewById<View>(R.id.CustomControllerLayout)
        val blocked = player.findViewById<View>(R.id.layoutBlocked)
        // Lock hides the controls and shows the blocked overlay. A tap on layoutClick hides the
        // overlay and a second tap brings it back; tapping the overlay then unlocks and shows the
        // controls again.
        player.tap(R.id.imageLock)
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(controls.visibility, blocked.visibility))
        player.tap(R.id.layoutClick)
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), listOf(controls.visibility, blocked.visibility))
        player.tap(R.id.layoutClick)
        player.tap(R.id.layoutBlocked)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(controls.visibility, blocked.visibility))

        // The five resize modes: fill, then fit at 16:9, 16:10, 4:3 and the video's own ratio.
        val view = player.findViewById<PlayerView>(R.id.player_view)
        // Each tap moves to the next mode; the frame is measured at 1600x1600 after each tap. FIT
        // at 16:9 gives a height of 1600*9/16=900, at 16:10 it gives 1000, and at 4:3 it gives
        // 1200. FILL and the last mode keep the full 1600.
        val frame = view.parent as AspectRatioFrameLayout
        val modes = (1..5).map {
            player.tap(R.id.imageResize)
            frame.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
            view.resizeMode to frame.measuredHeight
        }
        val fit = AspectRatioFrameLayout.RESIZE_MODE_FIT
        assertEquals(listOf(AspectRatioFrameLayout.RESIZE_MODE_FILL to 1600, fit to 900, fit to 1000, fit to 1200, fit to 1600), modes)

        val sound = player.findViewById<SeekBar>(R.id.seek_bar_sound)
        // One DPAD-right step moves each bar, and the system value (music volume, screen
        // brightness) ends up equal to the bar's progress.
        sound.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(sound.progress, app.getSystemService(AudioManager::class.java).getStreamVolume(AudioManager.STREAM_MUSIC))
        val light = player.findViewById<SeekBar>(R.id.seek_bar_brightness)
        light.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertEquals(light.progress, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))

        // Picture-in-picture: the controls go, and the category screen's return leaves the player.
        player.tap(R.id.imageScreenOrientation)
        assertTrue(player.isInPictureInPictureMode)
        // The test makes the mode-change callback itself after the tap, and the controls are then
        // GONE.
        player.onPictureInPictureModeChanged(true, player.resources.configuration)
        assertEquals(View.GONE, controls.visibility)
        // Unlike the favourites player, a player in picture-in-picture stays open when the
        // category screen resumes.
        category.pause().resume()
        idle()
        assertFalse(player.isFinishing)
    }

    @Test
    fun undefinedFavouritesPlayer() {
        val all = grid(5)
        val musicBox = row(all, 0)
        val newsOne = row(all, 1)
        musicBox.heart()
        newsOne.heart()
        grid(1, categoryRow(3))
        // Of the two favourites, only Music Box has no group, so this list has 1 item and Prev
        // stays on it.
        val player = play(grid(1) { it.findViewById(R.id.linearLayoutFavorites) }, 0)
        assertEquals("Music Box", player.title())
        assertEquals(1, player.list().adapter!!.itemCount)
        player.tap(R.id.imageExoPrev)
        assertEquals(live + "music.ts", player.uri())
        row(player.list(), 0).performClick()
        // Playing from this player writes to the same recentAll file as every other player; no
        // second file appears.
        assertEquals(listOf("recentAllSampleurl_m3u_playlist"), app.filesDir.list()!!.filter { it.startsWith("recentAll") })
        row(player.list(), 0).heart()
        assertFalse(favourite("Music Box"))
    }

    @Test
    fun undefinedRecentPlayer() {
        val all = grid(5)
        row(all, 0).performClick()
        row(all, 1).performClick()
        grid(1, categoryRow(3))
        val player = play(grid(1) { it.findViewById(R.id.linearLayoutRecent) }, 0)
        assertEquals("Music Box", player.title())
        player.tap(R.id.imageExoNext)
        assertEquals(live + "music.ts", player.uri())
        // Here the list opens as a dialog sheet; picking a row closes the sheet and plays that
        // channel.
        player.tap(R.id.imageList)
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerViewListChannels)
        assertEquals(1, list.adapter!!.itemCount)
        row(list, 0).heart()
        assertTrue(favourite("Music Box"))
        row(list, 0).performClick()
        assertFalse(sheet.isShowing)
        assertEquals(live + "music.ts", player.uri())
        // News One comes from the earlier grid tap, and Music Box, played last, comes first.
        assertEquals(listOf("Music Box", "News One"), recents())
    }

    @Test
    fun sleepTimer() {
        // Grid index 1 is News One. setTimer opens the picker fragment tagged "bg_list_favorites",
        // sets its seconds and taps Set.
        val player = play(grid(5), 1)
        val icon = player.findViewById<ImageView>(R.id.imageSleepTimer)
        fun setTimer(seconds: Int) {
            player.tap(R.id.imageSleepTimer)
            idle()
            val picker = player.supportFragmentManager.findFragmentByTag("bg_list_favorites")!!.requireView()
            picker.findViewById<NumberPicker>(R.id.seconds).value = seconds
            picker.findViewById<View>(R.id.set).performClick()
            idle()
        }
        // Long enough that the player's threads moving the clock on can't end it before 0:0:0 stops it.
        setTimer(59)
        assertEquals(R.drawable.icon_sleep_timer_play, shadowOf(icon.drawable).createdFromResId)
        // A zero time puts back the idle icon and cancels the countdown, so a full 60 s later the
        // player is still open.
        setTimer(0)
        assertEquals(R.drawable.icon_sleep_timer, shadowOf(icon.drawable).createdFromResId)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertFalse(player.isFinishing)
        // A 2 s timer has ended within 3 s: the player finishes and playback is no longer set to
        // play.
        setTimer(2)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(player.isFinishing)
        assertFalse(player.findViewById<PlayerView>(R.id.player_view).player!!.playWhenReady)
    }
}
