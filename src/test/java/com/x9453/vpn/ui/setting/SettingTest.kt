/*
 * Robolectric tests of the setting screen. Logout clears the token, stops the engine and finishes
 * with RESULT_OK, and MainActivity answers that result by starting WelcomeActivity. The
 * change-password button opens the change_password_url string with ACTION_VIEW, and back finishes
 * with RESULT_CANCELED. Results reach MainActivity only through receiveResult, called by hand.
 */
package com.x9453.vpn.ui.setting

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import com.github.shadowsocks.Core
import com.github.shadowsocks.Profile
import com.x9453.vpn.AppTest
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.main.MainActivity
import com.x9453.vpn.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingTest : AppTest() {

    private fun openSetting(): SettingActivity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    @Test
    fun logoutEndsTheSessionAndMainReturnsToWelcome() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Starting the engine directly with a hand-made Profile gives logout a running service to
        // stop, without going through the fab.
        Core.startService(Profile("Tokyo", "127.0.0.1", 18453, "p", "aes-256-gcm"))
        main.findViewById<ImageView>(R.id.imageSetup).performClick()
        // The intent that opened SettingActivity is kept as request so receiveResult can match the
        // result to it.
        val request = nextStarted(SettingActivity::class.java)!!
        val setting = Robolectric.buildActivity(SettingActivity::class.java, request).setup().get()

        setting.findViewById<Button>(R.id.btnLogout).performClick()
        assertEquals("", pref.token)
        // canStop false after logout shows the click stopped the service started above.
        assertFalse(Core.state.canStop)
        assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
        assertTrue(setting.isFinishing)

        // Main must answer RESULT_OK from settings by opening WelcomeActivity.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        assertNotNull(nextStarted(WelcomeActivity::class.java))
    }

    @Test
    fun changePasswordOpensItsPage() {
        val setting = openSetting()
        setting.findViewById<Button>(R.id.btnChangePassword).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(app.getString(R.string.change_password_url), intent.dataString)
    }

    @Test
    fun backCancels() {
        val setting = openSetting()
        setting.findViewById<Button>(R.id.btnBack).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).resultCode)
        assertTrue(setting.isFinishing)
    }
}
