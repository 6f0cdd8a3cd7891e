/*
 * Tests adding M3U playlists by URL against a local provider. A playlist is added through the path
 * Home, import screen, Save, download, then list screen. A save writes the "url_m3u_playlist"
 * index to filesDir, plus one channel file per playlist named after it and keyed by its URL.
 * `save` waits until the screen finishes or shows a toast, so each check starts after the save has
 * finished. The tests cover the download progress, name handling, a cut-off last entry, the checks
 * on input, the free playlist limit, passcodes, and opening and removing a playlist.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.ActivityImportPlaylistURL
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.ActivityURLM3UPlaylists
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UrlPlaylistTest {
    private val provider = startProvider()
    // Typed without a scheme, which the screen allows: it tries https first (the provider answers no
    // TLS, so that waits out the 10 s timeout), then http.
    private val typed = provider.baseUrl().removePrefix("http://") + "/sample.m3u"
    /**
     * The full http URL, which is the form stored in the index and used as the key of the channel
     * file.
     */
    private val saved = provider.baseUrl() + "/sample.m3u"

    @After
    fun stopProvider() = provider.stop()

    private fun importScreen(): ActivityImportPlaylistURL =
        nextScreen(homeAfterLicense().apply { tap(R.id.linearImportPlaylistURL) })

    /** Types the name and URL, taps Save and waits until the screen closes or gives a toast. */
    private fun ActivityImportPlaylistURL.save(name: String, url: String = saved) {
        // Without this reset, a toast from an earlier save would end the wait before this save had
        // finished.
        ShadowToast.reset()
        type(R.id.editTextTextPersonName, name)
        type(R.id.editTextPlaylistURL, url)
        tap(R.id.textSave)
        waitUntil { isFinishing || toast() != null }
    }

    /**
     * The `!!` fails the test when the index file does not exist yet.
     */
    private fun playlists() = filesDirJson("url_m3u_playlist")!!.getJSONArray("playlists")

    @Test
    fun addFromHomeDownloadsWithProgressSavesAndListsIt() {
        val screen = importScreen()
        // The URL is typed without a scheme but stored with http, the scheme that answered.
        screen.save("News", typed)
        assertTrue(screen.isFinishing)
        // The download's dialog shows the share read through ProgressResponseBody.
        val progress = ShadowDialog.getLatestDialog()
        // Half a second of looper time lets the progress updates posted to the main thread reach
        // the dialog.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals("100%", progress.findViewById<TextView>(R.id.textScanVideoImage).text.toString())
        assertEquals(100, progress.findViewById<ProgressBar>(R.id.progressBar).progress)

        val entry = playlists().getJSONObject(0)
        // The index entry holds the name, the URL, a channel count of 5 and an empty passcode. The
        // channel file named after the playlist holds the same 5 channels under the URL.
        assertEquals(listOf("News", saved, 5, ""), listOf("name", "url", "nr_channel", "passcode").map { entry[it] })
        assertEquals(5, filesDirJson("News")!!.getJSONArray(saved).length())
        // The list row shows the name, the channel count as text, and the URL in the host field.
        val row = nextScreen<ActivityURLM3UPlaylists>(screen).row(0)
        assertEquals(listOf("News", "5", saved),
            listOf(R.id.nameTextView, R.id.textNrChannels, R.id.textHost).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aNameWithASlashIsSavedWithAnUnderscore() {
        val screen = importScreen()
        // The slash becomes an underscore in both the stored name and the channel file's name, so
        // the file name carries no path separator.
        screen.save("AC/DC")
        assertTrue(screen.isFinishing)
        assertEquals("AC_DC", playlists().getJSONObject(0).getString("name"))
        assertEquals(5, filesDirJson("AC_DC")!!.getJSONArray(saved).length())
    }

    @Test
    fun aLastChannelWithoutItsUrlLineIsLeftOutAndTheOthersSaved() {
        // The cut playlist's last entry has no URL line, so 2 channels are counted and saved.
        val cut = provider.baseUrl() + "/cut.m3u"
        val screen = importScreen()
        screen.save("Cut", cut)
        assertTrue(screen.isFinishing)
        assertEquals(2, playlists().getJSONObject(0).getInt("nr_channel"))
        assertEquals(2, filesDirJson("Cut")!!.getJSONArray(cut).length())
    }

    @Test
    fun addRefusesWhatItMustAndNumbersATakenName() {
        val first = importScreen()
        // The first playlist takes the name "2024", which the later save reuses.
        first.save("2024")
        val list = nextScreen<ActivityURLM3UPlaylists>(first)
        list.tap(R.id.textAddPlaylist)
        val screen = nextScreen<ActivityImportPlaylistURL>(list)

        // Each check gives its own toast: an empty name gives playlist_name_not_specified, an
        // empty URL gives first_title, the typed form of a saved URL gives url_already_exists, and
        // the local address on port 1 gives warning_url_invalid. The index still holds one entry
        // afterwards.
        screen.save("")
        assertEquals(screen.getString(R.string.playlist_name_not_specified), toast())
        screen.save("Sport", "")
        assertEquals(screen.getString(R.string.first_title), toast())
        screen.save("Sport", typed)
        assertEquals(screen.getString(R.string.url_already_exists), toast())
        screen.save("Sport", "127.0.0.1:1/sample.m3u")
        assertEquals(screen.getString(R.string.warning_url_invalid), toast())
        assertEquals(1, playlists().length())

        // The query string makes the URL new. The name "2024" is taken, so the entry at index 0 is
        // stored as "2025".
        screen.save("2024", "$saved?2")
        assertTrue(screen.isFinishing)
        assertEquals("2025", playlists().getJSONObject(0).getString("name"))
    }

    @Test
    fun withTwoPlaylistsOfAnyKindAnUnpaidUserGetsTheLimitDialogThenThePurchaseScreen() {
        // An xtream playlist and a camera playlist, written directly, count toward the free limit
        // of 2, which the limit dialog names.
        val files = RuntimeEnvironment.getApplication().filesDir
        File(files, "xtream_playlist").writeText("""{"playlists":[{"name":"A","url":"u","nr_channel":1,"host":"h","username":"n","password":"p","passcode":""}]}""")
        File(files, "camera_playlist").writeText("""{"playlists":[{"name":"B","nr_channel":1,"passcode":""}]}""")
        val screen = importScreen()
        screen.type(R.id.editTextTextPersonName, "News")
        screen.type(R.id.editTextPlaylistURL, saved)
        // The limit dialog is asserted right after the tap, with no wait. After OK opens the
        // purchase screen, no index file has been written.
        screen.tap(R.id.textSave)

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.textAlertPremium).text.contains("2 playlists"))
        dialog.findViewById<View>(R.id.textPremiumOk).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertNull(filesDirJson("url_m3u_playlist"))
    }

    @Test
    fun passcodeNeedsANameAndThePurchaseThenLocksThePlaylist() {
        val screen = importScreen()
        val switch = screen.findViewById<Switch>(R.id.passcode_switch)
        // The passcode switch first needs a name. When a name is given but nothing is bought, the
        // switch stays off and the upgrade dialog about passcodes opens.
        screen.tap(R.id.passcode_switch)
        assertEquals(screen.getString(R.string.playlist_name_not_specified), toast())
        screen.type(R.id.editTextTextPersonName, "News")
        screen.tap(R.id.passcode_switch)
        assertFalse(switch.isChecked)
        val upgrade = ShadowDialog.getLatestDialog()
        assertTrue(upgrade.findViewById<TextView>(R.id.textAlertPremium).text.contains("Passcodes"))
        upgrade.findViewById<View>(R.id.textPremiumOk).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // After a purchase, setting a passcode turns the switch on, and the save stores the
        // passcode in the index entry.
        Application.setPurchased(true)
        screen.setPasscode("1234")
        assertTrue(switch.isChecked)
        screen.save("News")
        assertEquals("1234", playlists().getJSONObject(0).getString("passcode"))

        val list = nextScreen<ActivityURLM3UPlaylists>(screen)
        val row = list.row(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.imageZamok).visibility)
        row.performClick()
        // A wrong code colours the entry red and opens nothing. The right code opens the
        // categories screen.
        assertEquals(list.getColor(R.color.red), enterPasscode("1111"))
        assertNull(shadowOf(list).nextStartedActivity)
        enterPasscode("1234")
        assertEquals(ActivityCategoryPlaylist::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun tappingAPlaylistRecordsItAndOpensItsCategoriesAndRemoveDeletesIt() {
        val screen = importScreen()
        screen.save("News")
        val list = nextScreen<ActivityURLM3UPlaylists>(screen)
        // Tapping a row starts the categories screen with the URL, name and index file name as
        // extras, and records the same three in "recent_playlist".
        list.row(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(ActivityCategoryPlaylist::class.java.name, opened.component!!.className)
        assertEquals(listOf(saved, "News", "url_m3u_playlist"),
            listOf("UrlPlaylist", "NamePlaylist", "FileNamePlaylist").map { opened.getStringExtra(it) })
        val recent = filesDirJson("recent_playlist")!!.getJSONArray("playlists").getJSONObject(0)
        assertEquals(listOf("News", saved, "url_m3u_playlist"), listOf("name", "url", "file_name").map { recent[it] })

        // Remove deletes the index entry, the channel file and the recent entry, and empties the
        // list's adapter.
        list.row(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.Remove).performClick()
        assertEquals(0, playlists().length())
        assertNull(filesDirJson("News"))
        assertEquals(0, filesDirJson("recent_playlist")!!.getJSONArray("playlists").length())
        assertEquals(0, list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
