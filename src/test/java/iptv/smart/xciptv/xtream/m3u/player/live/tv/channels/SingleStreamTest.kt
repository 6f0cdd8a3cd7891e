/*
 * Covers the single-stream path, which runs from Home's tile to ActivityPlaySingleStream and on to
 * ActivityURLPlay playing a link served by a local provider. `singleStreamScreen` sets the license
 * flags and clicks the tile. `play` types a link, taps Play, builds the player from the queued
 * intent and loops until it has settled, so each test starts from a prepared player or an open
 * dialog. The sport paths play. The music path ends in the error dialog, and losing the network
 * while preparing ends in a different dialog.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Process
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.single_stream.ActivityPlaySingleStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SingleStreamTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = startProvider()

    @After
    fun stop() = server.stop()

    /** Home's tile (license accepted, as the license screen leaves it) opens the single-stream screen. */
    private fun singleStreamScreen(): ActivityPlaySingleStream {
        // `commit` writes synchronously, so Home sees both license flags when `setup` creates it.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
            .putBoolean("LicenseAgreement", true).putBoolean("LicenseAgreementAccept", true).commit()
        val home = Robolectric.buildActivity(ActivityHome::class.java).setup().get()
        // Clearing whatever Home queued on creation makes the next started intent the one from the
        // tile click.
        shadowOf(home).clearNextStartedActivities()
        home.findViewById<View>(R.id.linearPlaySingleStream).performClick()
        val next = shadowOf(home).nextStartedActivity
        return Robolectric.buildActivity(ActivityPlaySingleStream::class.java, next).setup().get()
    }

    /** Types [link], taps Play and starts the player the screen asks for; [whilePreparing] runs once it is created. */
    private fun play(link: String, whilePreparing: () -> Unit = {}): ActivityURLPlay {
        val screen = singleStreamScreen()
        screen.findViewById<EditText>(R.id.editTextStreamLink).setText(link)
        screen.findViewById<View>(R.id.textUploadM3UFile).performClick()
        // Building the player from the screen's queued intent gives it exactly the extras that
        // screen put in, including the typed link.
        val player = Robolectric.buildActivity(ActivityURLPlay::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // This runs after `setup` but before the loop, so a change such as dropping the network
        // lands while the stream is still preparing.
        whilePreparing()
        // Both end states stop the loop. A hidden progress bar means the stream prepared, and a
        // dialog means the error path was taken.
        loopUntil { player.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE || ShadowDialog.getLatestDialog() != null }
        return player
    }

    @Test
    fun aLinkOpensTheUrlPlayerPlayingIt() {
        val link = server.baseUrl() + "/live/sport1.ts"
        val activity = play(link)
        val player = activity.findViewById<PlayerView>(R.id.player_view).player!!
        assertEquals(link, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(player.isPlaying)
        // With no playlist name, the player's title falls back to the play_single_stream string.
        assertEquals(app.getString(R.string.play_single_stream), activity.findViewById<TextView>(R.id.textNameChannelURL).text)
    }

    @Test
    fun anEmptyOrNonWebLinkIsRefused() {
        val screen = singleStreamScreen()
        val link = screen.findViewById<EditText>(R.id.editTextStreamLink)
        // The empty field is checked first. An empty link gives stream_link_not_specified, text
        // that is not a web link gives warning_stream_link, and neither starts the player.
        screen.findViewById<View>(R.id.textUploadM3UFile).performClick()
        assertEquals(app.getString(R.string.stream_link_not_specified), ShadowToast.getTextOfLatestToast())
        link.setText("not a link")
        screen.findViewById<View>(R.id.textUploadM3UFile).performClick()
        assertEquals(app.getString(R.string.warning_stream_link), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun theControlsWork() {
        val activity = play(server.baseUrl() + "/live/sport2.ts")
        val player = activity.findViewById<PlayerView>(R.id.player_view).player!!
        val controls = activity.findViewById<View>(R.id.CustomControllerLayout)
        val blocked = activity.findViewById<View>(R.id.layoutBlocked)
        fun tap(id: Int) = activity.findViewById<View>(id).performClick()

        // The play button toggles `playWhenReady`, so two taps return it to true.
        tap(R.id.imageVideoPlay)
        assertFalse(player.playWhenReady)
        tap(R.id.imageVideoPlay)
        assertTrue(player.playWhenReady)

        // The lock hides the controls and shows the blocked overlay. The test taps the click layer
        // twice before tapping the overlay, and only that overlay tap brings the controls back and
        // hides the overlay.
        tap(R.id.imageLock)
        assertEquals(View.INVISIBLE, controls.visibility)
        assertEquals(View.VISIBLE, blocked.visibility)
        tap(R.id.layoutClick)
        assertEquals(View.INVISIBLE, blocked.visibility)
        assertEquals(View.INVISIBLE, controls.visibility)
        tap(R.id.layoutClick)
        tap(R.id.layoutBlocked)
        assertEquals(View.VISIBLE, controls.visibility)
        assertEquals(View.INVISIBLE, blocked.visibility)

        val playerView = activity.findViewById<PlayerView>(R.id.player_view)
        // The resize button alternates between FILL and FIT.
        tap(R.id.imageResize)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.resizeMode)
        tap(R.id.imageResize)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.resizeMode)

        // The volume bar's progress is the music stream volume itself, so progress 3 gives volume
        // 3.
        activity.findViewById<SeekBar>(R.id.seek_bar_sound).progress = 3
        assertEquals(3, (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).getStreamVolume(AudioManager.STREAM_MUSIC))
        val brightness = activity.findViewById<SeekBar>(R.id.seek_bar_brightness)
        // Brightness progress is written unchanged to the system setting, and divided by 255 for
        // the window, so 200 becomes about 0.784.
        brightness.progress = 200
        assertEquals(200, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(200 / 255f, activity.window.attributes.screenBrightness)
        // Setting the WRITE_SETTINGS app-op to errored takes away the grant for the steps that
        // follow.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        // Without the grant: a value set in code, as the brightness observer does, opens nothing;
        // the user's first step opens the grant screen once, and further steps do not stack more.
        brightness.progress = 40
        assertNull(shadowOf(activity).nextStartedActivity)
        // A DPAD_LEFT key sent to the SeekBar changes progress as a user step, unlike assigning
        // progress in code.
        val stepDown = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)
        brightness.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, stepDown)
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        brightness.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, stepDown)
        assertNull(shadowOf(activity).nextStartedActivity)

        // In this activity the orientation button puts the player into picture-in-picture.
        tap(R.id.imageScreenOrientation)
        assertTrue(activity.isInPictureInPictureMode)
        tap(R.id.imageClose)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aBrokenStreamShowsTheErrorDialogOrOfflineTheNetworkDialog() {
        // The music stream fails. Its error dialog keeps next_video invisible, and Cancel both
        // closes the dialog and finishes the player.
        val activity = play(server.baseUrl() + "/live/music.ts")
        val error = ShadowDialog.getLatestDialog()
        assertEquals(View.INVISIBLE, error.findViewById<View>(R.id.next_video).visibility)
        error.findViewById<View>(R.id.Cancel).performClick()
        assertFalse(error.isShowing)
        assertTrue(activity.isFinishing)

        // Resetting makes `getLatestDialog` return only the second run's dialog, not the one from
        // the first run.
        ShadowDialog.reset()
        val offline = play(server.baseUrl() + "/live/music.ts") {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        }
        val dialog = ShadowDialog.getLatestDialog()
        // The offline dialog has no next_video view at all, and its Cancel leaves the player open.
        assertNull(dialog.findViewById<View>(R.id.next_video))
        dialog.findViewById<View>(R.id.Cancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(offline.isFinishing)
    }
}
