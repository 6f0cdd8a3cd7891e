/*
 * Drives the Xtream Codes account flow under Robolectric. Each test opens the add screen from
 * home, types an account and saves it against a local provider. It then checks the JSON files the
 * app writes to its files dir and the list screen that opens next. A new provider starts with
 * every test instance and is stopped after its test, and its base URL is what gets typed as host.
 * The expected five channels and the refusal of a wrong password come from that provider's
 * accounts.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.player.ActivityCategoryPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream.ActivityPlaylistXtreamCodesAPI
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream.ActivityXtreamPlaylists
import java.io.File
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
class XtreamTest {
    private val provider = startProvider()
    private val host = provider.baseUrl()
    /**
     * The URL the app is expected to build from host, user and password. It is both the saved
     * account's url and the key under which the file named after the account keeps its channels.
     */
    private val getPhp = "$host/get.php?username=demo&password=secret&type=m3u_plus&output=ts"

    @After
    fun stopProvider() = provider.stop()

    private fun addScreen(): ActivityPlaylistXtreamCodesAPI =
        nextScreen(homeAfterLicense().apply { tap(R.id.linearXtreamCodesAPI) })

    /** Fills the four fields, taps Save and waits until the screen closes or gives a toast. */
    private fun ActivityPlaylistXtreamCodesAPI.save(name: String, host: String, user: String, password: String, wait: Boolean = true) {
        // Clears earlier toasts so that the wait below and toast() see only this save's message.
        // Without this, a repeated save on the same screen would stop waiting at the previous
        // toast.
        ShadowToast.reset()
        type(R.id.editTextTextPersonName, name)
        type(R.id.editHost, host)
        type(R.id.editUserName, user)
        type(R.id.editPassword, password)
        tap(R.id.textSave)
        if (wait) waitUntil { isFinishing || toast() != null }
    }

    /**
     * Accounts are kept under playlists in the file xtream_playlist, and the !! makes a test fail
     * here if nothing was saved.
     */
    private fun playlists() = filesDirJson("xtream_playlist")!!.getJSONArray("playlists")

    @Test
    fun addFromHomeDownloadsTheAccountsPlaylistSavesAndListsIt() {
        val screen = addScreen()
        screen.save("Demo", host, "demo", "secret")
        assertTrue(screen.isFinishing)
        val entry = playlists().getJSONObject(0)
        // The values follow the key order, and passcode stays empty when the switch is never
        // turned on.
        assertEquals(listOf("Demo", getPhp, 5, host, "demo", "secret", ""),
            listOf("name", "url", "nr_channel", "host", "username", "password", "passcode").map { entry[it] })
        assertEquals(5, filesDirJson("Demo")!!.getJSONArray(getPhp).length())
        val row = nextScreen<ActivityXtreamPlaylists>(screen).row(0)
        assertEquals(listOf("Demo", "5", "demo", host),
            listOf(R.id.nameTextView, R.id.textNrChannels, R.id.textUsername, R.id.textHost).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aPasswordWithAmpersandAndPlusReachesTheProviderAsTyped() {
        val screen = addScreen()
        screen.save("Guest", host, "guest", "p&ss+1")
        assertTrue(screen.isFinishing)
        assertEquals(listOf(5, "p&ss+1"), listOf("nr_channel", "password").map { playlists().getJSONObject(0)[it] })
        // The app must percent-encode the password, & as %26 and + as %2B. The provider's query
        // parsing then gets p&ss+1 back instead of splitting at & or reading + as a space.
        assertEquals(5, filesDirJson("Guest")!!.getJSONArray("$host/get.php?username=guest&password=p%26ss%2B1&type=m3u_plus&output=ts").length())
    }

    @Test
    fun aNameWithASlashIsSavedWithAnUnderscore() {
        val screen = addScreen()
        screen.save("AC/DC", host, "demo", "secret")
        assertTrue(screen.isFinishing)
        // The slash is replaced in both the saved name and the channel file's name, so the file is
        // AC_DC rather than a path into a folder AC.
        assertEquals("AC_DC", playlists().getJSONObject(0).getString("name"))
        assertEquals(5, filesDirJson("AC_DC")!!.getJSONArray(getPhp).length())
    }

    @Test
    fun emptyFieldsAndWrongCredentialsGiveTheirToastAndSaveNothing() {
        val screen = addScreen()
        screen.save("", host, "demo", "secret")
        assertEquals(screen.getString(R.string.playlist_name_not_specified), toast())
        screen.save("Demo", host, "", "secret")
        assertEquals("User name is not specified!", toast())
        screen.save("Demo", host, "demo", "")
        assertEquals("Password is not specified!", toast())
        screen.save("Demo", "", "demo", "secret")
        assertEquals("Host is not specified!", toast())
        // Here all fields are filled, so the provider is asked and refuses the password wrong. The
        // app reports a load error and the screen stays open.
        screen.save("Demo", host, "demo", "wrong")
        assertEquals("Error loading playlist!", toast())
        assertFalse(screen.isFinishing)
        assertNull(filesDirJson("xtream_playlist"))
        assertNull(filesDirJson("Demo"))
    }

    @Test
    fun withTwoPlaylistsOfAnyKindAnUnpaidUserGetsTheLimitDialogThenThePurchaseScreen() {
        val files = RuntimeEnvironment.getApplication().filesDir
        // Writes one URL playlist and one file playlist straight into the files dir before the
        // screen opens, so the Xtream account would be the third.
        File(files, "url_m3u_playlist").writeText("""{"playlists":[{"name":"A","url":"http://a","nr_channel":1,"passcode":""}]}""")
        File(files, "m3u_file_playlist").writeText("""{"playlists":[{"name":"B","url":"content://b","nr_channel":1,"passcode":""}]}""")
        val screen = addScreen()
        // No wait here: the limit dialog neither finishes the screen nor shows a toast.
        screen.save("Demo", host, "demo", "secret", wait = false)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.textAlertPremium).text.contains("2 playlists"))
        dialog.findViewById<View>(R.id.textPremiumOk).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertNull(filesDirJson("xtream_playlist"))
    }

    @Test
    fun passcodeNeedsThePurchaseThenLocksTheAccount() {
        val screen = addScreen()
        val switch = screen.findViewById<Switch>(R.id.passcode_switch)
        screen.type(R.id.editTextTextPersonName, "Demo")
        screen.tap(R.id.passcode_switch)
        // Without the purchase the tap is refused: the switch stays off and the premium dialog
        // names Passcodes.
        assertFalse(switch.isChecked)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textAlertPremium).text.contains("Passcodes"))

        Application.setPurchased(true)
        screen.setPasscode("1234")
        assertTrue(switch.isChecked)
        screen.save("Demo", host, "demo", "secret")
        assertEquals("1234", playlists().getJSONObject(0).getString("passcode"))

        val list = nextScreen<ActivityXtreamPlaylists>(screen)
        val row = list.row(0)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.imageZamok).visibility)
        row.performClick()
        // A wrong code comes back red and starts nothing, while the stored 1234 opens the
        // categories screen.
        assertEquals(list.getColor(R.color.red), enterPasscode("1111"))
        assertNull(shadowOf(list).nextStartedActivity)
        enterPasscode("1234")
        assertEquals(ActivityCategoryPlaylist::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun tappingAnAccountRecordsItAndOpensItsCategoriesAndRemoveDeletesIt() {
        val screen = addScreen()
        screen.save("Demo", host, "demo", "secret")
        val list = nextScreen<ActivityXtreamPlaylists>(screen)
        list.row(0).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(ActivityCategoryPlaylist::class.java.name, opened.component!!.className)
        assertEquals(listOf(getPhp, "Demo", "xtream_playlist"),
            listOf("UrlPlaylist", "NamePlaylist", "FileNamePlaylist").map { opened.getStringExtra(it) })
        // Opening an account also records it in recent_playlist, with file_name pointing to
        // xtream_playlist.
        val recent = filesDirJson("recent_playlist")!!.getJSONArray("playlists").getJSONObject(0)
        assertEquals(listOf("Demo", getPhp, host, "demo", "xtream_playlist"),
            listOf("name", "url", "host", "username", "file_name").map { recent[it] })

        list.row(0).performLongClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.Remove).performClick()
        // Remove clears the account from xtream_playlist, its channel file, its recent entry and
        // the list adapter.
        assertEquals(0, playlists().length())
        assertNull(filesDirJson("Demo"))
        assertEquals(0, filesDirJson("recent_playlist")!!.getJSONArray("playlists").length())
        assertEquals(0, list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }
}
