/*
 * Robolectric tests that take Home through its start-up path and check where each tile, sheet and
 * reminder leads. The home() helper marks onboarding as done and starts the launcher activity. It
 * then advances the main looper 15 seconds so the splash moves on, takes the purchase screen's
 * limited button and returns the Home instance that follows. Routing depends on state the tests
 * write into the "myPrefs" preferences and into playlist files in filesDir. Results are read back
 * through Robolectric shadows: started intents, dialogs, alarms and notifications.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityImportFromCamera
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.import_camera.ActivityImportFromCameraPlaylists
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file.ActivityM3UFilePlaylists
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.m3u_file.ActivityUploadM3UFile
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.recent_total.ActivityRecentTotalPlaylist
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.single_stream.ActivityPlaySingleStream
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.ActivityImportPlaylistURL
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.url_m3u.ActivityURLM3UPlaylists
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream.ActivityPlaylistXtreamCodesAPI
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.xtream.ActivityXtreamPlaylists
import java.io.File
import java.time.Duration
import androidx.test.platform.app.InstrumentationRegistry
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
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read fetches the store again. Name and mode must match what the screens
     * write, or every flag assertion reads an empty store.
     */
    private val prefs get() = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

    /**
     * idleFor runs the main-looper tasks due within the span and moves the clock on. The default
     * of zero runs only work that is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Builds the activity named by the intent's component and runs it through setup, then idles so
     * posted work runs. The !! throws when the previous screen started nothing, so a missing
     * navigation fails the test right here.
     */
    private fun start(intent: Intent?): Activity {
        @Suppress("UNCHECKED_CAST")
        val a = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        return a
    }

    /** A later run: splash, its timer, the purchase screen's "limited" button, Home. */
    private fun home(): ActivityHome {
        // Skips onboarding, so the splash takes the path for a later run.
        prefs.edit().putBoolean("onboarding", true).apply()
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName))
        // Fifteen seconds lets the splash timer fire. If that timer were longer,
        // nextStartedActivity would be null and start would throw.
        idle(15)
        val purchase = start(shadowOf(splash).nextStartedActivity)
        purchase.findViewById<View>(R.id.limitedBtn).performClick()
        val home = start(shadowOf(purchase).nextStartedActivity) as ActivityHome
        shadowOf(app).clearNextStartedActivities() // its notification prompt
        return home
    }

    /** Taps [tile] on [home] and gives the name of the screen it opened, or null. */
    private fun tap(home: Activity, tile: Int): String? {
        home.findViewById<View>(tile).performClick()
        // nextStartedActivity consumes the intent, so each tap sees only what it started. It gives
        // null when the tile showed a dialog instead of opening a screen.
        return shadowOf(home).nextStartedActivity?.component?.className
    }

    @Test
    fun tilesOpenAddScreensOnceTheLicenseIsAcceptedAndListScreensOnceSaved() {
        val home = home()
        // With no LicenseAgreement flag stored, each of these four tiles starts the license screen
        // instead of its add screen.
        for (tile in listOf(R.id.linearImportPlaylistURL, R.id.linearXtreamCodesAPI, R.id.linearUploadM3UFile, R.id.linearPlaySingleStream)) {
            assertEquals(ActivityLicenseAgreement::class.java.name, tap(home, tile))
        }
        home.findViewById<View>(R.id.linearImportPlaylistURL).performClick()
        // The click above queued a license intent; start consumes it and builds that screen.
        val license = start(shadowOf(home).nextStartedActivity)
        license.findViewById<View>(R.id.BtnAccept).performClick()
        assertTrue(license.isFinishing)
        // Accept both closes the screen and stores the flag that later taps read.
        assertTrue(prefs.getBoolean("LicenseAgreement", false))

        assertEquals(ActivityImportPlaylistURL::class.java.name, tap(home, R.id.linearImportPlaylistURL))
        assertEquals(ActivityPlaylistXtreamCodesAPI::class.java.name, tap(home, R.id.linearXtreamCodesAPI))
        assertEquals(ActivityUploadM3UFile::class.java.name, tap(home, R.id.linearUploadM3UFile))
        assertEquals(ActivityPlaySingleStream::class.java.name, tap(home, R.id.linearPlaySingleStream))
        assertEquals(ActivityImportFromCamera::class.java.name, tap(home, R.id.linearImportFromCamera))

        // A one-entry playlist file for a tile switches it from its add screen to its list screen.
        // The single-stream tile gets no file here, so it is not checked again.
        for (file in listOf("url_m3u_playlist", "xtream_playlist", "m3u_file_playlist", "camera_playlist")) {
            File(app.filesDir, file).writeText("""{"playlists":[{"name":"Sample","url":"u","nr_channel":3,"passcode":""}]}""")
        }
        assertEquals(ActivityURLM3UPlaylists::class.java.name, tap(home, R.id.linearImportPlaylistURL))
        assertEquals(ActivityXtreamPlaylists::class.java.name, tap(home, R.id.linearXtreamCodesAPI))
        assertEquals(ActivityM3UFilePlaylists::class.java.name, tap(home, R.id.linearUploadM3UFile))
        assertEquals(ActivityImportFromCameraPlaylists::class.java.name, tap(home, R.id.linearImportFromCamera))
    }

    @Test
    fun licenseSwitchStoresTheChoiceAndLocksAcceptUntilOn() {
        val home = home()
        home.findViewById<View>(R.id.linearXtreamCodesAPI).performClick()
        var license = start(shadowOf(home).nextStartedActivity)
        // The default of true passed to getBoolean means this assertion passes only if a false was
        // actually written, not merely left absent.
        license.findViewById<Switch>(R.id.SwitchWidget).performClick()
        assertFalse(prefs.getBoolean("LicenseAgreementAccept", true))
        assertFalse(license.findViewById<View>(R.id.BtnAccept).isClickable)
        // Closing without accepting leaves LicenseAgreement unset, so the next tap on the tile
        // still leads to the license screen.
        license.findViewById<View>(R.id.imageCloseLicense).performClick()
        assertTrue(license.isFinishing)

        // Opened again, the stored refusal still locks Accept.
        home.findViewById<View>(R.id.linearXtreamCodesAPI).performClick()
        license = start(shadowOf(home).nextStartedActivity)
        val accept = license.findViewById<View>(R.id.BtnAccept)
        assertFalse(license.findViewById<Switch>(R.id.SwitchWidget).isChecked)
        assertFalse(accept.isClickable)
        assertEquals(0.6f, accept.alpha)

        license.findViewById<Switch>(R.id.SwitchWidget).performClick()
        // This time the default is false, so the assertion proves that true was stored.
        assertTrue(prefs.getBoolean("LicenseAgreementAccept", false))
        assertTrue(accept.isClickable)
        accept.performClick()
        // With no Xtream playlist file, the tile opens the add screen rather than the list.
        assertEquals(ActivityPlaylistXtreamCodesAPI::class.java.name, tap(home, R.id.linearXtreamCodesAPI))
    }

    @Test
    fun offlineTheGatedTilesShowTheInternetDialogButDeviceVideosOpen() {
        val home = home()
        // Set directly so the tap gets past the license gate and reaches the connectivity check.
        prefs.edit().putBoolean("LicenseAgreement", true).apply()
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // Null means no screen started; the internet dialog opened instead.
        assertNull(tap(home, R.id.linearImportPlaylistURL))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.Cancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(ActivityImportFromCamera::class.java.name, tap(home, R.id.linearImportFromCamera))
    }

    @Test
    fun howToAddSheetTermsSettingsAndRecents() {
        val home = home()
        // The sheet is opened once per control, to check that both the close image and Done
        // dismiss it.
        for (button in listOf(R.id.imageClose, R.id.Done)) {
            home.findViewById<View>(R.id.linearAddPlaylist).performClick()
            val sheet = ShadowDialog.getLatestDialog()
            assertTrue(sheet.isShowing)
            sheet.findViewById<View>(button).performClick()
            assertFalse(sheet.isShowing)
        }
        home.findViewById<View>(R.id.TermsOfServices).performClick()
        val terms = start(shadowOf(home).nextStartedActivity)
        // The WebView shadow records the last URL handed to it, so this checks what the terms
        // screen loaded on creation.
        assertEquals("https://app.example/terms-conditions", shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        // These two open even though the license flag was never set in this test.
        assertEquals(ActivitySettings::class.java.name, tap(home, R.id.imageSettings))
        assertEquals(ActivityRecentTotalPlaylist::class.java.name, tap(home, R.id.linearRecentPlaylists))
    }

    /**
     * Home asks for exactly POST_NOTIFICATIONS; single() fails if it asked for none or more.
     * Granting in the shadow and then delivering the result lets Home go on to its next step, and
     * idle runs anything it posts.
     */
    private fun grantNotifications(home: Activity) {
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
    }

    @Test
    fun homeSchedulesRemindersOnceAndEachPostsItsTurnsNotificationThatOpensHome() {
        // Exact alarms are allowed before Home starts, so scheduling follows straight after the
        // grant.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        grantNotifications(home())
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // Five alarms, one per reminder text checked below.
        assertEquals(5, alarms.scheduledAlarms.size)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // peekNextScheduledAlarm gives the earliest alarm, so the texts are expected in trigger
        // order.
        for (text in listOf(R.string.day_2, R.string.day_8, R.string.day_14, R.string.day_31, R.string.grt_iptv_premium)) {
            // fireAlarm sends the alarm's pending intent; idle lets the receiver post its
            // notification.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm())
            idle()
            if (text == R.string.day_2) {
                home() // Home again schedules nothing more.
                // One alarm has fired and four remain. Any rescheduling by the second Home would
                // have raised this count.
                assertEquals(4, alarms.scheduledAlarms.size)
            }
            // Every reminder is expected under id 0, so each one replaces the last and this reads
            // the one just posted.
            val notification = notifications.getNotification(0)
            assertEquals(app.getString(text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
            assertEquals(ActivityHome::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        }
    }

    @Test
    fun withoutLeaveForExactAlarmsHomeOpensThatSettingAndSchedulesOnceTheyAreAllowed() {
        // Exact alarms are not allowed here, so the grant leads to the settings request instead of
        // scheduling.
        val home = home()
        grantNotifications(home)
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(home).nextStartedActivity.action)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // The user allows them in that setting and comes back to Home.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // A pause and resume stands in for returning from the setting; the resume is where Home
        // checks again and schedules.
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(home)
        instrumentation.callActivityOnResume(home)
        assertEquals(5, alarms.scheduledAlarms.size)
        val first = alarms.peekNextScheduledAlarm()!!.triggerAtMs
        Thread.sleep(10) // a second scheduling would move the times on
        instrumentation.callActivityOnPause(home)
        instrumentation.callActivityOnResume(home)
        assertEquals(5, alarms.scheduledAlarms.size)
        // Trigger times are computed from the clock, so an unchanged first trigger shows the
        // second resume did not reschedule.
        assertEquals(first, alarms.peekNextScheduledAlarm()!!.triggerAtMs)
    }
}
