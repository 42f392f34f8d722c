/*
 * Lists purchasable plans, hands each click to a presenter built over PayPlanModel, and shows the
 * payment order the presenter returns, either inside the WebView or in an outside viewer. When the
 * billing block in onCreate runs, two billing paths share the activity: BillingProcessor starts
 * purchases and reports them through onActivityResult, while BillingClient lists owned in-app and
 * subscription purchases, sends each one to payPlanModel.verifyReceipt, and then acknowledges or
 * consumes it. Every BillingClient query needs a ready connection, so queries reconnect first and
 * stop until setup finishes. File chooser results for the WebView come back through
 * onActivityResult into the callback fields near the end.
 */
package com.x9453.vpn.ui.plan

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebSettings

import androidx.recyclerview.widget.LinearLayoutManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.TransactionDetails
import com.google.gson.Gson
import com.x9453.vpn.data.dto.PayPlan
import com.x9453.vpn.data.dto.PaymentOrderResp
import com.x9453.vpn.data.dto.PurchaseDetailData
import com.x9453.vpn.data.request.VerifyReceiptReq
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_pay.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as the view for PayPlanPresenter, which receives this activity in onCreate.
 */
class PayPlanActivity : BaseActivity(), IPayPlanView
{
    // Holds at most one dialog, because showProgress dismisses the old one before it opens a new
    // one.
    private var progressDialog: ProgressDialog? = null
    private lateinit var payPlanPresenter: IPayPlanPresenter
    private lateinit var payPlanModel: IPayPlanModel

    // These three stay null unless the billing block in onCreate runs, and every use goes through
    // a safe call, so plans and payment pages still work without billing.
    private var billingProcessor: BillingProcessor? = null
    private var billingClient: BillingClient? = null
    // The listener is kept so that each reconnect reuses the same setup callback.
    private var billingClientStateListener: BillingClientStateListener? = null

    public override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pay)

        // The model is built before the presenter because the presenter takes it, and
        // queryPurchasesAsync later uses it for receipt checks.
        payPlanModel = PayPlanModel(this)
        payPlanPresenter = PayPlanPresenter(this, payPlanModel)

        // JavaScript and DOM storage are turned on for the payment HTML, and
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy, even a stale one, before going to the
        // network.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.allowFileAccess = true
        webView.settings.setAppCacheEnabled(true)
        webView.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView.settings.loadWithOverviewMode = true
        webView.webChromeClient = WebChromeClientImpl(this)
        webView.webViewClient = WebViewClientImpl()

        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        imageClose.setOnClickListener(ImageCloseClickListener(this))

        // This runs after the list and close button are set up, so any view method the presenter
        // calls at once finds them ready.
        payPlanPresenter.onViewCreate()

        // In-app billing is only set up for the IAB build; this is the GTB build
        if ("HSVPN_GTB" == "HSVPN_IAB")
        {
            // Only a completed purchase triggers work here, and that work is a BillingClient
            // query, so verification and finishing follow one path whatever started the purchase.
            billingProcessor = BillingProcessor(this, getString(R.string.iab_base64_key), object : BillingProcessor.IBillingHandler
            {
                public override fun onBillingError(errorCode: Int, error: Throwable?) {}
                public override fun onBillingInitialized() {}

                public override fun onProductPurchased(productId: String, details: TransactionDetails?)
                {
                    queryPurchasesAsync()
                }

                public override fun onPurchaseHistoryRestored() {}
            })
            billingProcessor?.initialize()

            val builder: BillingClient.Builder = BillingClient.newBuilder(this)
            builder.enablePendingPurchases()
            builder.setListener(object : PurchasesUpdatedListener
            {
                public override fun onPurchasesUpdated(result: BillingResult, list: List<Purchase>?)
                {
                    // OK and USER_CANCELED do nothing in this branch. ITEM_ALREADY_OWNED re-runs
                    // the query so the owned item gets verified and finished, and
                    // SERVICE_DISCONNECTED reconnects.
                    when (result.responseCode)
                    {
                        BillingResponseCode.OK ->
                        {
                        }
                        BillingResponseCode.USER_CANCELED ->
                        {
                        }
                        BillingResponseCode.SERVICE_DISCONNECTED ->
                        {
                            connectToPlayBillingService()
                        }
                        BillingResponseCode.ITEM_ALREADY_OWNED ->
                        {
                            queryPurchasesAsync()
                        }
                    }
                }
            })
            billingClient = builder.build()

            // A successful setup runs the purchase query, which also picks up purchases left
            // unfinished by earlier sessions. A disconnect does nothing here, and reconnection
            // waits until the next query or until connectToPlayBillingService is called.
            billingClientStateListener = object : BillingClientStateListener
            {
                public override fun onBillingSetupFinished(billingResult: BillingResult)
                {
                    if (billingResult.responseCode == BillingResponseCode.OK)
                    {
                        queryPurchasesAsync()
                    }
                }

                public override fun onBillingServiceDisconnected()
                {
                }
            }

            billingClientStateListener?.let {
                billingClient?.startConnection(it)
            }
        }
    }

    public override fun onDestroy()
    {
        billingProcessor?.release()
        super.onDestroy()
    }

    // Calling this with false only dismisses the dialog, and calling it with true replaces any
    // dialog already showing.
    public override fun showProgress(show: Boolean)
    {
        progressDialog?.dismiss()

        if (show)
        {
            progressDialog = ProgressDialog.show(this, "", "")
        }
    }

    public override fun setPayPlan(plans: MutableList<PayPlan>)
    {
        // Each call installs a new adapter, which replaces the whole list, and every plan click
        // goes to the presenter.
        recyclerView.adapter = PayPlanAdapter(this, plans, object : PayPlanAdapter.OnPayPlanClickListener
        {
            public override fun onPayPlanClick(item: PayPlan)
            {
                payPlanPresenter.onPayPlanClick(item)
            }
        })
    }

    public override fun showPaymentOrder(paymentOrderResp: PaymentOrderResp)
    {
        // "html" content is rendered inline in the now visible WebView, "link" content is parsed
        // as a URI and opened with ACTION_VIEW, and any other type is ignored.
        val paymentRedirectType = paymentOrderResp.paymentRedirectType

        if (paymentRedirectType == "html")
        {
            webView.visibility = View.VISIBLE
            webView.loadData(paymentOrderResp.paymentRedirectData, "text/html; charset=utf-8", "UTF-8")
        }
        else if (paymentRedirectType == "link")
        {
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(paymentOrderResp.paymentRedirectData)
            startActivity(i)
        }
    }

    // Nothing happens while billingProcessor is null. The result comes back through
    // onActivityResult to handleActivityResult and then to onProductPurchased.
    public override fun purchaseIABProduct(productId: String)
    {
        billingProcessor?.purchase(this, productId)
    }

    // Consuming a one-time product removes it from the user's owned items so it can be bought
    // again. The outcome is only logged.
    public fun consumeProduct(token: String)
    {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build()
        billingClient?.consumeAsync(consumeParams, object : ConsumeResponseListener
        {
            override fun onConsumeResponse(result: BillingResult, purchaseToken: String)
            {
                if (result.responseCode != BillingResponseCode.OK)
                {
                    Log.i("tester", "consumeProduct error $token ${result.responseCode} ${result.debugMessage}")
                }
                else
                {
                    Log.i("tester", "consumeProduct success $token")
                }
            }
        })
    }

    // Subscriptions are acknowledged rather than consumed, because Play refunds purchases left
    // unacknowledged after a few days. Failures are only logged.
    public fun acknowledgeSubscribe(token: String)
    {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
        billingClient?.acknowledgePurchase(acknowledgePurchaseParams, object : AcknowledgePurchaseResponseListener
        {
            override fun onAcknowledgePurchaseResponse(result: BillingResult)
            {
                if (result.responseCode != BillingResponseCode.OK)
                {
                    Log.i("tester", "acknowledgeSubscribe error $token ${result.responseCode} ${result.debugMessage}")
                }
                else
                {
                    Log.i("tester", "acknowledgeSubscribe success $token")
                }
            }
        })
    }

    // Starts a new connection if the client exists but isn't ready; returns whether it did
    fun connectToPlayBillingService(): Boolean
    {
        // Traced through the code: with a null client it returns false, with a ready client it
        // returns false, and with a client that isn't ready it returns true even when no listener
        // is set.
        billingClient?.let { billingClient ->
            if (!billingClient.isReady)
            {
                billingClientStateListener?.let {
                    billingClient.startConnection(it)
                }

                return true
            }
        }

        return false
    }

    // Gathers in-app purchases and, when supported, subscription purchases into one set, then
    // verifies each one with the server and finishes it only after verification succeeds.
    public fun queryPurchasesAsync()
    {
        billingClient?.let { billingClient ->
            if (!billingClient.isReady)
            {
                billingClientStateListener?.let {
                    billingClient.startConnection(it)
                }

                // The query stops here. If setup then reports OK, onBillingSetupFinished calls
                // this method again.
                return
            }

            // A hash set relies on Purchase equality, so a purchase returned by both queries is
            // handled only once.
            val purchaseList: MutableSet<Purchase> = hashSetOf()
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            purchasesResult?.purchasesList?.let { purchaseList.addAll(it) }

            var isSubscriptionsSupported = false

            // This reads the field again. A disconnect triggers a reconnect and skips
            // subscriptions this round, and any other response code leaves the flag false.
            this.billingClient?.let { billingClient ->
                val billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

                when (billingResult.responseCode)
                {
                    BillingResponseCode.OK ->
                    {
                        isSubscriptionsSupported = true
                    }
                    BillingResponseCode.SERVICE_DISCONNECTED ->
                    {
                        isSubscriptionsSupported = false

                        connectToPlayBillingService()
                    }
                }
            }

            if (isSubscriptionsSupported)
            {
                val subscriptionResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
                subscriptionResult?.purchasesList?.let { purchaseList.addAll(it) }
            }

            purchaseList.forEachIndexed { _, purchase ->
                // The developer payload starts with "subs" for subscriptions
                var isSubscribePurchase = false
                val developerPayload: String = purchase.developerPayload!!
                // For example, a payload of "subs:abc" splits into ["subs", "abc"] and is
                // acknowledged, while "abc" becomes ["abc"] and is consumed.
                val developerPayloadP = developerPayload.split(":")

                if (developerPayloadP.size > 0)
                {
                    if (developerPayloadP[0] == "subs")
                    {
                        isSubscribePurchase = true
                    }
                }

                // Only packageName and productId are read from the raw purchase JSON, and either
                // one falls back to an empty string when it is null.
                val purchaseDetailData: PurchaseDetailData = Gson().fromJson(purchase.originalJson, PurchaseDetailData::class.java)

                val req = VerifyReceiptReq(
                        purchaseDetailData.packageName ?: "",
                        purchase.purchaseToken,
                        purchaseDetailData.productId ?: "",
                        purchase.orderId)

                // Verification runs on the io scheduler, and the finishing call runs on the main
                // thread for each value it emits. Errors are dropped, so the purchase stays
                // unfinished and is still listed by later queries.
                Observable.just(req)
                        .flatMap { payPlanModel.verifyReceipt(req) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (isSubscribePurchase)
                            {
                                acknowledgeSubscribe(purchase.purchaseToken)
                            }
                            else
                            {
                                consumeProduct(purchase.purchaseToken)
                            }
                        },
                        {
                        })
            }
        }
    }

    // These are filled with the WebView's pending file chooser callbacks. mCameraPhotoPath is the
    // answer used when the chooser returns no data URI.
    var mUploadMessage: ValueCallback<Uri>? = null
    var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    var mCameraPhotoPath: String? = null

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        // BillingProcessor sees every result first. A result it handles never reaches the file
        // chooser branches.
        if (billingProcessor?.handleActivityResult(requestCode, resultCode, data) == true)
        {
            return
        }

        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 answers the array callback, and any result other than RESULT_OK passes
        // null to it.
        if (requestCode == 1)
        {
            val results: Array<Uri>? =
                    if (resultCode == Activity.RESULT_OK)
                    {
                        // With no returned intent, or one without a data URI (the camera), this
                        // falls back to mCameraPhotoPath. If that is also null, the callback
                        // receives null.
                        if (data?.dataString == null)
                        {
                            mCameraPhotoPath?.let {
                                arrayOf(Uri.parse(it))
                            }
                        }
                        else
                        {
                            val stringDataStr = data.dataString
                            arrayOf(Uri.parse(stringDataStr))
                        }
                    }
                    else
                    {
                        null
                    }

            mFilePathCallback?.onReceiveValue(results)
            // Clearing the callback keeps a later result from reaching a callback that has already
            // been answered.
            mFilePathCallback = null
        }
        else if (requestCode == 2)
        {
            // Request code 2 answers the single-URI callback, and a missing intent or data gives
            // null.
            val result: Uri? = data?.data
            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
        }
    }

    public fun createImageFile(): File
    {
        // Locale.ENGLISH keeps the stamp in ASCII digits: eight date digits, an underscore, then
        // six time digits.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // createTempFile puts random digits between the prefix and ".jpg" in the public Pictures
        // directory, so two files made in the same second still get distinct names.
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }
}
