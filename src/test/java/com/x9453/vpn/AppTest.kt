package com.x9453.vpn

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.github.shadowsocks.Core
import com.x9453.vpn.data.DatabaseManager
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.request.LoginReq
import com.x9453.vpn.net.ApiManager
import com.x9453.vpn.net.service.ApiService
import com.x9453.vpn.utils.CryptoUtil
import com.x9453.vpn.qcdn.gtb.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.StubApiServer
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.UUID

/**
 * Runs each test against the stub API server on the port that strings.xml names, with the app's
 * singletons cleared: Robolectric gives every test a new application, they would keep the old one.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        private var running: StubApiServer? = null

        /** Started on first use, and again after stopServer(). */
        val server: StubApiServer
            get() = running ?: StubApiServer.start(StubApiServer.PORT).also { running = it }

        fun stopServer() {
            running?.stop()
            running = null
        }
    }

    val app: Application get() = RuntimeEnvironment.getApplication()
    val pref: PreferenceUtil get() = PreferenceUtil.getInstance(app)

    @Before
    fun resetApp() {
        server
        for ((cls, field) in listOf(PreferenceUtil::class.java to "instance", DatabaseManager::class.java to "INSTANCE")) {
            val singleton = cls.getDeclaredField(field).apply { isAccessible = true }
            (singleton.get(null) as? DatabaseManager)?.close()
            singleton.set(null, null)
        }
        Core.listener = null
        Core.stopService()
    }

    /** Runs the main looper until the condition holds, while the io threads and the server work. */
    fun waitUntil(timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The next activity started for the given class, passing over others (such as Dexter's). */
    fun nextStarted(cls: Class<out Activity>): Intent? {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return null
            if (intent.component?.className == cls.name) return intent
        }
    }

    fun waitForAuthFailDialog() {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals(app.getString(R.string.auth_fail), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    fun snackbarText(activity: Activity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    private val api: ApiService get() = ApiManager.getRetrofit(app).create(ApiService::class.java)

    /** Makes an account on the server with the given password hash and returns its name. */
    fun register(passwordHash: String): String {
        val username = "user-" + UUID.randomUUID()
        api.doRegister(LoginReq().apply { this.username = username; password = passwordHash; action = "create" }).blockingFirst()
        return username
    }

    fun sha256(password: String): String = CryptoUtil.encryptToSha256(password).lowercase(Locale.ENGLISH)

    /** Logs in as a new unpaid user, or as the data file's paid one, and stores what login stores. */
    fun signIn(paid: Boolean = false) {
        val username = if (paid) "vip" else register(sha256("secret"))
        val login = api.doLogin(LoginReq().apply {
            this.username = username; password = if (paid) sha256("vip12345") else sha256("secret")
        }).blockingFirst()
        pref.account = username
        pref.token = login.token
        pref.endTime = login.planEnd?.let {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).parse(it.replace("T", " ").replace("Z", ""))!!.time
        } ?: 0L
    }
}
