/*
 * Runs the onboarding pager, ends it with a rate-us dialog, and then sends the user to the home or
 * purchase screen. The continue button moves currentPosition through the ViewPager up to position
 * 2, where showDialog builds the dialog. Any dismissal of the dialog writes the onboarding flags
 * to "myPrefs" and navigates at once, unless the store was opened. A rating of 4 or more makes
 * launchMarket open the store and set openMarket, and onResume then writes the same flags and
 * navigates when the user returns. Both navigation paths clear the task.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.Application.Companion.isPurchased
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding.ActivityOnboardingBinding
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar.ScaleRatingBar
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome

class OnboardingActivity : AppCompatActivity() {
    private lateinit var binding: ActivityOnboardingBinding
    lateinit var viewpager: ViewPager
    /**
     * Holds the dialog built by the latest showDialog call, and its click listeners reach it
     * through this field.
     */
    private var DialogRateUs: Dialog? = null
    /**
     * Only launchMarket sets this, after the store activity has started. The dismiss listener and
     * onResume read it to decide which of them navigates.
     */
    private var openMarket = false
    /**
     * Index of the shown page, kept in step by onPageSelected. The continue button reads it to
     * choose between advancing and showing the dialog.
     */
    var currentPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // FLAG_LAYOUT_NO_LIMITS lets the window extend beyond the screen bounds, so content is
        // laid out under the system bars.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyEdgeToEdgeInsets(R.id.root_container, false, false, false, true)
        val continueLayout = binding.continueLayout
        // Lifts the continue area above the navigation bar, because the window is drawn under it.
        setBottomMarginToNavigationBarHeight(continueLayout)
        viewpager = binding.viewPagerMain
        // Only onPageSelected changes state; the other two callbacks only print.
        viewpager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                arg0: Int,
                arg1: Float,
                arg2: Int,
            ) {
                println("Fdsfdf arg0 $arg0 arg1 $arg1 arg2 $arg2")
            }

            override fun onPageSelected(arg0: Int) {
                println("Doedfef $arg0")
                // Keeps currentPosition correct when the user swipes instead of pressing continue.
                currentPosition = arg0
            }

            override fun onPageScrollStateChanged(arg0: Int) {
                println("FFkffjfj arg0 $arg0")
            }
        })

        val adapter = ImageSliderAdapter(this)
        viewpager.setAdapter(adapter)
        // Advance through the slides; the last one opens the rating dialog
        binding.continueBtn.setOnClickListener {
            // Position 2 triggers the dialog. For example, starting at 0, two presses reach page 2
            // and a third press opens the dialog.
            if (currentPosition != 2) {
                currentPosition = currentPosition + 1
                // Passing true animates the scroll, and onPageSelected then stores the same index
                // again.
                viewpager.setCurrentItem(currentPosition, true)
            } else {
                showDialog(this@OnboardingActivity)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Returning from the store after a good rating: finish onboarding
        if (openMarket) {
            val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)
            sharedPreferences.edit().putBoolean("onboarding", true).apply()
            sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
            sharedPreferences.edit().putBoolean("DobaviPlailist", true).apply()
            // Purchased users go to ActivityHome and everyone else goes to PurchaseActivity, the
            // same choice the dismiss listener makes.
            if (isPurchased()) {
                val intent = Intent(this, ActivityHome::class.java)
                // CLEAR_TASK together with NEW_TASK empties the current task, so this activity is
                // removed from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            } else {
                val intent = Intent(this, PurchaseActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
    }

    private fun getNavigationBarHeight(): Int {
        val resources = resources
        // Looks up the platform dimen by name. getIdentifier returns 0 when it is absent, and the
        // height is then 0.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    fun setBottomMarginToNavigationBarHeight(view: View) {
        // The margin changes only when the platform config reports a navigation bar; otherwise the
        // layout's margin is kept.
        if (navigationBarExists()) {
            val navigationBarHeight = getNavigationBarHeight()
            // The cast requires the view's parent to supply margin-capable layout params.
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin = navigationBarHeight
            // Reassigning layoutParams requests a new layout so that the margin takes effect.
            view.layoutParams = layoutParams
        }
    }

    private fun navigationBarExists(): Boolean {
        val resources = resources
        // A missing config resource counts as no navigation bar.
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return id > 0 && resources.getBoolean(id)
    }

    fun showDialog(context: Context) {

        DialogRateUs = Dialog(context)
        DialogRateUs!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = DialogRateUs!!.window
        if (window != null) {
            // Hides the navigation bar while the dialog shows; with immersive sticky, a swipe
            // reveals it only briefly.
            DialogRateUs!!.window!!.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        // Back and outside taps also dismiss the dialog, which runs the dismiss listener and so
        // still ends onboarding.
        DialogRateUs!!.setCancelable(true)
        DialogRateUs!!.setContentView(R.layout.dialog_rate_us)
        val ok = DialogRateUs!!.findViewById<LinearLayout>(R.id.Submit)
        val cancel = DialogRateUs!!.findViewById<ImageView>(R.id.imageCloseRate)
        val scaleRatingBar = DialogRateUs!!.findViewById<ScaleRatingBar>(R.id.scaleRatingBar)
        if (DialogRateUs!!.getWindow() != null) {
            // Removes the default window background behind the dialog layout.
            DialogRateUs!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val sharedPreferences = getSharedPreferences("myPrefs", MODE_PRIVATE)
        // Submit, close and cancel all end here, so the onboarding flags are written whichever way
        // the dialog closes.
        DialogRateUs?.setOnDismissListener {
            sharedPreferences.edit().putBoolean("onboarding", true).apply()
            sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
            sharedPreferences.edit().putBoolean("DobaviPlailist", true).apply()
            // When openMarket is true the store is in front, so navigation waits for onResume.
            if (!openMarket) {
                if (isPurchased()) {
                    val intent = Intent(this@OnboardingActivity, ActivityHome::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } else {
                    val intent = Intent(this@OnboardingActivity, PurchaseActivity::class.java)
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
        }
        ok.setOnClickListener {
            // Gives press feedback by fading from 0.2 back to full alpha over 200 ms after a 200
            // ms delay; the dismiss does not wait for it.
            ok.setAlpha(0.2f)
            val animate = ok.animate()
            animate.setInterpolator(LinearInterpolator())
            animate.setDuration(200)
            animate.alpha(1.0f)
            animate.setStartDelay(200)
            animate.start()
            // For example, a rating of 4.5 opens the store, while 3.5 only records RateUsBoolean
            // and dismisses, which leads straight to navigation.
            if (scaleRatingBar.getRating() >= 4) {

                // openMarket must be set before dismiss() so the dismiss listener leaves navigation to
                // onResume; launchMarket() sets it once the store page has opened.
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()
                launchMarket()
                DialogRateUs!!.dismiss()
            } else {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()
                DialogRateUs!!.dismiss()
            }
        }
        cancel.setOnClickListener {
            // Uses the same press-feedback fade as the submit button before dismissing.
            cancel.setAlpha(0.2f)
            val animate = cancel.animate()
            animate.setInterpolator(LinearInterpolator())
            animate.setDuration(200)
            animate.alpha(1.0f)
            animate.setStartDelay(200)
            animate.start()
            DialogRateUs!!.dismiss()
        }
        DialogRateUs!!.show()
    }

    private fun launchMarket() {
        val appId = this.packageName
        // The market scheme URI targets this package's store listing.
        val uri = Uri.parse("market://details?id=$appId")
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        // If no app handles the URI, the exception is swallowed and openMarket stays false, so the
        // dismiss listener navigates instead.
        try {
            startActivity(goToMarket)
            openMarket = true
        } catch (e: ActivityNotFoundException) {
        }
    }
}
