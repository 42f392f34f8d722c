/*
 * Robolectric tests of the main screen. openMain marks the VPN permission as already granted,
 * builds MainActivity and waits until its private mainModel, read by reflection, holds nodeData.
 * Tests then click the fab and check Core.state, the screen's texts, scheduled alarms, started
 * services, and the HX_Report bodies the server recorded. signIn and pref changes come before
 * openMain so the activity's setup sees them.
 */
package com.x9453.vpn.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.x9453.vpn.AppTest
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.service.CheckSocketConnectService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

class MainScreenTest : AppTest() {

    private fun openMain(): MainActivity {
        // the VPN permission was granted before
        ShadowVpnService.setPrepareResult(null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // openMain returns only after a node has been chosen, so a fab click that follows has a
        // node to connect to.
        waitUntil { model(activity).nodeData != null }
        return activity
    }

    /**
     * mainModel is a private field, so it is read by reflection. Renaming it breaks this helper at
     * run time, not at compile time.
     */
    private fun model(activity: MainActivity): MainModel =
        MainActivity::class.java.getDeclaredField("mainModel").apply { isAccessible = true }.get(activity) as MainModel

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun initPicksTheNodeOfTheStoredLocation() {
        signIn()
        pref.location = "Singapore"
        // Storing "Singapore" before the screen opens makes init pick the node whose location is
        // Singapore.
        assertEquals("Singapore", model(openMain()).nodeData.location)
    }

    @Test
    fun theFabConnectsAndDisconnectsAnUnpaidUserOnTrial() {
        signIn()
        val activity = openMain()
        val fab = activity.findViewById<Button>(R.id.fab)
        // The AlarmManager shadow shows whether connecting scheduled an alarm and whether
        // disconnecting removed it.
        val alarms = shadowOf(app.getSystemService(android.app.AlarmManager::class.java))

        assertTrue(fab.isEnabled)
        // The first click connects. Nothing set pref.location in this test, yet the connected node
        // label reads Tokyo.
        fab.performClick()
        waitUntil { Core.state == BaseService.State.Connected }
        assertEquals(app.getString(R.string.disconnect), fab.text.toString())
        assertEquals(app.getString(R.string.connect_success), text(activity, R.id.textStatus))
        assertEquals("Tokyo", text(activity, R.id.textView2))
        assertEquals(CheckSocketConnectService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertNotNull(alarms.nextScheduledAlarm)

        // The second click disconnects, and the assertions follow without waiting. Status, the
        // change-location link, the fab label and the alarm must all change during the click
        // itself.
        fab.performClick()
        assertEquals(app.getString(R.string.not_connected), text(activity, R.id.textStatus))
        assertEquals(View.VISIBLE, activity.findViewById<TextView>(R.id.textChangeLocation).visibility)
        assertEquals(app.getString(R.string.connect), fab.text.toString())
        assertNull(alarms.nextScheduledAlarm)
    }

    @Test
    fun anUnreachableNodeIsNotStarted() {
        signIn()
        // Singapore's node is expected to be unusable. The no_useable_server snackbar shows, and
        // canStop stays false, so the engine was never started.
        pref.location = "Singapore"
        val activity = openMain()
        activity.findViewById<Button>(R.id.fab).performClick()
        waitUntil { snackbarText(activity) == app.getString(R.string.no_useable_server) }
        assertFalse(Core.state.canStop)
    }

    @Test
    fun anUnknownTokenShowsTheAuthFailDialog() {
        // StubApiServer.authorize answers 401 for a token it never issued. The screen must react
        // with the auth-fail dialog and clear pref.token to "".
        pref.token = "not-a-token"
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitForAuthFailDialog()
        assertEquals("", pref.token)
    }

    @Test
    fun aFailedConnectionCheckStopsTheEngineAndIsLogged() {
        signIn()
        val activity = openMain()
        activity.findViewById<Button>(R.id.fab).performClick()
        waitUntil { Core.state == BaseService.State.Connected }

        // This broadcast action simulates a failed connection check. The app must then stop, show
        // not_connected and send an HX_Report.
        app.sendBroadcast(Intent("ACTION_VPN_FAIL"))
        waitUntil { server.reports.any { it.get("username").asString == pref.account } }
        assertEquals(app.getString(R.string.not_connected), text(activity, R.id.textStatus))
        // reports keeps every HX_Report body in arrival order. Filtering by pref.account and
        // taking the last one picks this run's report even if other bodies are in the list.
        val report = server.reports.last { it.get("username").asString == pref.account }
        assertEquals("termination", report.get("connection_status").asString)
        assertEquals("Tokyo", report.getAsJsonObject("connection").get("location").asString)
    }

    @Test
    fun anUnpaidUserWhoseTrialIsUsedUpDoesNotConnect() {
        signIn()
        pref.trailUsedTime = 1800000
        openMain().findViewById<Button>(R.id.fab).performClick()
        // There is no state change to wait for here, so a fixed 500 ms sleep plus an idle gives
        // any connect attempt time to happen before asserting none started.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(Core.state.canStop)
    }

    @Test
    fun aLocationChosenInRegionConnectsToThatNode() {
        signIn(paid = true)
        pref.location = "Singapore"
        val main = openMain()
        main.findViewById<TextView>(R.id.textChangeLocation).performClick()
        val request = nextStarted(RegionActivity::class.java)!!
        val region = Robolectric.buildActivity(RegionActivity::class.java, request).setup().get()
        val list = region.findViewById<ListView>(R.id.regionList)
        waitUntil { list.adapter != null }

        // Item 0 is expected to be Tokyo, and the click must finish the region screen with
        // RESULT_OK. receiveResult hands that result to main's onActivityResult with null data,
        // which must then connect.
        list.performItemClick(null, 0, 0)
        assertEquals(Activity.RESULT_OK, shadowOf(region).resultCode)
        shadowOf(main).receiveResult(request, shadowOf(region).resultCode, null)
        waitUntil { Core.state == BaseService.State.Connected }
        assertEquals("Tokyo", text(main, R.id.textView2))
        // currentProfile's first is the profile the engine runs, so its name must match the chosen
        // node.
        assertEquals("Tokyo", Core.currentProfile!!.first.name)
    }
}
