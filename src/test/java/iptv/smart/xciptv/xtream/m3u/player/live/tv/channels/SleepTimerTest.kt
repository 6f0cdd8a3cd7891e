/*
 * Checks the URL player's sleep timer. The player is built from the intent the single-stream
 * screen sends. `pick` opens the timer dialog fragment from the icon, checks that its title and
 * pickers are laid out wide enough, and then either closes it or sets minutes and seconds. The
 * icon's drawable resource shows whether a timer is running. A one-minute timer, then a closed
 * dialog, then 0:0:0 must leave the player open past that minute, and then a two-second timer must
 * pause playback and finish the activity.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.exoplayer2.ui.PlayerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SleepTimerTest {
    @Test
    fun aSetTimePausesAndClosesThePlayerAtItsEndAndZeroStopsIt() {
        val app = RuntimeEnvironment.getApplication()
        val server = startProvider()
        // The intent the single-stream screen starts the URL player with.
        val intent = Intent(app, ActivityURLPlay::class.java)
            .putExtra("EntryPlaylist", server.baseUrl() + "/live/sport1.ts")
            .putExtra("NamePlaylist", app.getString(R.string.play_single_stream))
        // The provider started above serves the link, and the server is stopped at the end of the
        // test.
        val activity = Robolectric.buildActivity(ActivityURLPlay::class.java, intent).setup().get()
        val icon = activity.findViewById<ImageView>(R.id.imageSleepTimer)
        val looper = shadowOf(Looper.getMainLooper())
        // When `seconds` is null the dialog is closed without setting anything. Otherwise minutes
        // and seconds are set and hours stay as the dialog shows them.
        fun pick(seconds: Int?, minutes: Int = 0) {
            icon.performClick()
            // Idling lets the fragment transaction commit before the fragment is looked up by its
            // tag.
            looper.idle()
            val picker = activity.supportFragmentManager.findFragmentByTag("bg_list_favorites") as DialogFragment
            val view = picker.requireView()
            // The dialog shows all its parts: the title on one line, each picker a finger wide.
            val title = view.findViewById<TextView>(R.id.textView12)
            // `measureText` gives the width of the whole title on one line. A narrower view would
            // wrap or clip it.
            assertTrue("title ${title.width} px", title.width >= title.paint.measureText(title.text.toString()))
            for (id in listOf(R.id.hours, R.id.minutes, R.id.seconds)) {
                val width = view.findViewById<View>(id).width
                // 48 dp is converted to pixels with the display density, so at density 2 a picker
                // must be at least 96 px wide.
                assertTrue("picker $width px", width >= 48 * app.resources.displayMetrics.density)
            }
            if (seconds == null) {
                view.findViewById<View>(R.id.CloseSleepTime).performClick()
            } else {
                view.findViewById<NumberPicker>(R.id.minutes).value = minutes
                view.findViewById<NumberPicker>(R.id.seconds).value = seconds
                view.findViewById<View>(R.id.set).performClick()
            }
            // Idling runs the dismissal and the timer start that the click posted.
            looper.idle()
        }
        // Reads which drawable resource the icon was last given, so the assertions can tell a
        // running timer from a stopped one.
        fun shown() = shadowOf(icon.drawable).createdFromResId

        // A minute, so that the player's threads moving the clock on can't end it before 0:0:0 stops it.
        pick(0, 1)
        assertEquals(R.drawable.icon_sleep_timer_play, shown())
        pick(null)
        assertEquals(R.drawable.icon_sleep_timer_play, shown())
        // 0:0:0 stops the timer, and 61 s of looper time passes the minute the first timer would
        // have ended at, showing that it was cancelled.
        pick(0)
        assertEquals(R.drawable.icon_sleep_timer, shown())
        looper.idleFor(Duration.ofSeconds(61))
        assertFalse(activity.isFinishing)

        pick(2)
        // Three seconds of looper time covers the two-second timer. At its end, playback is paused
        // and the activity finishes.
        looper.idleFor(Duration.ofSeconds(3))
        assertTrue(activity.isFinishing)
        assertFalse(activity.findViewById<PlayerView>(R.id.player_view).player!!.playWhenReady)
        server.stop()
    }
}
