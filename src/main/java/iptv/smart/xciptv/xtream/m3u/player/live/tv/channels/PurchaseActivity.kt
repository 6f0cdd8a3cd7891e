/*
 * Shows a purchase screen that connects to Google Play Billing, loads one subscription and one
 * one-time product, shows their prices, and lets the user pick one and buy it. onCreate builds the
 * view, sets up the buttons and calls billingSetup. Once the connection succeeds, the two product
 * queries fill purchaseList and purchaseListLifetime and set the price labels on the UI thread.
 * The month and year tiles choose which ProductDetails goes into productDetails, and makePurchase
 * buys that product. Finished purchases reach purchasesUpdatedListener, then completePurchase,
 * which acknowledges the purchase, marks the app as purchased and leaves the screen.
 */
package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.google.common.collect.ImmutableList
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.databinding.ActivityPurchaseBinding
import iptv.smart.xciptv.xtream.m3u.player.live.tv.channels.smarters.ActivityHome

public class PurchaseActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPurchaseBinding
    /**
     * Holds the Purchase most recently given to completePurchase; being lateinit, reading it
     * before any purchase has arrived throws UninitializedPropertyAccessException.
     */
    private lateinit var purchase: Purchase
    private lateinit var billingClient: BillingClient
    /**
     * The product makePurchase will buy; it stays null until the subscription query returns or a
     * tile is tapped after its list has loaded, and while null makePurchase does nothing.
     */
    private var productDetails: ProductDetails? = null
    /**
     * Subscription results from retrieveProductsSubs; only index 0 is read, by the month tile and
     * the price label.
     */
    private lateinit var purchaseList: ArrayList<ProductDetails>
    /**
     * One-time product results from retrieveProductsInapp; only index 0 is read, by the year tile
     * and the year price label.
     */
    private lateinit var purchaseListLifetime: ArrayList<ProductDetails>

    /**
     * Receives the results of launchBillingFlow: with OK and a non-null list each purchase goes to
     * completePurchase, while a cancel or any other code is only logged and the screen stays open.
     */
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (purchase in purchases) {
                    completePurchase(purchase)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {

                Log.i("TAG", "onPurchasesUpdated: Purchase Canceled")
            } else {
                Log.i("TAG", "onPurchasesUpdated: Error")
            }
        }

    /**
     * Creates the client with the purchase listener and pending one-time purchases enabled, then
     * connects asynchronously; product queries must wait for onBillingSetupFinished because they
     * need a connected client.
     */
    private fun billingSetup() {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    Log.i("TAG", "OnBillingSetupFinish connected")

                    // Both queries are started before the purchased check, so they run even when
                    // the branch below sends the user home.
                    retrieveProductsSubs()
                    retrieveProductsInapp()
                    // A user already marked as purchased is sent to ActivityHome with the task
                    // cleared, so Back cannot return to this screen.
                    if (Application.isPurchased()) {
                        val intentNoConnect =
                            Intent(this@PurchaseActivity, ActivityHome::class.java)
                        intentNoConnect.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(intentNoConnect)
                        finish()
                    }
                } else {
                    Log.i("TAG", "OnBillingSetupFinish failed")
                }
            }

            // The loss is logged and nothing here starts a new connection.
            override fun onBillingServiceDisconnected() {
                Log.i("TAG", "OnBillingSetupFinish connection lost")
            }
        })
    }

    /**
     * Only the PURCHASED state proceeds; a PENDING or unknown purchase is stored but changes
     * nothing, so the screen stays as it was. The acknowledgement is requested first, and the
     * state and activity changes are posted with runOnUiThread.
     */
    private fun completePurchase(item: Purchase) {
        purchase = item
        if (item.purchaseState == Purchase.PurchaseState.PURCHASED) {
            confirmDelivery(purchase)
            runOnUiThread {
                Application.setPurchased(true)
                // Tells a caller that started this activity for a result that the purchase went
                // through.
                setResult(RESULT_OK)
                val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
                // Only this activity in the task: open home instead of leaving an empty task
                if (am.getAppTasks()[0].getTaskInfo().numActivities == 1) {
                    val i = Intent(this@PurchaseActivity, ActivityHome::class.java)
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(i)
                    finish()
                } else finish()
            }

        }


    }

    /**
     * Reads the platform's navigation_bar_height dimension in pixels; returns 0 when the resource
     * id is not found.
     */
    private fun getNavigationBarHeight(): Int {
        var navigationBarHeight = 0
        val resourceId: Int = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return navigationBarHeight
    }

    /**
     * True only when the platform resource config_showNavigationBar exists and is set to true.
     */
    private fun navigationBarExists(): Boolean {
        val resourceId: Int =
            resources.getIdentifier("config_showNavigationBar", "bool", "android")
        return resourceId > 0 && resources
            .getBoolean(resourceId)
    }


    /**
     * Acknowledges a purchase by its token, and only if it is not yet acknowledged, so the same
     * purchase delivered again sends no second request.
     */
    fun confirmDelivery(purchase: Purchase) {
        if (!purchase.isAcknowledged) {
            val acknowledgePurchaseParams: AcknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams,
            ) { billingResult ->
                val responseCode = billingResult.responseCode
            }
        }
    }

    /**
     * Builds the billing flow from whichever product is selected in productDetails and launches it
     * on this activity.
     */
    fun makePurchase() {

        if (productDetails != null) {
            var flowParams: BillingFlowParams
            if (productDetails?.productType == BillingClient.ProductType.SUBS) {
                // A subscription needs an offer token, and the token of the first offer in
                // subscriptionOfferDetails is used.
                flowParams =
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails!!)
                                    .setOfferToken(productDetails!!.subscriptionOfferDetails?.get(0)?.offerToken!!)
                                    .build(),
                            ),
                        )
                        .build()
            } else {
                // A one-time product is bought from its details alone, with no offer token.
                flowParams =
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(
                            ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails!!)
                                    .build(),
                            ),
                        )
                        .build()
            }
            // Launch the billing flow
            billingClient.launchBillingFlow(this, flowParams)
        }

    }

    /**
     * The steps run in this order because the query callbacks started by billingSetup write into
     * binding and append to the two lists, so both must exist before it is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        binding = ActivityPurchaseBinding.inflate(getLayoutInflater())
        val view = binding.getRoot()
        setContentView(view)
        applyEdgeToEdgeInsets(R.id.root_container, false, false, false, true)

        (getApplication() as Application).googleMobileAdsConsentManager
            .init(this) { }


        // Created before billingSetup because both lists are lateinit and the query callbacks
        // append to them.
        purchaseList = ArrayList<ProductDetails>()
        purchaseListLifetime = ArrayList<ProductDetails>()
        billingSetup()
        // Keeps the text block above the navigation bar while the window draws edge to edge.
        setBottomMarginToNavigationBarHeight(binding.LinearListText)
        // Fades the button to 0.2 alpha and back to full over 400 ms after a 400 ms delay, then
        // goes to ActivityHome without buying; overridePendingTransition(0, 0) turns off the
        // switch animation.
        binding.limitedBtn.setOnClickListener { v: View ->
            v.setAlpha(0.2f)
            val startDelay: Long = 400

            val viewPropertyAnimator = v.animate()
            viewPropertyAnimator.interpolator = LinearInterpolator()
            viewPropertyAnimator.setDuration(400L)
            viewPropertyAnimator.alpha(1f)
            viewPropertyAnimator.startDelay = startDelay
            viewPropertyAnimator.start()
            val intent = Intent(this@PurchaseActivity, ActivityHome::class.java)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        }


        // Both links open WebViewActivity and pass the page address in the "url" extra.
        binding.privacy.setOnClickListener { v: View ->
            val intent = Intent(this@PurchaseActivity, WebViewActivity::class.java)
            intent.putExtra("url", "https://app-policies.example/Privacy-Policy")
            startActivity(intent)
        }
        binding.termsUse.setOnClickListener { v: View ->
            val intent = Intent(this@PurchaseActivity, WebViewActivity::class.java)
            intent.putExtra("url", "https://app-policies.example/Terms-Conditions")
            startActivity(intent)
        }

        // Uses the same fade on press; a user already marked as purchased goes home, anyone else
        // starts buying whichever product is selected.
        binding.startTrial.setOnClickListener { v: View ->
            v.setAlpha(0.2f)
            val startDelay: Long = 400

            val viewPropertyAnimator = v.animate()
            viewPropertyAnimator.interpolator = LinearInterpolator()
            viewPropertyAnimator.setDuration(400L)
            viewPropertyAnimator.alpha(1f)
            viewPropertyAnimator.startDelay = startDelay
            viewPropertyAnimator.start()
            if (Application.isPurchased()) {
                val intent = Intent(this@PurchaseActivity, ActivityHome::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                finish()
            } else makePurchase()
        }

        // Marks the month tile active and the year tile inactive and switches the texts. The first
        // subscription is selected only if it has loaded; before that the earlier selection stays,
        // so makePurchase may still do nothing.
        binding.month.setOnClickListener { v: View? ->
            binding.month.setBackgroundResource(R.drawable.bg_purchase_active)
            binding.monthRadio.setBackgroundResource(R.drawable.radio_active)
            binding.textButTonTrial.setText(getString(R.string.subscription_automatically))
            binding.textButton.setText(getString(R.string.start_3_day_free_trial))
            binding.imageBottom.setImageResource(R.drawable.ic_auto_renews_cancel_anytime)

            binding.year.setBackgroundResource(R.drawable.bg_purchase_inactive)
            binding.yearRadio.setBackgroundResource(R.drawable.radio_inactive)
            if (purchaseList.size > 0) productDetails = purchaseList.get(0)
        }
        // Mirror of the month tile for the one-time product: if purchaseListLifetime is still
        // empty, productDetails keeps the subscription or stays null.
        binding.year.setOnClickListener { v: View? ->
            binding.month.setBackgroundResource(R.drawable.bg_purchase_inactive)
            binding.monthRadio.setBackgroundResource(R.drawable.radio_inactive)
            binding.textButTonTrial.setText(getString(R.string.one_time_payment))
            binding.imageBottom.setImageResource(R.drawable.ic_one_time_payment)
            binding.textButton.setText(getString(R.string.val_subscribe))
            binding.year.setBackgroundResource(R.drawable.bg_purchase_active)
            binding.yearRadio.setBackgroundResource(R.drawable.radio_active)
            if (purchaseListLifetime.size > 0) productDetails = purchaseListLifetime.get(0)
        }

    }

    /**
     * Asks for the one-time product "spl.lifetime", appends whatever comes back to
     * purchaseListLifetime, then on the UI thread shows the first item's formatted one-time price
     * in yearPrice. A null price leaves the label as it was, and an empty result is only logged.
     */
    fun retrieveProductsInapp() {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                ImmutableList.of<QueryProductDetailsParams.Product>(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("spl.lifetime")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            ).build()


        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult, skuDetailsList ->
            System.out.println(
                "OnBillingSetupFinish skuDetailsList WWW " + skuDetailsList
                    .toString() + " QQQ " + skuDetailsList.toString()
            )
            // The product list is read from the callback's result object, and billingResult is not
            // consulted.
            if (!skuDetailsList.productDetailsList.isEmpty()) {
                for (key in skuDetailsList.productDetailsList) {
                    purchaseListLifetime.add(key)
                }
                runOnUiThread(Runnable {
                    if (purchaseListLifetime.isNotEmpty()) {
                        val price =
                            purchaseListLifetime[0].oneTimePurchaseOfferDetails?.formattedPrice
                        if (price != null) {
                            binding.yearPrice.setText(price)
                        }
                    }
                })

            } else {
                Log.d("Lumo", "MYAPP-TEST---No product matches found")
            }

        }


    }

    /**
     * Asks for the subscription "spl.weekly", appends the results to purchaseList, and on the UI
     * thread makes the first one the selected product, even if a tile was tapped earlier, and
     * fills monthPrice.
     */
    fun retrieveProductsSubs() {
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(
                ImmutableList.of<QueryProductDetailsParams.Product>(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("spl.weekly")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            ).build()
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams
        ) { billingResult, skuDetailsList ->
            System.out.println(
                "OnBillingSetupFinish week skuDetailsList WWW " + skuDetailsList
                    .toString() + " QQQ " + skuDetailsList.toString()
            )
            if (!skuDetailsList.productDetailsList.isEmpty()) {
                for (key in skuDetailsList.productDetailsList) {
                    purchaseList.add(key)
                }
                runOnUiThread(Runnable {
                    if (purchaseList.isNotEmpty()) {
                        val productDetailT: ProductDetails = purchaseList[0]
                        productDetails = productDetailT
                        // With two offers the price shown is taken from the second one
                        if(productDetailT.subscriptionOfferDetails?.size==1) {
                            val price2 =
                                productDetailT.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(
                                    0
                                )?.formattedPrice
                            binding.monthPrice.setText(price2)
                        }
                        else if(productDetailT.subscriptionOfferDetails?.size==2) {
                            val price2 =
                                productDetailT.subscriptionOfferDetails?.get(1)?.pricingPhases?.pricingPhaseList?.get(
                                    0
                                )?.formattedPrice
                            binding.monthPrice.setText(price2)
                        }
                    }
                })

            } else {
                Log.d("Lumo", "MYAPP-TEST---No product matches found")
            }

        }


    }

    /**
     * Sets the bottom margin to the navigation bar height only when the platform reports a
     * navigation bar, for example 48 dp becoming that many pixels. The view's layoutParams must be
     * MarginLayoutParams, or the cast throws ClassCastException.
     */
    fun setBottomMarginToNavigationBarHeight(view: View) {
        if (navigationBarExists()) {
            val margin = getNavigationBarHeight()
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.bottomMargin = margin
            view.layoutParams = params
        }
    }
}
