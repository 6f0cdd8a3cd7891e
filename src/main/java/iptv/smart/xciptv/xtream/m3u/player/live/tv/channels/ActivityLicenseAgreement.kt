/*
 * Shows a license agreement screen whose switch controls whether the Accept button can be used.
 * The switch's position is saved under LicenseAgreementAccept in the myPrefs preferences and
 * restored the next time the screen opens. Tapping Accept stores a separate LicenseAgreement flag
 * and closes the screen. Tapping the close icon just closes it.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity

class ActivityLicenseAgreement : AppCompatActivity() {
    private lateinit var BtnAccept: LinearLayout
    private lateinit var SwitchWidget: Switch
    private lateinit var imageClose: ImageView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        //Hide Navigation
        val decorView = window.decorView
        // The sticky immersive flag hides the navigation bar; an edge swipe shows it briefly, then
        // it hides again on its own.
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
        setContentView(R.layout.activity_license_agreement)

        applyEdgeToEdgeInsets(R.id.root_container)


        imageClose = findViewById(R.id.imageCloseLicense)
        SwitchWidget = findViewById(R.id.SwitchWidget)
        BtnAccept = findViewById(R.id.BtnAccept)

       val prefs= getSharedPreferences("myPrefs", MODE_PRIVATE)
        // Defaults to true, so on a first visit the switch starts on and Accept is usable; only an
        // earlier switch-off stores false.
        val isAccepted = prefs.getBoolean("LicenseAgreementAccept", true)
        // The switch saves its own state on every change and gates Accept: off gives alpha 0.6
        // with clicks ignored, on restores alpha 1 and clicks.
        SwitchWidget.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                prefs.edit().putBoolean("LicenseAgreementAccept", true).apply()
                BtnAccept.isClickable=true
                BtnAccept.alpha=1f
            } else {
                prefs.edit().putBoolean("LicenseAgreementAccept", false).apply()
                BtnAccept.isClickable=false
                BtnAccept.alpha=0.6f
            }
        }



        // Closing this way leaves LicenseAgreement untouched.
        imageClose.setOnClickListener {
            imageClose.alpha = 0.2f
            val animate = imageClose.animate()
            animate.interpolator = LinearInterpolator()
            animate.duration = 200
            animate.alpha(1f)
            animate.startDelay = 200
            animate.start()
            finish()

        }

        BtnAccept.setOnClickListener {
            BtnAccept.alpha = 0.2f
            val animate2 = BtnAccept.animate()
            animate2.interpolator = LinearInterpolator()
            animate2.duration = 200
            animate2.alpha(1f)
            animate2.startDelay = 200
            animate2.start()
            finish()
            // Only this path writes LicenseAgreement, and nothing here sets it back to false.
            prefs.edit().putBoolean("LicenseAgreement", true).apply()

        }
        // Set after the listeners (setOnClickListener makes Accept clickable again), so a stored
        // false also dims and locks Accept.
        SwitchWidget.isChecked=isAccepted


    }


}
