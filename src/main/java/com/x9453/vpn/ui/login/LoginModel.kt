/*
 * Sends a login request built from the account, a hashed password and device details through the
 * Retrofit ApiService on the IO scheduler, then handles the reply on the main thread. A 200 status
 * with a non-empty server list stores the account, hashed password, token and plan end time in
 * PreferenceUtil, then hides the progress and opens the main activity through the presenter's
 * view. Every other outcome is reported through loginEvent.onFail. Results are logged as Amplitude
 * "Login" events, and the subscription is kept in compositeDisposable from BaseModel.
 */
package com.x9453.vpn.ui.login

import android.content.Context
import android.os.Build

import com.amplitude.api.Amplitude
import com.x9453.vpn.GlobalConstant
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.dto.LoginResp
import com.x9453.vpn.data.request.LoginReq
import com.x9453.vpn.net.ApiManager
import com.x9453.vpn.net.service.ApiService
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseModel
import com.x9453.vpn.utils.CryptoUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONObject

import retrofit2.HttpException

class LoginModel(private val context: Context) : BaseModel(), ILoginModel {

    /**
     * Matches planEnd after 'T' becomes a space and 'Z' is dropped, so yyyy-MM-ddTHH:mm:ss.SSSZ
     * parses as yyyy-MM-dd HH:mm:ss.SSS in the device's default time zone.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    override fun doLogin(account: String, password: String, loginEvent: ILoginModel.LoginEvent) {
        val loginReq = LoginReq()
        loginReq.username = account

        // Build flavor of this app
        val from = "HSVPN_GTB"
        // The first branch sends a lowercase SHA-256 hex of the password with integration "GTB".
        // The other sends a lowercase SHA-1 hex with no integration. Both set the agency.
        if (from == "HSVPN_GTB" || from == "CYPLEX" || from == "DIGI_HSVPN" || from == "RAZERCYPLEX" || from == "GGPACYPLEXVPN" || from == "CELCOMCYPLEXVPN") {
            loginReq.password = CryptoUtil.encryptToSha256(password).lowercase(Locale.ENGLISH)
            loginReq.integration = "GTB"
            loginReq.agency = GlobalConstant.AGENCY
        } else {
            loginReq.password = CryptoUtil.encryptToSha1(password).lowercase(Locale.ENGLISH)
            loginReq.agency = GlobalConstant.AGENCY
        }

        // Device details go with the request, so os_version reads like "RELEASE:13 SDK:33 ",
        // trailing space included.
        loginReq.brand = Build.BRAND + "-" + Build.MANUFACTURER
        loginReq.model = Build.MODEL
        loginReq.os_version = "RELEASE:${Build.VERSION.RELEASE} SDK:${Build.VERSION.SDK_INT} "

        // The request runs on the IO scheduler while both consumers run on the main thread, so
        // they can touch the view directly.
        val disposable = ApiManager.getRetrofit(context)
            .create(ApiService::class.java)
            .doLogin(loginReq)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Consumer<LoginResp> { login ->
                    if (login.status == 200) {
                        // A 200 reply with no servers counts as a failure and is reported as
                        // no_useable_server.
                        if (login.serverList.size > 0) {
                            Amplitude.getInstance().logEvent("Login", JSONObject().apply { put("client error message", "ok") })
                            PreferenceUtil.getInstance(context).account = loginReq.username
                            // The stored password is the hash that was sent, not the typed text.
                            PreferenceUtil.getInstance(context).password = loginReq.password
                            // Resetting to 0 first means a reply without planEnd leaves 0 rather
                            // than an earlier account's end time.
                            PreferenceUtil.getInstance(context).endTime = 0L
                            PreferenceUtil.getInstance(context).token = login.token

                            login.planEnd?.let {
                                val date = sdf.parse(it.replace("T", " ").replace("Z", ""))
                                date?.let {
                                    PreferenceUtil.getInstance(context).endTime = date.time
                                }
                            }
                            // Success is reported straight to the presenter's view
                            (loginEvent as LoginPresenter.OnLoginClickEvent).presenter.loginView.showProgress(
                                false
                            )
                            // Smart cast from the line above lets loginEvent reach the presenter
                            // without another cast.
                            loginEvent.presenter.loginView.launchMainActivity()
                        } else {
                            Amplitude.getInstance().logEvent("Login", JSONObject().apply { put("client error message", "empty api server list") })
                            loginEvent.onFail(context.getString(R.string.no_useable_server))
                        }
                    } else {
                        // A non-200 status reaches onFail as an unknown error and logs no
                        // Amplitude event.
                        loginEvent.onFail(context.getString(R.string.unkonwn_error))
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        e.printStackTrace()
                        // The endpoint path and the request's toString are logged so a failed call
                        // can be traced.
                        val path = context.getString(R.string.api_server)+"/HX_Login"
                        val paramJSONObject = JSONObject().apply {
                            put("path", path)
                            put("parameter", loginReq.toString())
                            if (e is HttpException) {
                                put("status code", e.code())
                                put("error message", e.response()?.errorBody()?.string())
                            } else {
                                put("error message", e.message)
                            }
                        }
                        Amplitude.getInstance().logEvent("Login", paramJSONObject)

                        // HTTP 403 or 404 means wrong credentials, and other HTTP codes give
                        // unknown_error. Non-HTTP errors show their own message, or unknown_error
                        // when it is null.
                        if (e is HttpException) {
                            if (e.code() == 403 || e.code() == 404) {
                                loginEvent.onFail(context.getString(R.string.account_password_error))
                                return
                            }
                            loginEvent.onFail(context.getString(R.string.unkonwn_error))
                        } else {
                            loginEvent.onFail(e.message ?: context.getString(R.string.unkonwn_error))
                        }
                    }
                })
        // Keeping the disposable lets BaseModel's compositeDisposable own the subscription.
        compositeDisposable.add(disposable)
    }
}
