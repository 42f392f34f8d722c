/*
 * Connects the main screen to its model and keeps a log of connection events. View lifecycle calls
 * and button clicks are forwarded to the model, which must be a MainModel because each forward
 * casts to it. Failing core events from the model and connection-test broadcasts both go through
 * sendSocketLog, which stamps each entry with the time, the stored account, the device's IPv4
 * address, the latest test result and the model's node. The receiver registered in onViewCreate is
 * unregistered in onViewDestroy, so the two calls have to come in pairs.
 */
package com.x9453.vpn.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.dto.NodeData
import com.x9453.vpn.utils.RxBus
import com.x9453.vpn.utils.SocketLogHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Calendar
import java.util.Enumeration

class MainPresenter(
    private val mainView: IMainView,
    private val mainModel: IMainModel,
    private val context: Context
) : IMainPresenter {
    private val socketLogHelper = SocketLogHelper(context)

    /**
     * Latest connection-test result: null until the first broadcast or a termination event, then
     * carried into every log entry.
     */
    var isConnectTestSuccess: Boolean? = null
    /**
     * Status of the most recent log entry; only sendSocketLog changes it, and the receiver passes
     * it back in for the entries it triggers.
     */
    var socketStatus: SocketLogStates = SocketLogStates.CONNECTION_CLOSE
        private set

    @Suppress("LocalVariableName")
    override fun onViewCreate() {
        (mainModel as MainModel).setCoreEvent(object : IMainModel.VPNCoreEvent {
            override fun onAuthFail() {
                sendSocketLog("auth fail", (mainModel as MainModel).nodeData, SocketLogStates.CONNECTION_FAILED)
                mainView.showAuthFailDialog()
            }

            override fun onError(msg: String, code: Int) {
                sendSocketLog("$msg code:$code", (mainModel as MainModel).nodeData, SocketLogStates.CONNECTION_FAILED)
                mainView.showSnackBar(msg)
            }

            override fun onTermination(msg: String) {
                // Cleared before logging so the termination entry records false as the test
                // result.
                isConnectTestSuccess = false
                sendSocketLog(msg, (mainModel as MainModel).nodeData, SocketLogStates.CONNECTION_TERMINATION)
            }

            override fun onTimeOut() {
                mainView.showPayDialog()
            }
        })

        // Balanced by onViewDestroy; unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        context.registerReceiver(receiver, IntentFilter("ACTION_VPN_TEST_STATUS"))
    }

    override fun onViewResume() {
        val token = PreferenceUtil.getInstance(context).token
        // The model resumes only when a non-empty token is stored; the log helper resumes in every
        // case.
        if (!token.isNullOrEmpty()) {
            (mainModel as MainModel).onViewResume()
        }

        socketLogHelper.onResume();
    }

    override fun onViewDestroy() {
        context.unregisterReceiver(receiver)
        mainModel.onViewDestroy()
    }

    fun onViewStart() {
        (mainModel as MainModel).onViewStart()
        if ("HSVPN_GTB" == "HSVPN_IAB") {
            RxBus.getInstance().register("com.x9453.vpn.qcdn.gtb_iab")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it == "1") {
                        init()
                    } else {
                        mainView.showToast(it as String)
                    }
                }, {

                })
        }
    }

    fun onViewStop() {
        (mainModel as MainModel).onViewStop()
        socketLogHelper.onStop();
        RxBus.getInstance().unregister("com.x9453.vpn.qcdn.gtb_iab")
    }

    fun onConnectClick() {
        (mainModel as MainModel).connectVPN()
    }

    fun onChangeLocationClick() {
        (mainModel as MainModel).changeLocation()
    }

    fun init() {
        (mainModel as MainModel).init()
    }

    fun handleSettingActivityResult(mode: Int) {
        (mainModel as MainModel).handleSettingActivityResult(mode)
    }

    fun handleConnectActivityResult(resultCode: Int) {
        (mainModel as MainModel).handleConnectActivityResult(resultCode)
    }

    fun handlePayActivityResult() {
        (mainModel as MainModel).handlePayActivityResult()
    }

    private fun sendSocketLog(reason: String, nodeData: NodeData?, status: SocketLogStates) {
        // Set first so that later entries from the receiver, which pass socketStatus back in,
        // repeat this status.
        socketStatus = status
        val account = PreferenceUtil.getInstance(context).account
        // First non-loopback IPv4 address of any network interface, or "" when there is none
        var ipAddress: String? = null
        try {
            var networkInterfaces = NetworkInterface.getNetworkInterfaces()
            search@ while (networkInterfaces.hasMoreElements()) {
                var networkInterface: NetworkInterface = networkInterfaces.nextElement()
                var inetAddresses: Enumeration<InetAddress> = networkInterface.getInetAddresses()
                while (inetAddresses.hasMoreElements()) {
                    var inetAddress: InetAddress = inetAddresses.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        ipAddress = inetAddress.getHostAddress();
                        // The labelled break leaves both loops at the first match, so later
                        // interfaces are not examined.
                        break@search
                    }
                }
            }
        } catch (ex: SocketException) {
            // On failure the search stops and ipAddress stays null, which the insert below turns
            // into an empty string.
            ex.printStackTrace();
        }
        socketLogHelper.insertLog(Calendar.getInstance(), account, ipAddress ?: "", reason, isConnectTestSuccess, nodeData, status);
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                // A broadcast without the extra counts as false.
                val isConnectTestSuccess = intent.getBooleanExtra("DATA_IS_CONNECTED", false);
                // Logs only on change: with a stored null, a first true is logged, a second true
                // is not, and a later false is logged again.
                if (isConnectTestSuccess != this@MainPresenter.isConnectTestSuccess) {
                    this@MainPresenter.isConnectTestSuccess = isConnectTestSuccess
                    // The entry has an empty reason and keeps the last status, adding only the new
                    // test result.
                    sendSocketLog("", (mainModel as MainModel).nodeData, socketStatus)
                }
                this@MainPresenter.isConnectTestSuccess = isConnectTestSuccess
            }
        }
    }
}
