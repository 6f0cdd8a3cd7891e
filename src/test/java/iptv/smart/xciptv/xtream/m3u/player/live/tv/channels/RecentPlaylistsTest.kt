/*
 * Checks the recent playlists screen that Home opens. A device-video playlist and a saved M3U URL
 * playlist are opened through their own screens, and then show up newest first. Reopening an entry
 * starts the same screen with the same extras as its own list screen would. A locked entry asks
 * for its passcode, and when offline it shows a dialog instead of opening. Removing an entry
 * empties the recent file but leaves the source playlist. Only the intents that are asked for get
 * checked, so the category screen is never built and the URL is never fetched.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityListCamera
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.recent_total.ActivityRecentTotalPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.ActivityURLM3UPlaylists
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RecentPlaylistsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This URL is only stored, shown and passed on in intents; it is never fetched here.
     */
    private val url = "http://127.0.0.1:1/sample.m3u"

    @Before
    fun rated() {
        // Sets the rate-us flag before every test.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("RateUsBoolean", true).commit()
    }

    /** Opens a saved M3U URL playlist (stored as its import screen stores it) from its list screen, as Home's tile leads there. */
    private fun openUrlPlaylist(passcode: String) {
        // The playlist is written straight into its list file, in the format its import screen
        // stores. An empty passcode leaves the entry unlocked.
        File(app.filesDir, "url_m3u_playlist").writeText(
            """{"playlists":[{"name":"News 1","url":"$url","nr_channel":5,"passcode":"$passcode"}]}"""
        )
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        // Drops whatever Home started during setup, such as its notification permission request,
        // so that only the tile's launch is left to find.
        shadowOf(home).clearNextStartedActivities()
        home.findViewById<View>(R.id.linearImportPlaylistURL).performClick()
        val list = launchedFrom(home, ActivityURLM3UPlaylists::class.java)
        list.findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(0).performClick()
        // For a locked entry, typing the full code into the dialog is enough to start the screen;
        // there is no confirm tap.
        if (passcode.isNotEmpty()) ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.OtpEditPasscode).setText(passcode)
        // Checking that the category screen was requested confirms that the open went through; the
        // recent screen then lists this playlist.
        assertEquals(ActivityCategoryPlaylist::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    private fun recentScreen(): ActivityRecentTotalPlaylist {
        // Each call builds a fresh Home, so the recent screen reads its list from the files as
        // they are now.
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        shadowOf(home).clearNextStartedActivities()
        home.findViewById<View>(R.id.linearRecentPlaylists).performClick()
        return launchedFrom(home, ActivityRecentTotalPlaylist::class.java)
    }

    private fun Activity.row(position: Int) = findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(position)

    /**
     * The extras are read in this order: URL, name, list file. A device-video playlist has no URL,
     * so its first value is null.
     */
    private fun Intent.extras() = listOf("UrlPlaylist", "NamePlaylist", "FileNamePlaylist").map { getStringExtra(it) }

    @Test
    fun playlistsOpenedLatelyAreListedNewestFirstAndOpenAgain() {
        val videos = importDeviceVideos("Trip", "clip1.ts")
        videos.findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(0).performClick()
        openUrlPlaylist("")

        // The M3U playlist was opened last, so News 1 is row 0 and Trip 1 is row 1.
        val recent = recentScreen()
        assertEquals("News 1", recent.row(0).findViewById<TextView>(R.id.nameTextView).text)
        assertEquals(url, recent.row(0).findViewById<TextView>(R.id.textHost).text)
        assertEquals("Trip 1", recent.row(1).findViewById<TextView>(R.id.nameTextView).text)
        recent.row(0).performClick()
        val category = shadowOf(recent).nextStartedActivity
        assertEquals(ActivityCategoryPlaylist::class.java.name, category.component!!.className)
        assertEquals(listOf(url, "News 1", "url_m3u_playlist"), category.extras())
        recent.row(1).performClick()
        val grid = shadowOf(recent).nextStartedActivity
        assertEquals(ActivityListCamera::class.java.name, grid.component!!.className)
        assertEquals(listOf(null, "Trip 1", "camera_playlist"), grid.extras())

        // Opening Trip again moves it back to the top.
        videos.findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(0).performClick()
        assertEquals("Trip 1", recentScreen().row(0).findViewById<TextView>(R.id.nameTextView).text)
    }

    @Test
    fun aLockedEntryAsksItsPasscodeOfflineShowsTheNetworkDialogAndRemoveDropsIt() {
        openUrlPlaylist("1234")
        val recent = recentScreen()
        // The lock icon is shown only for entries that have a passcode.
        assertEquals(View.VISIBLE, recent.row(0).findViewById<ImageView>(R.id.imageZamok).visibility)
        recent.row(0).performClick()
        val code = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.OtpEditPasscode)
        // A wrong code starts nothing; the right code starts the category screen with the same
        // extras as an unlocked open.
        code.setText("4321")
        assertNull(shadowOf(recent).nextStartedActivity)
        code.setText("1234")
        assertEquals(listOf(url, "News 1", "url_m3u_playlist"), shadowOf(recent).nextStartedActivity.extras())

        // With no active network, even the right code starts nothing, and the latest dialog is the
        // offline one; Cancel closes it.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        recent.row(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.OtpEditPasscode).setText("1234")
        assertNull(shadowOf(recent).nextStartedActivity)
        val offline = ShadowDialog.getLatestDialog()
        offline.findViewById<View>(R.id.Cancel).performClick()

        // A long press offers Remove. The recent file is left with an empty playlists array and
        // the list shows 0 rows, but url_m3u_playlist still holds News 1.
        recent.row(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.Remove).performClick()
        assertEquals("""{"playlists":[]}""", File(app.filesDir, "recent_playlist").readText())
        assertEquals(0, recent.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertTrue(File(app.filesDir, "url_m3u_playlist").readText().contains("News 1"))
    }
}
