package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application.Companion.isPurchased
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application.Companion.isPurchasedLoading
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome

/**
 * Sends first-run users to onboarding. Otherwise it waits up to COUNTER_TIME seconds for the
 * purchase state and the app-open ad before moving on.
 */
class SplashActivity : AppCompatActivity() {

    // Maximum time in seconds to wait before leaving the splash screen.
    private val COUNTER_TIME: Long = 15

    // Here you'll see the remaining time of the counter (variable used only to see how much time is remaining).
    private var secondsRemaining: Long = 0

    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        setContentView(R.layout.activity_splash)
        applyEdgeToEdgeInsets(R.id.root_container)
        if (!isPurchased()){
            ( getApplication() as Application).getAppOpenAdManager().loadAd(this)}
        val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)
        val Onboarding = sharedPreferences.getBoolean("onboarding", false)

        if (Onboarding) {
            // The "onboarding" flag is written by OnboardingActivity when its rating dialog is
            // dismissed.
            createTimer(COUNTER_TIME)
        } else {
            val intent=Intent(this@SplashActivity, OnboardingActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Create the countdown timer, which counts down to zero and then starts the next screen,
     * leaving earlier once the purchase state is known and either the app is purchased or
     * the app open Ad is available.
     *
     * @param seconds The number of seconds in the countdown
     */
    private fun createTimer(seconds: Long) {
        countDownTimer = object :
            CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding 1 rounds the display up: 14,300 ms left shows as 15 seconds.
                secondsRemaining = millisUntilFinished / 1000 + 1
                // The early exit is checked only once isPurchasedLoading() exceeds 1; until then
                // the timer keeps running toward onFinish.
                if (isPurchasedLoading() > 1) {
                    if (isPurchased() == false) {
                        if ((application as Application).getAppOpenAdManager().isAdAvailable) {
                            // Cancelling first stops onFinish from starting a second navigation.
                            cancel()
                            startMainActivity()
                        }
                    } else {
                        cancel()
                        startMainActivity()
                    }
                }

            }

            override fun onFinish() {
                secondsRemaining = 0

                startMainActivity()

            }
        }
            .start()
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    /**
     * Starts PurchaseActivity when the app is not purchased, otherwise ActivityHome, and finishes
     * SplashActivity.
     */
    fun startMainActivity() {

        val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)
        // Written on every exit from the splash screen, before the destination is chosen.
        sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
        if (isPurchased() == false) {
            val intent=Intent(this@SplashActivity, PurchaseActivity::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            val intent=Intent(this@SplashActivity, ActivityHome::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
    }
}
