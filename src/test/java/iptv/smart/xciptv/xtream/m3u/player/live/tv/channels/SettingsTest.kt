/*
 * Drives the settings screen under Robolectric by walking a returning user's path to it: splash,
 * its timer, the purchase screen, Home, then the settings icon. Each step starts the activity that
 * the previous one queued. `start` builds that activity and drains the main looper. `tap` clicks a
 * row and pops the intent it queued, so each row is checked on its own and a null result means the
 * row started nothing. Both tests check the unpaid state, which holds while nothing has set a
 * purchase.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar.ScaleRatingBar
import java.time.Duration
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * `idleFor` moves the main looper's clock forward by the given seconds and runs every task due
     * by then. With the default of 0 it runs only what is already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * The intent goes to the builder as well, so its extras reach the started activity. A null
     * intent or a missing component fails the test at once through `!!`.
     */
    private fun start(intent: Intent?): Activity {
        @Suppress("UNCHECKED_CAST")
        val a = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()
        idle()
        return a
    }

    /** A later run: splash, its timer, the purchase screen's "limited", Home, its settings icon. */
    private fun settings(): Activity {
        // The "onboarding" flag sends the splash down the later-run path rather than into the
        // slides. `apply` updates the in-memory prefs at once, so the splash reads it.
        app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().putBoolean("onboarding", true).apply()
        val splash = start(app.packageManager.getLaunchIntentForPackage(app.packageName))
        // In StartTest nothing starts at 14 s and the purchase screen starts at 15 s, so 15 s of
        // looper time is enough to let the splash timer fire.
        idle(15)
        val purchase = start(shadowOf(splash).nextStartedActivity)
        purchase.findViewById<View>(R.id.limitedBtn).performClick()
        val home = start(shadowOf(purchase).nextStartedActivity)
        // Dropping every queued start leaves the intent from the settings click as the only one
        // `nextStartedActivity` can return.
        shadowOf(app).clearNextStartedActivities() // Home's notification prompt
        home.findViewById<View>(R.id.imageSettings).performClick()
        return start(shadowOf(home).nextStartedActivity)
    }

    private fun tap(settings: Activity, row: Int): Intent? {
        settings.findViewById<View>(row).performClick()
        // `nextStartedActivity` removes the intent it returns, so each tap reads only what that
        // tap started.
        return shadowOf(settings).nextStartedActivity
    }

    @Test
    fun rowsOpenPagesShareCopySupportAndBuyProWhileUnpaid() {
        val settings = settings()
        assertEquals(View.GONE, settings.findViewById<View>(R.id.Manage).visibility)
        assertEquals(app.getString(R.string.buy_pro), settings.findViewById<TextView>(R.id.textBuyPro).text.toString())

        val privacy = tap(settings, R.id.LayoutPrivacyPolicy)!!
        assertEquals(WebViewActivity::class.java.name, privacy.component!!.className)
        assertEquals("https://policies.example/privacy-policy", privacy.getStringExtra("url"))
        assertEquals("https://policies.example/terms-conditions", tap(settings, R.id.TermsConditions)!!.getStringExtra("url"))
        val share = tap(settings, R.id.ShareLinearLayout)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=${app.packageName}"))

        // Support starts no activity. It copies the support address to the clipboard and toasts
        // the same text.
        assertNull(tap(settings, R.id.Support))
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("support@app.example", clip.getItemAt(0).text.toString())
        assertEquals("support@app.example", ShadowToast.getTextOfLatestToast())

        assertEquals(PurchaseActivity::class.java.name, tap(settings, R.id.LayoutPurchase)!!.component!!.className)

        settings.findViewById<View>(R.id.imageBack).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun rateDialogOpensTheStoreAtFourStarsOnly() {
        val settings = settings()
        for (stars in listOf(3, 4)) {
            // The rate row opens a dialog, not an activity, so its tap queues no intent.
            assertNull(tap(settings, R.id.RateUs))
            val dialog = rateUs(stars)
            assertEquals(stars.toFloat(), dialog.findViewById<ScaleRatingBar>(R.id.scaleRatingBar).rating)
            assertFalse(dialog.isShowing)
        }
        val market = shadowOf(settings).nextStartedActivity
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), market.data)
        assertNull(shadowOf(settings).nextStartedActivity)
    }
}
