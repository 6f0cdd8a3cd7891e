// Stand-in for the app-open ad layer behind Application (the ads SDK isn't here): loadAd loads
// nothing and no ad is ever available.
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity

class AppOpenAdManager {
    val isAdAvailable: Boolean = false

    fun loadAd(activity: Activity) {
    }
}
