/*
 * Keeps the app's purchase state in process-wide companion fields and gives screens an ad-click
 * hook. On creation it resets those fields and connects a billing client. If setup answers OK, it
 * starts two purchase queries, one for subscriptions and one for one-time products. Each answer
 * sets purchased when any purchase in it is in PURCHASED state, then adds one to purchasedLoading,
 * so both answers are in once the counter reads 2. If setup never answers OK, the counter stays at
 * 0. The ad-click methods only count clicks, and the callback form calls onAdComplete at once.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams

open class Application : android.app.Application() {

    // Read as getAppOpenAdManager() and as the property appOpenAdManager: the getter's JVM name
    // is changed so the two don't clash.
    @get:JvmName("appOpenAdManager")
    val appOpenAdManager: AppOpenAdManager = AppOpenAdManager()
    val googleMobileAdsConsentManager: GoogleMobileAdsConsentManager = GoogleMobileAdsConsentManager()
    private var adClickCounter = 0

    companion object {
        /**
         * Lives in the companion, so one value serves every caller in the process. Only
         * queryPurchases, a purchased answer or setPurchased change it.
         */
        private var purchased = false
        private var purchasedLoading = 0

        fun isPurchased(): Boolean {
            return purchased
        }

        /**
         * A query answer that arrives after this call can still set the flag back to true.
         */
        fun setPurchased(v: Boolean) {
            purchased = v
        }

        /**
         * How many of the two purchase queries (subscriptions and one-time products) have answered.
         */
        fun isPurchasedLoading(): Int {
            return purchasedLoading
        }
    }

    interface AdCompletionCallback {
        fun onAdComplete()
    }

    override fun onCreate() {
        super.onCreate()
        // Runs once per process start, so purchase state is refreshed only at launch.
        queryPurchases()
    }

    fun getAppOpenAdManager(): AppOpenAdManager {
        return appOpenAdManager
    }

    /**
     * Asks billing for the subscription and one-time purchases; any purchased one makes the app
     * purchased.
     */
    private fun queryPurchases() {
        // Both fields are reset before connecting, so readers see "not purchased, 0 answers" until
        // the queries report.
        purchased = false
        purchasedLoading = 0
        val billingClient = BillingClient.newBuilder(this)
            .setListener(PurchasesUpdatedListener { billingResult, purchases -> })
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The two queries run independently, and either may answer first. purchased is
                    // settled only when purchasedLoading reaches 2.
                    billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build()
                    ) { _, purchases ->
                        onPurchasesAnswered(purchases)
                    }
                    billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    ) { _, purchases ->
                        onPurchasesAnswered(purchases)
                    }
                }
            }

            // Nothing reconnects here; the fields keep whatever the answers that arrived set.
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * The billing result code is not passed in. Each answer counts, even one with an empty list.
     */
    private fun onPurchasesAnswered(purchases: List<Purchase>) {
        for (purchase in purchases) {
            // Purchases in any other state, such as PENDING, leave the flag as it is.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                purchased = true
            }
        }
        purchasedLoading++
    }

    fun incrementAdClickCounterAndShowAd(activity: Activity) {
        // Only counts the click; with no callback, nothing waits on this call.
        adClickCounter++
    }

    fun incrementAdClickCounterAndShowAd(activity: Activity, callback: AdCompletionCallback) {
        adClickCounter++
        // No ad is ever shown, so whatever waits on one goes on at once.
        callback.onAdComplete()
    }
}
