/*
 * Loads the list of pay plans and creates payment orders through Retrofit and RxJava, running each
 * request on the IO scheduler and delivering results on the main thread. Every result, good or
 * bad, is logged to Amplitude under "Payment List" or "Payment" before the caller's event is told.
 * Errors become a message string for onFail, except HTTP 401, which logs the user out, stops the
 * service and shows the auth-fail dialog via the event's presenter. Subscriptions go into the
 * inherited compositeDisposable, while verifyReceipt hands back an unsubscribed Observable for the
 * caller to run.
 */
package com.x9453.vpn.ui.plan

import android.content.Context
import com.amplitude.api.Amplitude
import com.github.shadowsocks.Core
import com.x9453.vpn.GlobalConstant
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.dto.PayPlan
import com.x9453.vpn.data.request.VerifyReceiptReq
import com.x9453.vpn.net.ApiManager
import com.x9453.vpn.net.service.ApiService
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.HttpException

class PayPlanModel(val context: Context) : BaseModel(), IPayPlanModel {

    /**
     * Fetches the plans with the stored token and reports them to payPlanEvent, either onSuccess
     * with the list or onFail with a readable message.
     */
    override fun loadPayPlan(payPlanEvent: IPayPlanModel.PayPlanEvent) {
        // in-app billing flavor asks for the "iab" plans
        val observable = if ("HSVPN_GTB" == "HSVPN_IAB") {
            ApiManager.getRetrofit(context).create(ApiService::class.java)
                    .getPlan(PreferenceUtil.getInstance(context).token, "iab")
        } else {
            ApiManager.getRetrofit(context).create(ApiService::class.java)
                    .getPlan(PreferenceUtil.getInstance(context).token)
        }

        // The network call runs on the IO scheduler, and both consumers run on the main thread, so
        // they may touch the view.
        val disposable = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { plan ->
                    // Report success to Amplitude
                    val value = JSONObject()
                    // A success is logged under the same event name as failures, marked with "OK"
                    // so the two can be told apart.
                    value.put("client error message", "OK")
                    Amplitude.getInstance().logEvent("Payment List", value)
                    payPlanEvent.onSuccess(plan)
                }, Consumer { throwable ->
                    val errorMsg: String
                    throwable.printStackTrace()
                    // Report failure to Amplitude
                    val url = context.getString(R.string.api_server) + "/HX_Plans"
                    val value = JSONObject()
                    value.put("path", url)
                    // For HTTP errors, the status code and the server's error body are logged; for
                    // any other throwable, only its message is logged.
                    if (throwable is HttpException) {
                        value.put("status code", throwable.code())
                        // The error body is read here, so it cannot be read again later; if there
                        // is no response or body, the value is null.
                        value.put("error message", throwable.response()?.errorBody()?.string())
                    } else {
                        value.put("error message", throwable.message)
                    }
                    Amplitude.getInstance().logEvent("Payment List", value)
                    if (throwable is HttpException) {
                        // A 401 takes its own path and returns early, so onFail is never called
                        // and no snackbar is shown; the Amplitude event has already been sent by
                        // then.
                        if (throwable.code() == 401) {
                            // Auth failed
                            // Remove token and logout
                            PreferenceUtil.getInstance(context).logout()
                            Core.stopService()
                            payPlanEvent.presenter.payPlanView.showAuthFailDialog()
                            return@Consumer
                        }
                        // Other HTTP errors use the unkonwn_error text formatted with the status
                        // code, for example 500, rather than the server's message.
                        errorMsg = context.getString(R.string.unkonwn_error, throwable.code())
                    } else {
                        // A null message yields the unkonwn_error text.
                        errorMsg = throwable.message ?: context.getString(R.string.unkonwn_error)
                    }
                    payPlanEvent.onFail(errorMsg)
                })
        // Adding the subscription lets the base model dispose of an in-flight request when its
        // disposables are cleared.
        compositeDisposable.add(disposable)
    }

    /**
     * Creates a server payment order for the chosen plan, sending the token, account, the plan's
     * priceAmount and name, and the agency constant.
     */
    override fun getPayment(selectedPayPlan: PayPlan, getPayPlanEvent: IPayPlanModel.GetPayPlanEvent) {
        val disposable = ApiManager.getRetrofit(context).create(ApiService::class.java)
                .getPayment(PreferenceUtil.getInstance(context).token, PreferenceUtil.getInstance(context).account,
                        selectedPayPlan.priceAmount, selectedPayPlan.name, GlobalConstant.AGENCY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { paymentOrderResp ->
                    // Report success to Amplitude
                    val url = context.getString(R.string.api_server) + "/HX_Payment_Order"
                    val value = JSONObject()
                    value.put("path", url)
                    selectedPayPlan.let {
                        // The plan's toString output is logged as the request parameter, on both
                        // the success and failure paths.
                        value.put("parameter", it.toString())
                    }
                    value.put("client error message", "OK")
                    Amplitude.getInstance().logEvent("Payment", value)
                    getPayPlanEvent.onSuccess(paymentOrderResp)
                }, Consumer { throwable ->
                    val errorMsg: String
                    throwable.printStackTrace()
                    // Report failure to Amplitude
                    val url = context.getString(R.string.api_server) + "/HX_Payment_Order"
                    val value = JSONObject()
                    value.put("path", url)
                    selectedPayPlan.let {
                        value.put("parameter", it.toString())
                    }
                    if (throwable is HttpException) {
                        value.put("status code", throwable.code())
                        value.put("error message", throwable.response()?.errorBody()?.string())
                    } else {
                        value.put("error message", throwable.message)
                    }
                    Amplitude.getInstance().logEvent("Payment", value)
                    if (throwable is HttpException) {
                        // Same 401 handling as in loadPayPlan: log out, stop the service, show the
                        // dialog, and skip onFail.
                        if (throwable.code() == 401) {
                            // Auth failed
                            // Remove token and logout
                            PreferenceUtil.getInstance(context).logout()
                            Core.stopService()
                            getPayPlanEvent.presenter.payPlanView.showAuthFailDialog()
                            return@Consumer
                        }
                        errorMsg = context.getString(R.string.unkonwn_error, throwable.code())
                    } else {
                        errorMsg = throwable.message ?: context.getString(R.string.unkonwn_error)
                    }
                    getPayPlanEvent.onFail(errorMsg)
                })
        compositeDisposable.add(disposable)
    }

    /**
     * Asks the server to verify a store receipt (in-app billing flavor only).
     */
    override fun verifyReceipt(req: VerifyReceiptReq): Observable<ResponseBody> =
            ApiManager.getRetrofit(context).create(ApiService::class.java)
                    .iabVerifyReceipt(PreferenceUtil.getInstance(context).token, req)
}
