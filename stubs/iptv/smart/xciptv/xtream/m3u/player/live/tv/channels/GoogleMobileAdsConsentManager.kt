// Stand-in for the consent layer behind Application (the consent SDK isn't here): no consent form
// is ever available, and init calls back at once.
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import com.google.android.ump.ConsentInformation

class GoogleMobileAdsConsentManager {
    val consentInformation: ConsentInformation = object : ConsentInformation {
        override fun isConsentFormAvailable(): Boolean = false

        override fun reset() {
        }
    }

    fun init(activity: Activity, onConsentGatheringComplete: () -> Unit) {
        onConsentGatheringComplete()
    }
}
