/*
 * Robolectric tests of the promotion screen. They cover the shown code and QR image, copying the
 * promotion link, saving the QR code as a PNG under the public Pictures folder, and opening and
 * closing the rules screen. Every click goes through click, so the main looper runs after it and
 * the next click and any toast are handled before the checks read them.
 */
package com.x9453.vpn.ui.promotion

import android.content.ClipboardManager
import android.os.Environment
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.x9453.vpn.AppTest
import com.x9453.vpn.qcdn.gtb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class PromotionTest : AppTest() {

    /** ButterKnife takes one click until the main looper has run again. */
    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCodeShowsAndItsLinkIsCopiedAndSaved() {
        signIn()
        val activity = Robolectric.buildActivity(PromotionActivity::class.java).setup().get()
        val code = activity.findViewById<TextView>(R.id.textPromotionCode)
        waitUntil { code.text.isNotEmpty() }
        assertNotNull(activity.findViewById<ImageView>(R.id.imageQRCode).drawable)

        click(activity, R.id.btnCopyLink)
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()
        // StubApiServer.promoteCode builds the url as port 18453's /promote?code= plus the
        // 8-character code, and the clipboard must hold exactly that link.
        assertEquals("http://127.0.0.1:18453/promote?code=${code.text}", clip)
        assertEquals(app.getString(R.string.copy_link), ShadowToast.getTextOfLatestToast())

        click(activity, R.id.btnDownloadQRCode)
        // The saved file is named promotion_ plus the code plus .png. A non-zero length shows
        // something was written, and the toast must be qrcode_saved formatted with the file's
        // absolute path.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "promotion_${code.text}.png")
        assertTrue(file.length() > 0)
        assertEquals(app.getString(R.string.qrcode_saved, file.absolutePath), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun copyingWithoutACodeCopiesNothing() {
        // With a token the server does not know, no code is ever loaded. Copying after the
        // auth-fail dialog must leave the clipboard empty and show no copy_link toast.
        pref.token = "not-a-token"
        val activity = Robolectric.buildActivity(PromotionActivity::class.java).setup().get()
        waitForAuthFailDialog()
        click(activity, R.id.btnCopyLink)
        assertNull(activity.getSystemService(ClipboardManager::class.java).primaryClip)
        assertNotEquals(app.getString(R.string.copy_link), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theRuleTextOpensTheRulesWhoseCloseFinishesThem() {
        // There is no signIn here. The rules page must open and close without a session.
        val activity = Robolectric.buildActivity(PromotionActivity::class.java).setup().get()
        click(activity, R.id.textPromotionRule)
        val rules = Robolectric.buildActivity(PromotionRuleActivity::class.java, nextStarted(PromotionRuleActivity::class.java)).setup().get()
        click(rules, R.id.imageClose)
        // isFinishing being true shows the imageClose click called finish.
        assertTrue(rules.isFinishing)
    }
}
