/*
 * Robolectric tests, run against the stub server, of two things: the TrailReceiver counting trial
 * minutes and stopping the engine, and SocketLogHelper sending stored connection logs and deleting
 * them. A last test reopens the log database after its version is set to 33.
 */
package com.x9453.vpn.receiver

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import com.github.shadowsocks.Core
import com.github.shadowsocks.Profile
import com.github.shadowsocks.bg.BaseService
import com.x9453.vpn.AppTest
import com.x9453.vpn.data.DatabaseManager
import com.x9453.vpn.ui.main.SocketLogStates
import com.x9453.vpn.utils.SocketLogHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Calendar

class TrailAndLogTest : AppTest() {

    /**
     * Starts the engine with a local profile, so the receiver has a connection to count against.
     */
    private fun connect() = Core.startService(Profile("Tokyo", "127.0.0.1", 18453, "p", "aes-256-gcm"))

    private fun trailBroadcast() {
        app.sendBroadcast(Intent(app, TrailReceiver::class.java))
        // A condition that holds at once still idles the main looper once, which delivers the
        // broadcast.
        waitUntil { true }
    }

    @Test
    fun anUnpaidMinuteCountsAndTheLastOneStopsTheEngine() {
        connect()
        // 1680000 plus one minute of 60000 gives 1740000 and the engine stays up; the next minute
        // gives 1800000 and the engine is stopped.
        pref.trailUsedTime = 1680000
        trailBroadcast()
        assertEquals(1740000, pref.trailUsedTime)
        assertEquals(BaseService.State.Connected, Core.state)

        trailBroadcast()
        assertEquals(1800000, pref.trailUsedTime)
        assertEquals(BaseService.State.Stopped, Core.state)
    }

    @Test
    fun aPaidMinuteDoesNotCount() {
        connect()
        // An end time one hour (3600000 ms) ahead makes the user paid, so the minute is not
        // counted.
        pref.endTime = System.currentTimeMillis() + 3600000
        trailBroadcast()
        assertEquals(0, pref.trailUsedTime)
        assertEquals(BaseService.State.Connected, Core.state)
    }

    private fun storedLogs() = DatabaseManager.getInstance(app).socketLogDao.performAllLog().blockingGet()

    private fun insertLog(reason: String, helper: SocketLogHelper = SocketLogHelper(app), calendar: Calendar = Calendar.getInstance()) =
            helper.insertLog(calendar, pref.account, "127.0.0.1", reason, true, null, SocketLogStates.CONNECTION_TERMINATION)

    private fun reported(reason: String) = server.reports.filter { it.get("failed_reason").asString == reason }

    @Test
    fun aLogEntryIsReportedThenRemoved() {
        signIn()
        insertLog("probe failed")
        // Waits for both the server to get the report and the row to be deleted.
        waitUntil { reported("probe failed").isNotEmpty() && storedLogs().isEmpty() }
        assertEquals("termination", reported("probe failed")[0].get("connection_status").asString)
        assertEquals("online", reported("probe failed")[0].get("network_status").asString)
    }

    @Test
    fun anEntryStaysWhileTheServerIsDownAndIsSentOnResume() {
        signIn()
        // With the server down, the entry must still be stored after 500 ms, not dropped after the
        // failed send.
        stopServer()
        insertLog("server down")
        waitUntil { storedLogs().size == 1 }
        Thread.sleep(500)
        assertEquals(1, storedLogs().size)

        // The getter starts a new server, which has no old tokens, so the user signs in again.
        server // back up, it has forgotten the old token
        signIn()
        SocketLogHelper(app).onResume()
        waitUntil { storedLogs().isEmpty() }
        assertEquals(1, reported("server down").size)
    }

    @Test
    fun entriesOfOverlappingBatchesAreReportedOnce() {
        signIn()
        val helper = SocketLogHelper(app)
        val start = System.currentTimeMillis()
        // Timestamps start, start+1 and so on keep the four entries apart.
        for (i in 0 until 4) insertLog("overlap $i", helper, Calendar.getInstance().apply { timeInMillis = start + i })
        // A list read while a batch is sending is dropped and waits for the next trigger, as on
        // resume; each trigger starts one more overlapping batch.
        waitUntil { helper.onResume(); (0 until 4).all { reported("overlap $it").isNotEmpty() } && storedLogs().isEmpty() }
        // Gives late duplicate reports time to arrive before counting.
        Thread.sleep(500)
        assertEquals(listOf(1, 1, 1, 1), (0 until 4).map { reported("overlap $it").size })
    }

    @Test
    fun aDatabaseAtTheDeclaredVersionOpens() {
        // Creates the database file; resetApp then closes DatabaseManager so the file can be
        // opened directly.
        storedLogs()
        val path = app.getDatabasePath("DatabaseManager").path
        resetApp()
        SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE).use { it.version = 33 }
        // No entry was inserted, so opening must give an empty list.
        assertEquals(0, storedLogs().size)
    }
}
