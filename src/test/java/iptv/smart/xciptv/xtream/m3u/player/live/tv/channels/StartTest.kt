/*
 * Tests what happens from the launcher intent onward. A first run with cleared prefs goes from the
 * splash to onboarding slides, a rate dialog and the purchase screen. A later run waits out the
 * splash timer before the purchase screen. A paid run goes straight to Home. `start` builds an
 * activity from an intent and drains the looper, and `next` pops the intent an activity queued.
 * The prefs file holds the "onboarding" and "RateUsBoolean" flags the app writes.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar.ScaleRatingBar
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Starts [intent]'s activity as the system would and runs the looper. */
    private fun start(intent: Intent?): ActivityController<Activity> {
        @Suppress("UNCHECKED_CAST")
        val c = Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup()
        idle()
        return c
    }

    /**
     * The package's launch intent names the launcher activity, which is the splash.
     */
    private fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName))

    private fun next(a: Activity) = shadowOf(a).nextStartedActivity

    /**
     * Collects the text of every TextView depth-first. A group holding a title and an info
     * TextView yields both strings, and other views yield nothing.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    /** A first run (fresh prefs) up to the rate dialog on the last slide. */
    private fun toRateDialog(): ActivityController<Activity> {
        // Clearing prefs with `commit` makes the splash take the first-run path, which starts
        // onboarding without a timer.
        prefs.edit().clear().commit()
        val c = start(next(launch().get()))
        // The first two Continue clicks move through the slides, and the third opens the rate
        // dialog.
        repeat(3) { c.get().findViewById<View>(R.id.continueBtn).performClick() }
        return c
    }

    /** Gives [stars] in the rate dialog by touching its bar and taps Submit, where a finger lands. */
    private fun rate(stars: Int) {
        // The dialog is closed once Submit is tapped. The idle after that runs whatever the submit
        // posted.
        val dialog = rateUs(stars)
        assertEquals(stars.toFloat(), dialog.findViewById<ScaleRatingBar>(R.id.scaleRatingBar).rating)
        assertFalse(dialog.isShowing)
        idle()
    }

    @Test
    fun firstRunShowsSlidesThenRateDialogWhoseCloseOpensPurchase() {
        val onboarding = start(next(launch().get())).get() as OnboardingActivity
        val pager = onboarding.viewpager
        assertTrue(texts(pager).containsAll(listOf(app.getString(R.string.tv_channels), app.getString(R.string.first_info))))
        onboarding.findViewById<View>(R.id.continueBtn).performClick()
        onboarding.findViewById<View>(R.id.continueBtn).performClick()
        idle(1)
        assertEquals(2, pager.currentItem)
        assertTrue(texts(pager).containsAll(listOf(app.getString(R.string.third_title), app.getString(R.string.third_info))))
        // No dialog exists before the third Continue click.
        assertNull(ShadowDialog.getLatestDialog())

        onboarding.findViewById<View>(R.id.continueBtn).performClick()
        // Closing the rate dialog with its X leads to the purchase screen and sets the
        // "onboarding" flag.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.imageCloseRate).performClick()
        idle()
        assertEquals(PurchaseActivity::class.java.name, next(onboarding).component!!.className)
        assertTrue(prefs.getBoolean("onboarding", false))
        // The next launch skips onboarding.
        assertNull(next(launch().get()))
    }

    @Test
    fun rateDialogOpensTheStoreAtFourStarsElseJustGoesOn() {
        // Four stars: the store page; back from it, the purchase screen.
        var c = toRateDialog()
        rate(4)
        val market = next(c.get())
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals(Uri.parse("market://details?id=${app.packageName}"), market.data)
        // At four stars only the store intent is queued. Pausing and then resuming, as coming back
        // from the store does, queues the purchase screen.
        assertNull(next(c.get()))
        c.pause().resume()
        assertEquals(PurchaseActivity::class.java.name, next(c.get()).component!!.className)
        assertTrue(prefs.getBoolean("RateUsBoolean", false))

        // Three stars: no store, straight on.
        c = toRateDialog()
        rate(3)
        assertEquals(PurchaseActivity::class.java.name, next(c.get()).component!!.className)

        // Four stars on a phone without a store: on, not stuck.
        shadowOf(app).checkActivities(true)
        c = toRateDialog()
        rate(4)
        assertEquals(PurchaseActivity::class.java.name, next(c.get()).component!!.className)
    }

    @Test
    fun laterRunWaitsTheSplashTimerThenOpensPurchase() {
        prefs.edit().putBoolean("onboarding", true).apply()
        val splash = launch().get()
        // Nothing has started at 14 s and the purchase screen has started at 15 s, so the splash
        // delay falls between the two.
        idle(14)
        assertNull(next(splash))
        idle(1)
        assertEquals(PurchaseActivity::class.java.name, next(splash).component!!.className)

        // Left before the countdown ends: nothing opens later.
        val left = launch()
        idle(5)
        // Destroying the splash at 5 s cancels its countdown, so 15 s more starts nothing.
        left.pause().stop().destroy()
        idle(15)
        assertNull(next(left.get()))
    }

    @Test
    fun purchaseScreenStaysUnpaidAndLimitedOpensHome() {
        prefs.edit().putBoolean("onboarding", true).apply()
        val splash = launch().get()
        idle(15)
        val purchase = start(next(splash)).get() as PurchaseActivity
        val trialText = purchase.findViewById<TextView>(R.id.textButton)
        // The billing stand-in's catalogue (stubs/.../billingclient/api/catalogue.txt) prices both products.
        assertEquals("$3.99", purchase.findViewById<TextView>(R.id.month_price).text.toString())
        assertEquals("$29.99", purchase.findViewById<TextView>(R.id.year_price).text.toString())
        // Reading once here discards any product id already recorded, so each later read reflects
        // one button.
        BillingClient.takeLastFlowProductId()

        // Each buy button reaches the billing flow, which the stand-in ends cancelled: still unpaid.
        purchase.findViewById<View>(R.id.start_trial).performClick()
        idle()
        assertEquals("spl.weekly", BillingClient.takeLastFlowProductId())
        // Choosing the year option changes the labels to the subscribe text and the one-time
        // payment text, and the buy button then starts spl.lifetime.
        purchase.findViewById<View>(R.id.year).performClick()
        assertEquals(app.getString(R.string.val_subscribe), trialText.text.toString())
        assertEquals(app.getString(R.string.one_time_payment), purchase.findViewById<TextView>(R.id.textButTonTrial).text.toString())
        purchase.findViewById<View>(R.id.start_trial).performClick()
        idle()
        assertEquals("spl.lifetime", BillingClient.takeLastFlowProductId())
        // The flow ends cancelled, so the app stays unpaid, nothing starts and the screen stays
        // open.
        assertFalse(Application.isPurchased())
        assertNull(next(purchase))
        assertFalse(purchase.isFinishing)
        purchase.findViewById<View>(R.id.month).performClick()
        assertEquals(app.getString(R.string.start_3_day_free_trial), trialText.text.toString())

        purchase.findViewById<View>(R.id.privacy).performClick()
        // The privacy link starts the web view activity, which loads the privacy page. The terms
        // link puts its page in the "url" extra.
        val privacy = start(next(purchase)).get()
        assertEquals("https://app-policies.example/Privacy-Policy", shadowOf(privacy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        purchase.findViewById<View>(R.id.terms_use).performClick()
        assertEquals("https://app-policies.example/Terms-Conditions", next(purchase).getStringExtra("url"))

        // Limited opens Home and finishes the purchase screen.
        purchase.findViewById<View>(R.id.limitedBtn).performClick()
        assertEquals(ActivityHome::class.java.name, next(purchase).component!!.className)
        assertTrue(purchase.isFinishing)
    }

    @Test
    fun paidSplashGoesStraightHome() {
        prefs.edit().putBoolean("onboarding", true).apply()
        // When a purchase is set, the splash goes to Home within a second, without the 15 s
        // countdown.
        Application.setPurchased(true)
        val splash = launch().get()
        idle(1)
        assertEquals(ActivityHome::class.java.name, next(splash).component!!.className)
    }
}
