/*
 * Robolectric tests for playlists built from videos on the device and for the two local-video
 * players. PickedVideos is a content provider that serves files the tests write into the cache
 * folder, and deviceVideo creates such a file and returns its content URI. importDeviceVideos
 * drives the whole import flow: Home, then the importer (through the playlist list when playlists
 * already exist), then the picker result, then the list screen. launchedFrom takes the next
 * started intent and builds that activity, and loopUntil advances the main looper while the player
 * and loader threads run in real time. The tests check the JSON files written to filesDir, as well
 * as the limit and purchase dialogs, passcodes, the rating prompt, and the player controls and
 * error dialog.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.REQUEST_CODE_CHOOSE_VIDEO_FILE
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityImportFromCamera
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityImportFromCameraPlaylists
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityListCamera
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityPlaylistPlayVideo
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.shadows.ShadowToast

/** The phone's video picker stand-in: serves, by name, the files a test wrote into the cache folder. */
class PickedVideos : ContentProvider() {
    /**
     * Returning true marks the provider as loaded.
     */
    override fun onCreate() = true
    /**
     * Returns one row whose display name is the URI's last segment, whatever projection or
     * selection is asked for.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    /**
     * Opens cacheDir/<last segment> read-only; if deviceVideo never wrote that name, the open
     * fails.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * Every URI is reported as an MPEG transport stream, the format of the sample it copies.
     */
    override fun getType(uri: Uri) = "video/mp2t"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** Writes a small video (or, for "bad" names, a file that is no video) and returns its picker URI. */
internal fun deviceVideo(name: String): Uri {
    val app = RuntimeEnvironment.getApplication()
    // Registered on every call, so the authority exists in each test, which runs with a fresh
    // application.
    Robolectric.setupContentProvider(PickedVideos::class.java, "test.picked.videos")
    val file = File(app.cacheDir, name)
    // Overwrite is on because tests call this again with a name they already imported, just to
    // rebuild its expected URI.
    if (name.startsWith("bad")) file.writeText("not a video") else File("stubs/provider/www/live/sport1.ts").copyTo(file, true)
    return Uri.parse("content://test.picked.videos/video/$name")
}

/** Runs the main looper in short steps, the player's and the loaders' threads working meanwhile, until [done]. */
internal fun loopUntil(done: () -> Boolean) {
    // A deadline of 20 s of wall-clock time; error() throws IllegalStateException when it passes.
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        if (System.currentTimeMillis() > end) error("timed out")
        // Moves the looper's clock 100 ms so posted delays fire; the sleep gives real background
        // threads time to post their results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** Builds the activity [from] started last, checking it is a [type]. */
internal fun <T : Activity> launchedFrom(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    // nextStartedActivity has already taken this intent; this also drops any started after it, so
    // a later call sees only new ones.
    shadowOf(from).clearNextStartedActivities()
    return Robolectric.buildActivity(type, intent).setup().get()
}

/** Home → the device-videos tile → (the list screen's add, when there are playlists) → name, pick, save. */
internal fun importDeviceVideos(
    name: String,
    vararg videos: String,
    beforeSaving: (ActivityImportFromCamera) -> Unit = {}
): ActivityImportFromCameraPlaylists {
    val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
    shadowOf(home).clearNextStartedActivities()
    home.findViewById<View>(R.id.linearImportFromCamera).performClick()
    // peek leaves the intent in place for launchedFrom. With no playlists yet, the tile opens the
    // importer directly; otherwise it opens the list, whose add button leads to the importer.
    val importer = if (shadowOf(home).peekNextStartedActivity().component!!.className == ActivityImportFromCamera::class.java.name) {
        launchedFrom(home, ActivityImportFromCamera::class.java)
    } else {
        val list = launchedFrom(home, ActivityImportFromCameraPlaylists::class.java)
        list.findViewById<View>(R.id.textImportFromCamera).performClick()
        launchedFrom(list, ActivityImportFromCamera::class.java)
    }
    importer.findViewById<EditText>(R.id.editTextTextPersonName).setText(name)
    // Runs after the name is set and before the picker opens, so a test can work with the
    // importer's other controls.
    beforeSaving(importer)
    importer.findViewById<View>(R.id.textImportFromCamera).performClick()
    val picker = shadowOf(importer).nextStartedActivityForResult
    // The picker must ask for videos and allow several to be selected.
    assertEquals(Intent.ACTION_GET_CONTENT to "video/*", picker.intent.action to picker.intent.type)
    assertTrue(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
    val uris = videos.map { deviceVideo(it) }
    // Several picked files come back as ClipData: the first URI becomes the clip and the rest are
    // added as items, in order.
    val clip = ClipData.newRawUri(null, uris[0]).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
    shadowOf(importer).receiveResult(picker.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
    // The importer closes itself once it has saved, and the list screen is what it starts.
    assertTrue(importer.isFinishing)
    return launchedFrom(importer, ActivityImportFromCameraPlaylists::class.java)
}

/** The row at [position], after a phone-sized layout pass. */
internal fun RecyclerView.laidOutRow(position: Int): View {
    // A 1080x1920 pass so rows exist for findViewHolderForAdapterPosition; without it the lookup
    // returns null and the !! fails.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 1920)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

@RunWith(RobolectricTestRunner::class)
class DeviceVideosTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun file(name: String) = File(app.filesDir, name)

    /**
     * Marks the rating as already given; commit writes at once, so activities built afterwards
     * read it.
     */
    @Before
    fun rated() {
        // The one-time rate prompt has its own test; the others start after a rating was given.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("RateUsBoolean", true).commit()
    }

    @Test
    fun videosPickedUnderANameAreSavedAndListed() {
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        shadowOf(home).clearNextStartedActivities()
        home.findViewById<View>(R.id.linearImportFromCamera).performClick()
        val importer = launchedFrom(home, ActivityImportFromCamera::class.java)
        importer.findViewById<View>(R.id.textImportFromCamera).performClick()
        // An empty name only shows this toast and starts no picker.
        assertEquals(app.getString(R.string.playlist_name_not_specified), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(importer).nextStartedActivity)

        val list = importDeviceVideos("Trip", "clip1.ts", "clip2.ts")
        val playlists = JSONObject(file("camera_playlist").readText()).getJSONArray("playlists")
        // The name gets a " 1" suffix, the count is the number of videos picked, and the passcode
        // is empty.
        assertEquals("""[{"name":"Trip 1","nr_channel":2,"passcode":""}]""", playlists.toString())
        val videos = JSONObject(file("Trip 1").readText()).getJSONArray("Trip 1")
        assertEquals("clip2.ts", videos.getJSONObject(1).getString("name"))
        // Each saved video keeps the content URI it was picked from.
        assertEquals(deviceVideo("clip2.ts").toString(), videos.getJSONObject(1).getString("videoUri"))
        val row = list.findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(0)
        assertEquals("Trip 1", row.findViewById<TextView>(R.id.nameTextView).text)
        assertEquals("2", row.findViewById<TextView>(R.id.textNrChannels).text)
    }

    @Test
    fun aTakenNameEndingInANumberOrANameWithASlashIsSavedUnderAFreeName() {
        importDeviceVideos("Trip", "clip1.ts")
        // "Trip 1" is already taken, so this import is saved as "Trip 2".
        importDeviceVideos("Trip 1", "clip2.ts")
        // A third playlist needs the purchase, as
        // aThirdPlaylistShowsTheLimitDialogLeadingToThePurchaseScreen shows.
        Application.setPurchased(true)
        importDeviceVideos("AC/DC", "clip3.ts")
        val playlists = JSONObject(file("camera_playlist").readText()).getJSONArray("playlists")
        // The slash becomes an underscore before the suffix, and the newest playlist is listed
        // first.
        assertEquals(listOf("AC_DC 1", "Trip 2", "Trip 1"), (0 until playlists.length()).map { playlists.getJSONObject(it).getString("name") })
        // The second import leaves the first playlist's own file untouched.
        assertEquals("clip1.ts", JSONObject(file("Trip 1").readText()).getJSONArray("Trip 1").getJSONObject(0).getString("name"))
    }

    @Test
    fun theListAsksOnceForARatingAndRemoveDeletesThePlaylist() {
        // This test starts before any rating, so the list screen shows the prompt once.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("RateUsBoolean", false).commit()
        val list = importDeviceVideos("Trip", "clip1.ts")
        val rate = ShadowDialog.getLatestDialog()
        assertNotNull(rate.findViewById<View>(R.id.scaleRatingBar))
        rate.findViewById<View>(R.id.imageCloseRate).performClick()
        ShadowDialog.reset()
        // Opening the list again after the prompt was closed must not show it a second time.
        Robolectric.buildActivity(ActivityImportFromCameraPlaylists::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())

        val row = list.findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(0)
        row.performClick()
        launchedFrom(list, ActivityListCamera::class.java)
        // Opening a playlist records it in recent_playlist.
        assertTrue(file("recent_playlist").readText().contains("Trip 1"))
        row.performLongClick()
        // Remove takes the playlist out of camera_playlist and recent_playlist, deletes its video
        // file and empties the list.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.Remove).performClick()
        assertEquals("""{"playlists":[]}""", file("camera_playlist").readText())
        assertFalse(file("Trip 1").exists())
        assertEquals("""{"playlists":[]}""", file("recent_playlist").readText())
        assertEquals(0, list.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun aThirdPlaylistShowsTheLimitDialogLeadingToThePurchaseScreen() {
        importDeviceVideos("A", "clip1.ts")
        val list = importDeviceVideos("B", "clip2.ts")
        // Two playlists already exist, so adding a third shows the limit dialog instead of
        // starting the importer.
        list.findViewById<View>(R.id.textImportFromCamera).performClick()
        assertNull(shadowOf(list).nextStartedActivity)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.textPremiumOk).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        Application.setPurchased(true)
        list.findViewById<View>(R.id.textImportFromCamera).performClick()
        launchedFrom(list, ActivityImportFromCamera::class.java)
    }

    @Test
    fun theImportScreenCountsThePlaylistsOfEveryKind() {
        // Two M3U URL playlists as their import screen saves them, and no device-video playlist yet.
        file("url_m3u_playlist").writeText("""{"playlists":[{"name":"A","url":"u1","nr_channel":1,"passcode":""},{"name":"B","url":"u2","nr_channel":1,"passcode":""}]}""")
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        shadowOf(home).clearNextStartedActivities()
        home.findViewById<View>(R.id.linearImportFromCamera).performClick()
        val importer = launchedFrom(home, ActivityImportFromCamera::class.java)
        importer.findViewById<EditText>(R.id.editTextTextPersonName).setText("C")
        importer.findViewById<View>(R.id.textImportFromCamera).performClick()
        assertNull(shadowOf(importer).nextStartedActivityForResult)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.textPremiumOk))
    }

    @Test
    fun aPasscodeNeedsThePurchaseAndThenGuardsThePlaylist() {
        val list = importDeviceVideos("Kids", "clip1.ts") { importer ->
            val switch = importer.findViewById<Switch>(R.id.passcode_switch)
            switch.isChecked = true
            // Without the purchase the switch turns itself back off and shows the premium dialog.
            assertFalse(switch.isChecked)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.textPremiumOk).performClick()
            assertEquals(PurchaseActivity::class.java.name, shadowOf(importer).nextStartedActivity.component!!.className)

            Application.setPurchased(true)
            switch.isChecked = true
            val sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<EditText>(R.id.OtpEditPasscode).setText("1234")
            sheet.findViewById<EditText>(R.id.OtpEditConfirmPasscode).setText("1234")
            // With matching codes, Set closes the sheet and leaves the switch on.
            sheet.findViewById<View>(R.id.textSet).performClick()
            assertFalse(sheet.isShowing)
            assertTrue(switch.isChecked)
        }
        assertTrue(file("camera_playlist").readText().contains(""""passcode":"1234""""))
        val row = list.findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(0)
        // A playlist with a passcode shows the lock icon in its row.
        assertEquals(View.VISIBLE, row.findViewById<ImageView>(R.id.imageZamok).visibility)
        row.performClick()
        val code = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.OtpEditPasscode)
        // A wrong code starts nothing; typing the right one opens the grid with no further tap, so
        // the check runs as the text changes.
        code.setText("4321")
        assertNull(shadowOf(list).nextStartedActivity)
        code.setText("1234")
        val videos = launchedFrom(list, ActivityListCamera::class.java)
        assertEquals("Kids 1", videos.findViewById<TextView>(R.id.textNamePlayList).text)
        // The recent entry keeps the passcode too.
        assertTrue(file("recent_playlist").readText().contains(""""passcode":"1234""""))
    }

    /** Opens the playlist's video grid from its list screen and taps the video at [position]. */
    private fun playFromGrid(list: ActivityImportFromCameraPlaylists, position: Int): ActivityPlaylistPlayVideo {
        list.findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(0).performClick()
        val grid = launchedFrom(list, ActivityListCamera::class.java)
        grid.findViewById<RecyclerView>(R.id.recyclerViewVideo).laidOutRow(position).performClick()
        val player = launchedFrom(grid, ActivityPlaylistPlayVideo::class.java)
        // Waits until loading ends or an error dialog appears, whichever comes first.
        loopUntil { player.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE || ShadowDialog.getLatestDialog() != null }
        return player
    }

    /**
     * The URI of the item the player holds now, or null when there is no player or no item.
     */
    private fun Activity.playing(): String? =
        findViewById<PlayerView>(R.id.player_view).player?.currentMediaItem?.localConfiguration?.uri?.toString()

    private fun Activity.title() = findViewById<TextView>(R.id.textNameChannelURL).text.toString()

    @Test
    fun aVideoTappedInTheGridPlaysWithNextPrevAndItsList() {
        val list = importDeviceVideos("Trip", "clip1.ts", "clip2.ts", "clip3.ts")
        list.findViewById<RecyclerView>(R.id.recyclerView).laidOutRow(0).performClick()
        val grid = launchedFrom(list, ActivityListCamera::class.java)
        // The grid shows names without their extension.
        assertEquals("clip2", grid.findViewById<RecyclerView>(R.id.recyclerViewVideo).laidOutRow(1).findViewById<TextView>(R.id.textName).text)
        val player = playFromGrid(list, 0)
        assertEquals(deviceVideo("clip1.ts").toString(), player.playing())
        // This player's title keeps the extension, while the load-from-device player drops it.
        assertEquals("clip1.ts", player.title())
        assertTrue(player.findViewById<PlayerView>(R.id.player_view).player!!.isPlaying)

        player.findViewById<View>(R.id.imageExoNext).performClick()
        assertEquals(deviceVideo("clip2.ts").toString(), player.playing())
        assertEquals("clip2.ts", player.title())
        player.findViewById<View>(R.id.imageExoPrev).performClick()
        // The first Prev goes from clip2 to clip1; the second, on the first item, stays on clip1
        // rather than wrapping around.
        player.findViewById<View>(R.id.imageExoPrev).performClick()
        assertEquals(deviceVideo("clip1.ts").toString(), player.playing())

        player.findViewById<View>(R.id.imageList).performClick()
        val panel = player.findViewById<RecyclerView>(R.id.recyclerListPlayer)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("clip3.ts", panel.laidOutRow(2).findViewById<TextView>(R.id.textName).text)
        panel.laidOutRow(2).performClick()
        assertEquals(deviceVideo("clip3.ts").toString(), player.playing())
        player.findViewById<View>(R.id.imageExoNext).performClick()
        // Next on the last video stays on clip3.
        assertEquals(deviceVideo("clip3.ts").toString(), player.playing())
    }

    @Test
    fun theVideoPlayerControlsAndItsErrorDialog() {
        val list = importDeviceVideos("Trip", "clip1.ts", "bad.ts", "clip3.ts")
        val player = playFromGrid(list, 0)
        val exo = { player.findViewById<PlayerView>(R.id.player_view).player!! }
        player.findViewById<View>(R.id.imageVideoPlay).performClick()
        // The play button toggles to pause.
        assertFalse(exo().playWhenReady)
        player.findViewById<View>(R.id.imageLock).performClick()
        // Lock hides the controls, and tapping the blocked layer shows them again.
        assertEquals(View.INVISIBLE, player.findViewById<View>(R.id.CustomControllerLayout).visibility)
        player.findViewById<View>(R.id.layoutBlocked).performClick()
        assertEquals(View.VISIBLE, player.findViewById<View>(R.id.CustomControllerLayout).visibility)
        player.findViewById<View>(R.id.imageResize).performClick()
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, player.findViewById<PlayerView>(R.id.player_view).resizeMode)

        // Next from clip1 reaches bad.ts, which is not a video, so the error dialog appears.
        player.findViewById<View>(R.id.imageExoNext).performClick()
        loopUntil { ShadowDialog.getLatestDialog() != null }
        val error = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.next_channel), error.findViewById<TextView>(R.id.textNext).text)
        // The dialog's next button skips the broken video and plays clip3.
        error.findViewById<View>(R.id.next_video).performClick()
        assertEquals(deviceVideo("clip3.ts").toString(), player.playing())

        ShadowDialog.reset()
        // Prev from clip3 comes back to bad.ts; this time Cancel on the error dialog closes the
        // player.
        player.findViewById<View>(R.id.imageExoPrev).performClick()
        loopUntil { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.Cancel).performClick()
        assertTrue(player.isFinishing)
    }

    @Test
    fun aVideoLoadedFromTheDevicePlaysOrClosesWithAToast() {
        // The same flow runs once with a playable file and once with a broken one.
        for (name in listOf("clip1.ts", "bad.ts")) {
            val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
            shadowOf(home).clearNextStartedActivities()
            home.findViewById<View>(R.id.linearLoadFromDevice).performClick()
            val pick = shadowOf(home).nextStartedActivityForResult
            assertEquals(REQUEST_CODE_CHOOSE_VIDEO_FILE, pick.requestCode)
            assertEquals(Intent.ACTION_GET_CONTENT to "video/*", pick.intent.action to pick.intent.type)
            // A single picked file comes back as the result's data URI, not as ClipData.
            shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(deviceVideo(name)))
            val player = launchedFrom(home, ActivityLoadFromDevicePlayer::class.java)
            // Waits until the video loads or the player closes itself on an error.
            loopUntil { player.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE || player.isFinishing }
            // The title is the file name up to its first dot, in both cases.
            assertEquals(name.substringBefore("."), player.title())
            if (name == "bad.ts") {
                assertTrue(player.isFinishing)
                // A broken file closes the player and shows the video error toast.
                assertEquals(app.getString(R.string.video_error), ShadowToast.getTextOfLatestToast())
            } else {
                assertEquals(deviceVideo(name).toString(), player.playing())
                assertTrue(player.findViewById<PlayerView>(R.id.player_view).player!!.isPlaying)
                player.findViewById<View>(R.id.imageVideoPlay).performClick()
                assertFalse(player.findViewById<PlayerView>(R.id.player_view).player!!.playWhenReady)
                player.findViewById<View>(R.id.imageLock).performClick()
                // On this player, Lock shows the blocked layer.
                assertEquals(View.VISIBLE, player.findViewById<View>(R.id.layoutBlocked).visibility)
                player.findViewById<View>(R.id.imageResize).performClick()
                assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, player.findViewById<PlayerView>(R.id.player_view).resizeMode)
                player.findViewById<View>(R.id.imageClose).performClick()
                assertTrue(player.isFinishing)
            }
        }
    }
}
