/*
 * Sends the login and register requests for the register screen and records each outcome as an
 * Amplitude event. Both methods replace the password with the lowercased result of
 * CryptoUtil.encryptToSha1 and add the agency constant. Each request runs on an IO thread,
 * delivers on the main thread and is added to the BaseModel composite. A successful login stores
 * the account, hashed password, token and plan end time in PreferenceUtil and then opens the main
 * screen. A successful register shows the success dialog. Each failure logs the path, the request
 * fields without the password, and the status or message before calling event.onFail. Success
 * paths cast the event to the presenter's OnRegisterSuccessClickEvent or OnRegisterClickEvent, so
 * other event types fail there.
 */
package com.x9453.vpn.ui.register

import android.content.Context
import com.amplitude.api.Amplitude
import com.x9453.vpn.GlobalConstant
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.dto.LoginResp
import com.x9453.vpn.data.dto.RegisterResp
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

class RegisterModel(private val context: Context) : BaseModel(), IRegisterModel {
    /**
     * Matches planEnd once its T and Z are removed; SimpleDateFormat is not thread-safe, and here
     * it is only used in callbacks observed on the main thread.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    override fun doLogin(account: String, password: String, event: IRegisterModel.LoginEvent) {
        val loginReq = LoginReq()
        loginReq.username = account
        // Only this lowercased hash is sent and later stored; the plain password is neither sent
        // nor stored here.
        loginReq.password = CryptoUtil.encryptToSha1(password).toLowerCase(Locale.ENGLISH)
        loginReq.agency = GlobalConstant.AGENCY

        val apiService: ApiService = ApiManager.getRetrofit(context).create(ApiService::class.java)
        val disposable = apiService.doLogin(loginReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Any> { response ->
                            if (response is LoginResp) {
                                // A login needs both a body status of 200 and a non-empty
                                // serverList; status 200 with an empty list reports
                                // no_useable_server and stores nothing.
                                if(response.status == 200) {
                                    if (response.serverList.size > 0) {
                                        val eventProperties = JSONObject()
                                        eventProperties.put("client error message", "ok")
                                        Amplitude.getInstance().logEvent("Login", eventProperties)

                                        PreferenceUtil.getInstance(context).account = loginReq.username
                                        PreferenceUtil.getInstance(context).password = loginReq.password
                                        // endTime is reset before the optional parse, so an
                                        // account without planEnd doesn't keep the previous
                                        // account's end time.
                                        PreferenceUtil.getInstance(context).endTime = 0L
                                        PreferenceUtil.getInstance(context).token = response.token
                                        if (response.planEnd != null) {
                                            // Turn the "yyyy-MM-ddTHH:mm:ss.SSSZ" form into the pattern of sdf
                                            val utcEndTime = response.planEnd
                                            // Swaps T for a space and drops Z so the text fits
                                            // sdf's pattern; the parsed Date is stored as
                                            // milliseconds since the epoch.
                                            sdf.parse(utcEndTime?.replace("T", " ")?.replace("Z", ""))?.let {
                                                PreferenceUtil.getInstance(context).endTime = it.time
                                            }
                                        }
                                        (event as OnRegisterSuccessClickEvent).presenter.registerView.showProgress(false)
                                        // The view is told directly to hide progress and open the
                                        // main screen, so the event's onSuccess is not used for
                                        // login.
                                        event.presenter.registerView.launchMainActivity()
                                    }
                                    else {
                                        val eventProperties = JSONObject()
                                        eventProperties.put("client error message", "empty api server list")
                                        Amplitude.getInstance().logEvent("Login", eventProperties)
                                        val errMsg = context.getString(R.string.no_useable_server)
                                        event.onFail(errMsg)
                                    }
                                }
                                else {
                                    // A body status other than 200 shows unkonwn_error and, unlike
                                    // the other failures, logs no Amplitude event.
                                    val errMsg = context.getString(R.string.unkonwn_error)
                                    event.onFail(errMsg)
                                }
                            }
                        },
                        Consumer<Any> { response ->
                            if (response is Throwable) {
                                response.printStackTrace()
                                // The path is built only for the analytics event, from the
                                // api_server string plus the endpoint name; the request itself
                                // doesn't use it.
                                val path = "${context.getString(R.string.api_server)}/HX_Login"
                                // Only username and agency are copied, so the hashed password
                                // stays out of the logged parameters.
                                val parameter = LoginReq().apply {
                                    username = loginReq.username
                                    agency = loginReq.agency
                                }
                                val eventProperties = JSONObject()
                                eventProperties.put("path", path)
                                if (parameter != null) {
                                    eventProperties.put("parameter", parameter.toString())
                                }
                                if (response is HttpException) {
                                    eventProperties.put("status code", response.code())
                                    // Logs the raw error body text for HTTP failures; reading it
                                    // with string() consumes that body.
                                    eventProperties.put("error message", response.response()?.errorBody()?.string())
                                } else {
                                    eventProperties.put("error message", response.message)
                                }
                                Amplitude.getInstance().logEvent("Login", eventProperties)

                                if (response is HttpException) {
                                    when {
                                        // For login, 403 and 404 both mean a wrong account or
                                        // password; every other HTTP code shows unkonwn_error.
                                        response.code() == 403 || response.code() == 404 -> {
                                            val errMsg = context.getString(R.string.account_password_error)
                                            event.onFail(errMsg)
                                        }
                                        else -> {
                                            val errMsg = context.getString(R.string.unkonwn_error)
                                            event.onFail(errMsg)
                                        }
                                    }
                                } else {
                                    // Non-HTTP failures show the throwable's message, or
                                    // unkonwn_error when the message is null.
                                    val errMsg = response.message ?: context.getString(R.string.unkonwn_error)
                                    event.onFail(errMsg)
                                }
                            }
                        }
                )
        getCompositeDisposable().add(disposable)
    }

    override fun doRegister(account: String, password: String, event: IRegisterModel.RegisterEvent) {
        val loginReq = LoginReq()
        loginReq.username = account
        loginReq.password = CryptoUtil.encryptToSha1(password).toLowerCase(Locale.ENGLISH)
        // The same LoginReq type is used for registration, and action "create" is the field that
        // marks it as a new account.
        loginReq.action = "create"
        loginReq.agency = GlobalConstant.AGENCY

        val apiService: ApiService = ApiManager.getRetrofit(context).create(ApiService::class.java)
        val disposable = apiService.doRegister(loginReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<Any> { response ->
                            if (response is RegisterResp) {
                                // Success is judged only by the server echoing the requested
                                // username; any other value, including null, shows unkonwn_error.
                                if(response.username == account) {
                                    val eventProperties = JSONObject()
                                    eventProperties.put("client error message", "OK")
                                    Amplitude.getInstance().logEvent("Register", eventProperties)
                                    (event as OnRegisterClickEvent).presenter.registerView.showProgress(false)
                                    // The cast just above requires an OnRegisterClickEvent; the
                                    // success dialog that follows leads on to the login through
                                    // onRegisterSuccessClick.
                                    event.presenter.registerView.showRegisterSuccessDialog()
                                }
                                else {
                                    val errMsg = context.getString(R.string.unkonwn_error)
                                    event.onFail(errMsg)
                                }
                            }
                        },
                        Consumer<Any> { response ->
                            if (response is Throwable) {
                                response.printStackTrace()
                                val path = "${context.getString(R.string.api_server)}/HX_Account_CRUD"
                                // Username, action and agency are copied, but the password is not,
                                // so it stays out of the logged parameters.
                                val parameter = LoginReq().apply {
                                    username = loginReq.username
                                    action = loginReq.action
                                    agency = loginReq.agency
                                }
                                val eventProperties = JSONObject()
                                eventProperties.put("path", path)
                                if (parameter != null) {
                                    eventProperties.put("parameter", parameter.toString())
                                }
                                if (response is HttpException) {
                                    eventProperties.put("status code", response.code())
                                    eventProperties.put("error message", response.response()?.errorBody()?.string())
                                } else {
                                    eventProperties.put("error message", response.message)
                                }
                                Amplitude.getInstance().logEvent("Register", eventProperties)

                                if (response is HttpException) {
                                    when {
                                        response.code() == 403 || response.code() == 404 -> {
                                            val errMsg = context.getString(R.string.account_password_error)
                                            event.onFail(errMsg)
                                        }
                                        // 406 is handled only for registration and shows
                                        // duplicate_account; login sends 406 to unkonwn_error.
                                        response.code() == 406 -> {
                                            val errMsg = context.getString(R.string.duplicate_account)
                                            event.onFail(errMsg)
                                        }
                                        else -> {
                                            val errMsg = context.getString(R.string.unkonwn_error)
                                            event.onFail(errMsg)
                                        }
                                    }
                                } else {
                                    val errMsg = response.message ?: context.getString(R.string.unkonwn_error)
                                    event.onFail(errMsg)
                                }
                            }
                        }
                )
        // Added to the BaseModel composite like the login request, so both can be disposed
        // together.
        getCompositeDisposable().add(disposable)
    }
}
