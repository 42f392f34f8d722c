/*
 * Runs a background probe that, every 10 seconds while the service lives, reports whether the
 * device has a network and, when it does, checks that an HTTPS request through the current proxy
 * setup succeeds. The worker thread reads doTest, which onDestroy clears to end the loop, and
 * started keeps repeated start commands from adding threads. Results leave only as broadcasts:
 * ACTION_VPN_TEST_STATUS on every pass, and ACTION_VPN_FAIL when the device is connected and the
 * probe fails.
 */
package com.x9453.vpn.service

import android.app.Service
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder

import com.github.shadowsocks.Core
import com.github.shadowsocks.preference.DataStore

import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL

import timber.log.Timber

class CheckSocketConnectService : Service() {

    /**
     * Volatile because onDestroy writes it on the main thread while the worker thread reads it;
     * the loop ends within one sleep after it turns false.
     */
    @Volatile
    private var doTest = true
    private var started = false
    private var count = 0

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        doTest = false
        super.onDestroy()
    }

    private fun testConnection(): Boolean {
        // With no current profile, the probe reports failure without making any request.
        val profile = Core.currentProfile?.first ?: return false
        val url = URL("https", when (profile.route) {
            "china-list" -> "www.qualcomm.cn"
            else -> "www.google.com"
        }, "/generate_204")
        // In vpn mode the request goes out directly; otherwise it is sent through the local SOCKS
        // proxy at DataStore.proxyAddress.
        val conn = if (DataStore.serviceMode == "vpn") url.openConnection()
        else url.openConnection(Proxy(Proxy.Type.SOCKS, DataStore.proxyAddress))
        val httpURLConnection = conn as HttpURLConnection
        httpURLConnection.setRequestProperty("Connection", "close")
        httpURLConnection.instanceFollowRedirects = false
        httpURLConnection.useCaches = false
        try {
            // Reading responseCode performs the request; any I/O failure lands in the catch and
            // yields false, and the connection is closed either way.
            val responseCode = httpURLConnection.responseCode
            return when {
                responseCode == 204 -> true
                // An empty 200 reply also counts as success; contentLengthLong needs API 24, so
                // older devices fall back to the int length.
                responseCode == 200 && (if (Build.VERSION.SDK_INT >= 24) httpURLConnection.contentLengthLong else httpURLConnection.contentLength.toLong()) == 0L -> true
                else -> false
            }
        } catch (e: Exception) {
            Timber.e(e)
        } finally {
            httpURLConnection.disconnect()
        }

        return false
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // A repeated start while running keeps the one probe loop.
        if (started) return START_NOT_STICKY
        started = true

        Thread(Runnable {
            while (doTest) {
                try {
                    // The sleep comes first, so the first report arrives about 10 seconds after
                    // start.
                    Thread.sleep(10000)

                    val connManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connManager.activeNetworkInfo
                    val isConnected: Boolean = (networkInfo != null && networkInfo.isConnectedOrConnecting)

                    sendBroadcast(Intent().apply {
                        action = "ACTION_VPN_TEST_STATUS"
                        putExtra("DATA_IS_CONNECTED", isConnected)
                    })

                    if (isConnected && (testConnection().not() || count > 10)) {
                        sendBroadcast(Intent().apply {
                            action = "ACTION_VPN_FAIL"
                        })
                    }
                } catch (e: Exception) {
                    // Any exception, including an interrupted sleep, is only printed, and the loop
                    // continues while doTest holds.
                    e.printStackTrace()
                }
            }
        }).start()

        // START_NOT_STICKY means the system does not restart the service if it kills it.
        return START_NOT_STICKY
    }
}
