/*
 * Robolectric tests of the start screens and the app update. EmptyActivity forwards to
 * WelcomeActivity, which shows btnLogin when there is no token and no newer version. The update
 * tests add one tab-separated line (type, version, apk url) to server.versionLines and remove it
 * in finally, because that list outlives the test. A hand-written socket server that sends part of
 * a chunk checks that a cut download is not installed. The last test checks that getFormatVersion
 * orders versions.
 */
package com.x9453.vpn.ui.welcome

import android.content.Intent
import android.view.View
import android.widget.Button
import com.x9453.vpn.AppTest
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.empty.EmptyActivity
import com.x9453.vpn.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

class WelcomeTest : AppTest() {

    @Test
    fun withoutTokenOrNewerVersionTheLoginButtonOpensLogin() {
        Robolectric.buildActivity(EmptyActivity::class.java).setup()
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, nextStarted(WelcomeActivity::class.java)).setup().get()
        val btnLogin = welcome.findViewById<Button>(R.id.btnLogin)
        waitUntil { btnLogin.visibility == View.VISIBLE }

        btnLogin.performClick()
        assertTrue(nextStarted(LoginActivity::class.java) != null)
    }

    @Test
    fun aNewerVersionIsDownloadedAndHandedToTheInstaller() {
        // 1.10 must count as newer than the running build, or no download starts and the waits
        // below run out.
        server.versionLines.add("gtb\t1.10\thttp://127.0.0.1:18453/download/gtb-1.10.apk")
        try {
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            var installer: Intent? = null
            waitUntil { installer = shadowOf(app).nextStartedActivity; installer != null }

            assertEquals(Intent.ACTION_VIEW, installer!!.action)
            assertEquals("application/vnd.android.package-archive", installer!!.type)
            // The installer gets a FileProvider content URI whose update/temp.apk is the file
            // checked at files/temp/temp.apk.
            assertEquals("content://com.x9453.vpn.qcdn.gtb.fileprovider/update/temp.apk", installer!!.data.toString())
            // StubApiServer.apkBytes always returns 8192 bytes, so this length shows the whole
            // download was saved.
            assertEquals(8192L, File(app.filesDir, "temp/temp.apk").length())
            // After handing the file to the installer, the welcome screen finishes itself.
            waitUntil { welcome.isFinishing }
        } finally {
            server.versionLines.removeAt(server.versionLines.size - 1)
        }
    }

    @Test
    fun aDownloadCutShortIsNotHandedToTheInstaller() {
        // sends the first 1000 bytes of an 8 KiB chunk, then drops the connection
        val dropping = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread {
            dropping.accept().use { socket ->
                val request = socket.getInputStream().bufferedReader()
                // The loop reads request lines up to the blank line that ends the headers before
                // answering.
                while (request.readLine().isNotEmpty()) {}
                // The chunk size 2000 is hex for 8192, but only 1000 zero bytes follow before use
                // closes the socket. The client therefore sees the body end early.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n2000\r\n".toByteArray() + ByteArray(1000))
            }
        }
        server.versionLines.add("gtb\t1.10\thttp://127.0.0.1:${dropping.localPort}/gtb-1.10.apk")
        try {
            val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
            // The screen still finishes, but no activity was started, so the partial file never
            // reached an installer.
            waitUntil { welcome.isFinishing }
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            server.versionLines.removeAt(server.versionLines.size - 1)
            // Closing the socket frees the port even if the accept thread never got a connection.
            dropping.close()
        }
    }

    @Test
    fun laterVersionsGiveLargerNumbers() {
        val model = WelcomeModel(app)
        // Removing the dots alone would turn 1.10 into 110 and 2.0 into 20, the wrong order. The
        // test expects getFormatVersion to give strings whose digits compare in release order.
        val number = { version: String -> model.getFormatVersion(version).replace(".", "").toLong() }
        assertTrue(number("1.9") < number("1.10"))
        assertTrue(number("1.10") < number("2.0"))
    }
}
