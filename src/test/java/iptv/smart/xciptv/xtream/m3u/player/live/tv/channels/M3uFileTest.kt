/*
 * Robolectric tests for importing an M3U file from device storage and for managing the playlists
 * it creates. Each test reaches the upload screen from a Home whose license is accepted, types a
 * name and answers the file picker with a Uri. It then checks the JSON left in filesDir: the
 * m3u_file_playlist index, a channel file named after the playlist and keyed by the source Uri,
 * and recent_playlist. The list screen is reached through the next started intent, and its rows
 * are checked for name, count, lock and removal. Application.setPurchased switches on the paid
 * paths for the playlist limit and passcodes.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file.ActivityM3UFilePlaylists
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file.ActivityUploadM3UFile
import java.io.File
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
class M3uFileTest {
    private val app = RuntimeEnvironment.getApplication()

    /** An M3U file on the device: three channels (News, Sport, one without a group) and a film the import skips. */
    private val file: Uri = Uri.fromFile(File(app.cacheDir, "my.m3u").apply {
        // The three kept entries point at .ts streams and the film at .mp4. The channel count of 3
        // asserted below depends on the film being dropped.
        writeText("#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\nhttp://tv.example/news.ts\n" +
            "#EXTINF:-1 group-title=\"Sport\",Sport One\nhttp://tv.example/sport.ts\n" +
            "#EXTINF:-1,Music Box\nhttp://tv.example/music.ts\n#EXTINF:-1,Film\nhttp://tv.example/film.mp4\n")
    })

    private fun uploadScreen(): ActivityUploadM3UFile =
        nextScreen(homeAfterLicense().apply { tap(R.id.linearUploadM3UFile) })

    /** Types the name, taps Upload, hands [uri] back from the picker and waits until the screen closes or gives a toast. */
    private fun ActivityUploadM3UFile.upload(name: String, uri: Uri = file) {
        // Cleared first so toast() reports only this upload's message.
        ShadowToast.reset()
        type(R.id.editTextTextPersonName, name)
        tap(R.id.textUploadM3UFile)
        val picker = shadowOf(this).nextStartedActivity
        // The picker must ask for ACTION_GET_CONTENT with type audio/x-mpegurl and
        // CATEGORY_OPENABLE. The three are compared as one list so that a mismatch shows all of
        // them.
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "audio/x-mpegurl", true),
            listOf(picker.action, picker.type, picker.hasCategory(Intent.CATEGORY_OPENABLE)))
        // Delivers RESULT_OK with the Uri as data, as a real picker would.
        shadowOf(this).receiveResult(picker, Activity.RESULT_OK, Intent().setData(uri))
        // Waiting for either outcome lets one helper serve both saved and refused uploads.
        waitUntil { isFinishing || toast() != null }
    }

    /**
     * The !! fails the test whenever the index file was never written.
     */
    private fun playlists() = filesDirJson("m3u_file_playlist")!!.getJSONArray("playlists")

    @Test
    fun addFromHomeParsesThePickedFileSavesAndListsIt() {
        val screen = uploadScreen()
        screen.upload("Mine")
        assertTrue(screen.isFinishing)
        val entry = playlists().getJSONObject(0)
        // "Mine" is saved as "Mine 1". The url is the picked Uri as a string, nr_channel counts
        // the three kept channels, and passcode is empty with the switch off.
        assertEquals(listOf("Mine 1", file.toString(), 3, ""), listOf("name", "url", "nr_channel", "passcode").map { entry[it] })
        val channels = filesDirJson("Mine 1")!!.getJSONArray(file.toString())
        // Group titles come in file order; the third entry has no group-title, so it stores an
        // empty string.
        assertEquals(listOf("News", "Sport", ""), (0 until 3).map { channels.getJSONObject(it).getString("groupTitle") })
        val row = nextScreen<ActivityM3UFilePlaylists>(screen).row(0)
        assertEquals(listOf("Mine 1", "3"), listOf(R.id.nameTextView, R.id.textNrChannels).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aLastChannelWithoutItsUrlLineIsLeftOutAndTheOthersSaved() {
        // Appends an EXTINF with no URL line after it. The count stays 3 and the other channels
        // are still saved.
        val cut = Uri.fromFile(File(app.cacheDir, "cut.m3u").apply { writeText(File(file.path!!).readText() + "#EXTINF:-1,Late\n") })
        val screen = uploadScreen()
        screen.upload("Cut", cut)
        assertTrue(screen.isFinishing)
        assertEquals(3, playlists().getJSONObject(0).getInt("nr_channel"))
        assertEquals(3, filesDirJson("Cut 1")!!.getJSONArray(cut.toString()).length())
    }

    @Test
    fun aTakenNameEndingInANumberOrANameWithASlashIsSavedUnderAFreeName() {
        // Purchased, so three playlists get past the limit.
        Application.setPurchased(true)
        val copies = listOf("other", "slash").map { Uri.fromFile(File(app.cacheDir, "$it.m3u").apply { writeText(File(file.path!!).readText()) }) }
        var screen = uploadScreen()
        // Names traced: "Mine" becomes "Mine 1". "Mine 1" is then taken and ends in a number, so
        // it becomes "Mine 2". "AC/DC" has its slash replaced and becomes "AC_DC 1". The index
        // lists the newest first.
        for ((name, uri) in listOf("Mine" to file, "Mine 1" to copies[0], "AC/DC" to copies[1])) {
            screen.upload(name, uri)
            assertTrue(screen.isFinishing)
            val list = nextScreen<ActivityM3UFilePlaylists>(screen)
            // The list's add button leads back to a fresh upload screen for the next round.
            list.tap(R.id.textAddPlaylist)
            screen = nextScreen(list)
        }
        assertEquals(listOf("AC_DC 1", "Mine 2", "Mine 1"), (0 until 3).map { playlists().getJSONObject(it).getString("name") })
        // Only the first Uri is a key in Mine 1's channel file, so the second import did not write
        // into it.
        assertEquals(listOf(file.toString()), filesDirJson("Mine 1")!!.keys().asSequence().toList())
    }

    @Test
    fun anEmptyNameTheSameFileTwiceAndAFileWithoutChannelsAreRefused() {
        val screen = uploadScreen()
        // With no name typed, the tap gives a toast and starts no picker.
        screen.tap(R.id.textUploadM3UFile)
        assertEquals(app.getString(R.string.playlist_name_not_specified), toast())
        val empty = Uri.fromFile(File(app.cacheDir, "empty.m3u").apply { writeText("#EXTM3U\n") })
        // A header-only file has no channels: it is refused with a toast and no index file is
        // created.
        screen.upload("Empty", empty)
        assertEquals("Error loading playlist!", toast())
        assertNull(filesDirJson("m3u_file_playlist"))

        screen.upload("Mine")
        val list = nextScreen<ActivityM3UFilePlaylists>(screen)
        list.tap(R.id.textAddPlaylist)
        // The same default file picked under another name is refused, and the index keeps its
        // single entry.
        nextScreen<ActivityUploadM3UFile>(list).upload("Again")
        assertEquals(app.getString(R.string.file_already_exists), toast())
        assertEquals(1, playlists().length())
    }

    @Test
    fun withTwoPlaylistsOfAnyKindAnUnpaidUserGetsTheLimitDialogThenThePurchaseScreen() {
        // One URL playlist and one Xtream playlist: the limit counts across kinds, so two are
        // enough to reach it.
        File(app.filesDir, "url_m3u_playlist").writeText("""{"playlists":[{"name":"A","url":"http://a","nr_channel":1,"passcode":""}]}""")
        File(app.filesDir, "xtream_playlist").writeText("""{"playlists":[{"name":"B","url":"u","nr_channel":1,"host":"h","username":"n","password":"p","passcode":""}]}""")
        val screen = uploadScreen()
        screen.type(R.id.editTextTextPersonName, "Mine")
        // The limit dialog shows on the upload tap, before any picker starts.
        screen.tap(R.id.textUploadM3UFile)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.textAlertPremium).text.contains("2 playlists"))
        dialog.findViewById<View>(R.id.textPremiumOk).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // Taking the dialog's OK leads to purchase and saves nothing.
        assertNull(filesDirJson("m3u_file_playlist"))
    }

    @Test
    fun passcodeNeedsThePurchaseThenLocksThePlaylist() {
        val screen = uploadScreen()
        val switch = screen.findViewById<Switch>(R.id.passcode_switch)
        screen.type(R.id.editTextTextPersonName, "Mine")
        screen.tap(R.id.passcode_switch)
        // Unpaid, the switch stays off and the premium dialog opens instead.
        assertFalse(switch.isChecked)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textAlertPremium).text.contains("Passcodes"))

        Application.setPurchased(true)
        screen.setPasscode("1234")
        assertTrue(switch.isChecked)
        screen.upload("Mine")
        // The chosen code is stored in the playlist's index entry.
        assertEquals("1234", playlists().getJSONObject(0).getString("passcode"))

        val list = nextScreen<ActivityM3UFilePlaylists>(screen)
        val row = list.row(0)
        // A locked playlist shows the imageZamok icon on its row.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.imageZamok).visibility)
        row.performClick()
        // A wrong code is shown in red and opens nothing; the right one opens the categories
        // screen.
        assertEquals(list.getColor(R.color.red), enterPasscode("1111"))
        assertNull(shadowOf(list).nextStartedActivity)
        enterPasscode("1234")
        assertEquals(ActivityCategoryPlaylist::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun passcodeSwitchedOffAgainIsNotSaved() {
        Application.setPurchased(true)
        val screen = uploadScreen()
        screen.type(R.id.editTextTextPersonName, "Mine")
        screen.setPasscode("1234")
        // Switching off after a code was set drops it, so the entry is saved with an empty
        // passcode.
        screen.tap(R.id.passcode_switch)
        assertFalse(screen.findViewById<Switch>(R.id.passcode_switch).isChecked)
        screen.upload("Mine")
        assertEquals("", playlists().getJSONObject(0).getString("passcode"))
    }

    @Test
    fun tappingAPlaylistRecordsItAndOpensItsCategoriesAndRemoveDeletesIt() {
        val screen = uploadScreen()
        screen.upload("Mine")
        val list = nextScreen<ActivityM3UFilePlaylists>(screen)
        list.row(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(ActivityCategoryPlaylist::class.java.name, opened.component!!.className)
        // The categories screen gets the Uri, the saved name and the index file name as extras.
        assertEquals(listOf(file.toString(), "Mine 1", "m3u_file_playlist"),
            listOf("UrlPlaylist", "NamePlaylist", "FileNamePlaylist").map { opened.getStringExtra(it) })
        // The tap also records the playlist at the top of recent_playlist with the same name, url
        // and file name.
        val recent = filesDirJson("recent_playlist")!!.getJSONArray("playlists").getJSONObject(0)
        assertEquals(listOf("Mine 1", file.toString(), "m3u_file_playlist"), listOf("name", "url", "file_name").map { recent[it] })

        list.row(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.Remove).performClick()
        // Remove deletes the index entry, the channel file and the recent entry, and empties the
        // list's adapter.
        assertEquals(0, playlists().length())
        assertNull(filesDirJson("Mine 1"))
        assertEquals(0, filesDirJson("recent_playlist")!!.getJSONArray("playlists").length())
        assertEquals(0, list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
