/*
 * Builds a settings screen whose tappable rows open web pages, share a store link, rate the app,
 * copy a support address, manage purchases and reset ad consent. onCreate must run first: it
 * inflates the binding, looks up each row and attaches its click listener. Most rows fade to 0.2
 * alpha on tap and animate back to full opacity. The rating dialog from showDialog records a
 * "RateUsBoolean" flag in the "myPrefs" preferences and can hand off to launchMarket.
 * Application.isPurchased() decides both the purchase row's label and where that row leads.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding.ActivitySettingsBinding
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.ratingbar.ScaleRatingBar

class ActivitySettings : AppCompatActivity() {
    /**
     * These view fields are lateinit and only assigned in onCreate, so reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var RateUs: LinearLayout
    private lateinit var PrivacyPolicy: LinearLayout
    private lateinit var Support: LinearLayout
    private lateinit var ShareLinearLayout: LinearLayout
    private lateinit var TermsConditions: LinearLayout
    private lateinit var LayoutPurchase: LinearLayout
    private lateinit var manageData: LinearLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var imageBack: ImageView
    private lateinit var binding: ActivitySettingsBinding
    /**
     * Replaced by a new Dialog on every showDialog call; the dialog's button listeners read this
     * field when tapped.
     */
    private lateinit var DialogRateUs : Dialog

    /**
     * Uses the market scheme with this app's own package name; if no installed app handles it, the
     * exception is caught and the tap has no visible effect.
     */
    private fun launchMarket() {
        val uri = Uri.parse("market://details?id=$packageName")
        val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
        try {
            startActivity(myAppLinkToMarket)
        } catch (e: ActivityNotFoundException) {
        }
    }

    /**
     * Puts the address on the primary clipboard under the label "email" and echoes the same text
     * in a short toast as confirmation.
     */
    fun copyEmailToClipboard(context: Context) {
        val clipboard = context.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("email", "support@app.example")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(context, "support@app.example", Toast.LENGTH_SHORT).show()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1️⃣ Enable edge-to-edge mode
        enableEdgeToEdge()


        // Requests sticky immersive mode with the navigation bar hidden, so the bar only reappears
        // briefly after a swipe from the edge.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        // 2️⃣ Inflate binding
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)


        // 3️⃣ Apply window insets
        applyEdgeToEdgeInsets(R.id.root_container)

        // Each id must exist in the inflated settings layout, because these fields are non-null
        // views used by the listeners below.
        imageBack = findViewById(R.id.imageBack)
        ShareLinearLayout = findViewById(R.id.ShareLinearLayout)
        PrivacyPolicy = findViewById(R.id.LayoutPrivacyPolicy)
        Support  = findViewById(R.id.Support)
        RateUs  = findViewById(R.id.RateUs)
        TermsConditions = findViewById(R.id.TermsConditions)
        LayoutPurchase = findViewById(R.id.LayoutPurchase)
        manageData = findViewById(R.id.Manage)
        progressBar = findViewById(R.id.progressBar)

        // After the alpha drops to 0.2, the animation waits 200 ms and then restores it over 200
        // ms, but finish() is called right away in the same tap.
        imageBack.setOnClickListener {
            imageBack.alpha = 0.2f
            imageBack.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1.0f)
                startDelay = 200
            }.start()

            finish()
        }

        // WebViewActivity receives the page address under the "url" extra; the terms row below
        // uses the same key.
        PrivacyPolicy.setOnClickListener {
            PrivacyPolicy.alpha = 0.2f
            PrivacyPolicy.animate().apply {
                interpolator = LinearInterpolator()
                duration = 100
                alpha(1.0f)
                startDelay = 100
            }.start()
            Log.v("web", "view")
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://policies.example/privacy-policy")
            startActivity(intent)
        }


        // Sends a plain-text share intent without a chooser; the store link is built from
        // packageName, so it always points at this app's own listing.
        ShareLinearLayout.setOnClickListener {
            ShareLinearLayout.alpha = 0.2f
            ShareLinearLayout.animate().apply {
                duration = 100
                alpha(1.0f)
                startDelay = 100
            }.start()
            val appPackageName = packageName
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Check out the App at: https://play.google.com/store/apps/details?id=$appPackageName"
                )
                type = "text/plain"
            }
            this.startActivity(sendIntent)
        }

        // The rating row does no work itself; showDialog handles the rating and what happens after
        // it.
        RateUs.setOnClickListener {
            RateUs.alpha = 0.2f
            RateUs.animate().apply {
                interpolator = LinearInterpolator()
                duration = 100
                alpha(1.0f)
                startDelay = 100
            }.start()
            showDialog(this)
        }

        Support.setOnClickListener {
            Support.alpha = 0.2f
            Support.animate().apply {
                interpolator = LinearInterpolator()
                duration = 100
                alpha(1.0f)
                startDelay = 100
            }.start()
            copyEmailToClipboard(this)
        }

        LayoutPurchase.setOnClickListener {
            LayoutPurchase.alpha = 0.2f
            LayoutPurchase.animate().apply {
                interpolator = LinearInterpolator()
                duration = 100
                alpha(1.0f)
                startDelay = 100
            }.start()
            // An unpurchased user gets "PurchaseReclama" set to true in "myPrefs" before
            // PurchaseActivity opens. A purchased user is sent to the Play subscriptions page
            // instead.
            if (!Application.isPurchased()) {
                val sharedPreferences = getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
                sharedPreferences.edit().putBoolean("PurchaseReclama", true).apply()
                val intent = Intent(this, PurchaseActivity::class.java)
                startActivity(intent)
            } else {
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions/")
                )
                startActivity(browserIntent)
            }
        }

        // Enable manage privacy options button if the consent form is available.
        // Otherwise, disable the button.
        if ((application as Application).googleMobileAdsConsentManager.consentInformation.isConsentFormAvailable) {
            manageData.visibility = View.VISIBLE
        } else {
            manageData.visibility = View.GONE
        }

        // Display the privacy options form when users tap on the privacy options button.
        manageData.setOnClickListener {
            manageData.alpha = 0.2f
            manageData.animate().apply {
                interpolator = LinearInterpolator()
                duration = 100
                alpha(1.0f)
                startDelay = 100
            }.start()

            // The bar stays visible until init's callback runs. reset() clears the stored consent
            // state first, so init starts from no recorded consent.
            progressBar.visibility = View.VISIBLE
            (application as Application).googleMobileAdsConsentManager.consentInformation.reset()

            (application as Application).googleMobileAdsConsentManager.init(this) {
                progressBar.visibility = View.GONE
            }
        }


        // Read only once in onCreate, so a purchase made while this screen stays open does not
        // change the label until the activity is created again.
        if (!Application.isPurchased()) {
            binding.textBuyPro.text = getString(R.string.buy_pro)
        } else {
            binding.textBuyPro.text = getString(R.string.cancel_subscription)
        }

        // Same flow as the privacy row, but with the terms page address in the "url" extra.
        TermsConditions.setOnClickListener {
            TermsConditions.alpha = 0.2f
            TermsConditions.animate().apply {
                interpolator = LinearInterpolator()
                duration = 100
                alpha(1.0f)
                startDelay = 100
            }.start()
            Log.v("web", "view")
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://policies.example/terms-conditions")
            startActivity(intent)
        }
    }







    /**
     * Builds a fresh dialog on each call. It is untitled and cancelable, so back or an outside tap
     * also closes it without writing any preference.
     */
    fun showDialog(context: Context) {
        DialogRateUs = Dialog(context)
        DialogRateUs.requestWindowFeature(Window.FEATURE_NO_TITLE)

         // The window may be null at this point, hence the safe calls; the same immersive flags as
         // the activity are applied to the dialog's window.
         DialogRateUs.window?.decorView?.systemUiVisibility =
             View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        DialogRateUs.setCancelable(true)
        DialogRateUs.setContentView(R.layout.dialog_rate_us)

        val Submit = DialogRateUs.findViewById<LinearLayout>(R.id.Submit)
        val cancelRate = DialogRateUs.findViewById<ImageView>(R.id.imageCloseRate)
        val scaleRatingBar = DialogRateUs.findViewById<ScaleRatingBar>(R.id.scaleRatingBar)
        // A transparent window background lets only the dialog layout's own shape show around its
        // content.
        DialogRateUs.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Uses the same "myPrefs" file as the purchase row, read through the context passed in.
        val sharedPreferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)

        Submit.setOnClickListener {
            Submit.alpha = 0.2f
            Submit.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1.0f)
                startDelay = 200
            }.start()
            // Both branches store RateUsBoolean = true, so any submission counts as rated. A
            // rating of 4.5 passes the 4.0 check and opens the store listing before dismissing; a
            // rating of 3.5 only dismisses.
            val rate = scaleRatingBar.rating
            if (rate >= 4.0f) {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()
                launchMarket()
                DialogRateUs.dismiss()
            } else {
                sharedPreferences.edit().putBoolean("RateUsBoolean", true).apply()
                DialogRateUs.dismiss()
            }
        }
        // The close button only dismisses the dialog and leaves RateUsBoolean unchanged.
        cancelRate.setOnClickListener {
            cancelRate.alpha = 0.2f
            cancelRate.animate().apply {
                interpolator = LinearInterpolator()
                duration = 200
                alpha(1.0f)
                startDelay = 200
            }.start()
            DialogRateUs.dismiss()
        }

        DialogRateUs.show()
    }

}
