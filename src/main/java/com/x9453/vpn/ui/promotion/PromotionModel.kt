/*
 * Fetches the signed-in user's promotion code from the API and lets the presenter copy its link to
 * the clipboard. getPromotionCode reads the stored token and account, runs the request on an IO
 * thread and delivers the result on the main thread. A successful PromotionCode is cached in
 * promotionCode, so doCopyLink can copy only after that call has succeeded. Failures become a
 * message for the event's onFail, except a 401, which logs out, calls Core.stopService() and shows
 * the auth-fail dialog through the presenter.
 */
package com.x9453.vpn.ui.promotion

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.github.shadowsocks.Core
import com.x9453.vpn.GlobalConstant
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.dto.PromotionCode
import com.x9453.vpn.net.ApiManager
import com.x9453.vpn.net.service.ApiService
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class PromotionModel(private val context: Context) : BaseModel(),
        IPromotionModel {
    /**
     * Written by the success callback on the main thread and read by doCopyLink; it stays null
     * until a PromotionCode response arrives.
     */
    private var promotionCode: PromotionCode? = null

    // Copies nothing and returns false until the promotion code has arrived.
    fun doCopyLink(): Boolean {
        val url = promotionCode?.url ?: return false
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "url" is only the clip's label; the copied text is the link itself.
        val clip = ClipData.newPlainText("url", url)
        clipboard.setPrimaryClip(clip)
        return true
    }

    override fun getPromotionCode(event: IPromotionModel.GetPromotionCodeEvent) {
        val apiService: ApiService = ApiManager.getRetrofit(context)
            .create(ApiService::class.java)

        // Token and account are read from PreferenceUtil when the call is made, so a login must
        // already have stored them.
        val disposable = apiService.getPromotionCode(PreferenceUtil.getInstance(context).token, PreferenceUtil.getInstance(context).account, GlobalConstant.AGENCY)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Any> { response ->
                            if (response is PromotionCode){
                                // The code is cached before the view is notified, so a copy
                                // started from the shown code finds it; responses of any other
                                // type are dropped without a callback.
                                promotionCode = response
                                event.onSuccess(response)
                            }
                        },
                        Consumer<Any> { response ->
                            if (response is Throwable) {
                                response.printStackTrace()
                                if (response is HttpException) {
                                    // A 401 goes through the presenter rather than onFail, so
                                    // event must be a PromotionPresenter.PromotionCodeEvent or the
                                    // cast throws.
                                    if (response.code() == 401){
                                        PreferenceUtil.getInstance(context).logout()
                                        Core.stopService()
                                        (event as PromotionPresenter.PromotionCodeEvent).presenter.promotionView.showAuthFailDialog()
                                    }
                                    else {
                                        // Other HTTP codes fill the status number into the
                                        // unkonwn_error format string, so a 500 shows that message
                                        // with 500 in it.
                                        val errMsg = context.getString(R.string.unkonwn_error, response.code())
                                        event.onFail(errMsg)
                                    }
                                } else {
                                    // Non-HTTP failures, such as network errors, show the
                                    // throwable's own message and fall back to unkonwn_error when
                                    // it has none.
                                    val errMsg = response.message ?: context.getString(R.string.unkonwn_error)
                                    event.onFail(errMsg)
                                }
                            }
                        }
                )
        // Kept in the BaseModel composite so this request can be disposed together with the
        // model's other subscriptions.
        getCompositeDisposable().add(disposable)
    }
}
