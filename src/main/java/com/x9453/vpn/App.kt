/*
 * Starts the app: it initializes the shadowsocks Core with MainActivity and, in one build branch,
 * connects a Play Billing client. After a successful billing setup, it collects owned in-app
 * purchases, plus subscriptions when the device supports them. Each purchase is sent to a backend
 * receipt check on an io thread. A verified purchase is then acknowledged if it is a subscription
 * or consumed if it is a product, and an RxBus event is posted. The billing methods all share
 * billingClient, so they depend on onCreate having assigned it.
 */
package com.x9453.vpn

import android.app.Application
import android.content.res.Configuration
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.github.shadowsocks.Core
import com.google.gson.Gson
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.dto.PurchaseDetailData
import com.x9453.vpn.data.request.VerifyReceiptReq
import com.x9453.vpn.net.ApiManager
import com.x9453.vpn.net.service.ApiService
import com.x9453.vpn.ui.main.MainActivity
import com.x9453.vpn.utils.RxBus
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class App : Application(), PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * Kotlin lateinit, assigned only inside the billing branch of onCreate, so reading it before
     * that assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes every configuration change on to Core, after the superclass has handled it.
        Core.updateNotificationChannels()
    }

    override fun onCreate() {
        super.onCreate()
        // Core is initialized first, before any billing setup, and is given MainActivity's class.
        Core.init(this, MainActivity::class)

        // Lets AppCompat load vector drawables from resources on platform versions without native
        // support.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // init billing client (only for the in-app billing flavor)
        if ("HSVPN_GTB" == "HSVPN_IAB") {
            // enablePendingPurchases must be set before build() for this billing API, and this App
            // receives purchase updates through onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build()
            // The connection is asynchronous, and its result arrives in onBillingSetupFinished.
            billingClient.startConnection(this)
        }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Only OK starts a purchase query, and other setup results are dropped without a retry.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                queryPurchasesAsync()
            }
        }
    }

    override fun onBillingServiceDisconnected() {

    }

    /**
     * New purchases in the OK branch are not processed here; the purchases list is unused, and
     * only ITEM_ALREADY_OWNED triggers the full re-query that verifies what is owned.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase?>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {

            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                connectToPlayBillingService()
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                queryPurchasesAsync()
            }
        }
    }

    /**
     * Returns true when a new connection attempt was started and false when the client was already
     * ready, but both callers ignore the result.
     */
    private fun connectToPlayBillingService(): Boolean {
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
            return true
        }
        return false
    }


    fun queryPurchasesAsync() {
        if (billingClient.isReady) {
            val resultList = mutableSetOf<Purchase>()
            // queryPurchases is synchronous, and a null result or null list simply adds nothing.
            var r : Purchase.PurchasesResult? = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            r?.purchasesList?.let { resultList.addAll(it) }
            var areSubscriptionsSupported = true
            val responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                .responseCode
            // A disconnected service counts as no subscription support for this pass, while a
            // reconnect is started.
            when (responseCode) {
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->{
                    connectToPlayBillingService()
                    areSubscriptionsSupported = false
                }
                BillingClient.BillingResponseCode.OK -> areSubscriptionsSupported = true
                else -> areSubscriptionsSupported = false
            }
            if (areSubscriptionsSupported) {
                r = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                r?.purchasesList?.let { resultList.addAll(it) }
            }

            resultList.forEachIndexed { _, purchase ->
                val invoiceNumber = purchase.developerPayload!!
                // Only the payload text before the first ":" is compared; for example, "subs:42"
                // gives "subs" and is handled as a subscription, and anything else is consumed.
                val isSubscribe = invoiceNumber.split(":")[0] == BillingClient.SkuType.SUBS
                val purchaseDetailData = Gson().fromJson(purchase.originalJson, PurchaseDetailData::class.java)
                val orderId = purchase.orderId
                // Fields missing from originalJson become empty strings instead of null.
                val productId = purchaseDetailData.productId ?: ""
                val packageName = purchaseDetailData.packageName ?: ""
                val purchaseToken = purchase.purchaseToken
                val req = VerifyReceiptReq(packageName, purchaseToken, productId, orderId)
                // Wrapping the request in Observable.just makes the Retrofit call run on an io
                // thread, and both callbacks stay off the main thread.
                Observable.just(req).flatMap {
                    ApiManager.getRetrofit(this).create(ApiService::class.java)
                        .iabVerifyReceipt(PreferenceUtil.getInstance(this).token, req)
                }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe({
                    // Acknowledging or consuming happens only after the backend accepts the
                    // receipt, so a failed check leaves the purchase owned, and a later query sees
                    // it again.
                    if(isSubscribe) {
                        acknowledgeSubscribe(purchase.purchaseToken)
                    } else {
                        consumeProduct(purchase.purchaseToken)
                    }
                    // Posted once for each verified purchase, not once per query.
                    RxBus.getInstance().post("com.x9453.vpn.qcdn.gtb_iab", "1")
                },{
                    // verification errors are ignored
                })
            }
        } else {
            // When setup finishes with OK, onBillingSetupFinished calls this method again.
            billingClient.startConnection(this)
        }
    }

    fun acknowledgeSubscribe(token: String){
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(token)
        // The outcome is only logged, and nothing retries a failed acknowledgement.
        billingClient.acknowledgePurchase(params.build()) { result ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.i("tester", "acknowledgeSubscribe error ${result.responseCode} ${result.debugMessage}")
            } else {
                Log.i("tester", "acknowledgeSubscribe success")
            }
        }
    }

    fun consumeProduct(token: String){
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(token)
        // Consuming frees the product to be bought again; failures are only logged.
        billingClient.consumeAsync(params.build()) { result, _ ->
            if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                Log.i("tester", "consumeProduct error ${result.responseCode} ${result.debugMessage}")
            } else {
                Log.i("tester", "consumeProduct success")
            }
        }
    }
}
