/*
 * Robolectric tests of the plan purchase screen. openPlans signs in, builds PayPlanActivity and
 * keeps it in the activity field. It then waits for the recycler adapter and lays the list out by
 * hand, so each row's btnPlan button exists. Clicking a plan leads to one of two order forms: HTML
 * loaded into the WebView, or a link opened with ACTION_VIEW. The file-chooser test sets the
 * activity's callback and photo path directly and calls onActivityResult itself.
 */
package com.x9453.vpn.ui.plan

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.x9453.vpn.AppTest
import com.x9453.vpn.qcdn.gtb.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PayPlanTest : AppTest() {

    private lateinit var activity: PayPlanActivity

    /** Opens the plans and returns the button of each listed plan. */
    private fun openPlans(): List<Button> {
        signIn()
        activity = Robolectric.buildActivity(PayPlanActivity::class.java).setup().get()
        val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { recyclerView.adapter != null }
        // Without this measure and layout, no rows are bound, findViewHolderForAdapterPosition
        // gives null and the !! throws. Rows falling outside the 480 by 800 box get no holder
        // either.
        recyclerView.measure(0, 0)
        recyclerView.layout(0, 0, 480, 800)
        return (0 until recyclerView.adapter!!.itemCount).map {
            recyclerView.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<Button>(R.id.btnPlan)
        }
    }

    @Test
    fun onlyThisBuildsPlansAreListed() {
        val buttons = openPlans()
        assertEquals(3, buttons.size)
        assertEquals("$ 9.99 USD / 30day", buttons[0].text.toString())
        assertEquals("$ 24.99 USD / 3month", buttons[1].text.toString())
    }

    @Test
    fun anHtmlOrderShowsInTheWebView() {
        openPlans()[0].performClick()
        val webView = activity.findViewById<WebView>(R.id.webView)
        waitUntil { webView.visibility == View.VISIBLE }
        val page = shadowOf(webView).lastLoadData.data
        // StubApiServer.orderHtml writes "plan: amount currency", so plan yfkj_30d at 9.99 USD
        // gives "yfkj_30d: 9.99 USD". Passing page as the assertion message prints the whole page
        // on failure.
        assertTrue(page, page.contains("yfkj_30d: 9.99 USD"))
    }

    @Test
    fun aLinkOrderOpensTheBrowser() {
        openPlans()[1].performClick()
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        // For a plan whose payment_method is "link", StubApiServer.paymentOrder returns port
        // 18453's /order/ plus the order number, which starts at 1001.
        assertTrue(intent!!.dataString!!.startsWith("http://127.0.0.1:18453/order/"))
    }

    @Test
    fun aCameraPhotoReturnedWithoutADataUriReachesThePage() {
        openPlans()
        var chosen: Array<Uri>? = null
        // Request code 1 with an empty result Intent has no data URI. The activity must fall back
        // to mCameraPhotoPath and hand the callback an array holding just that URI.
        activity.mFilePathCallback = ValueCallback { chosen = it }
        activity.mCameraPhotoPath = "file:/pictures/JPEG_1.jpg"
        activity.onActivityResult(1, Activity.RESULT_OK, Intent())
        assertEquals(listOf(Uri.parse("file:/pictures/JPEG_1.jpg")), chosen!!.toList())
    }

    @Test
    fun anUnknownTokenShowsTheAuthFailDialog() {
        pref.token = "not-a-token"
        Robolectric.buildActivity(PayPlanActivity::class.java).setup()
        waitForAuthFailDialog()
    }
}
