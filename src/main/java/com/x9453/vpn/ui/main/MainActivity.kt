/*
 * Main screen of a VPN client: it wires the screen's buttons to a presenter or to other
 * activities, draws the connection state and timers the presenter pushes back, and passes activity
 * results on. onCreate builds MainModel and MainPresenter, attaches listeners and then calls
 * onViewCreate and init. Lifecycle callbacks are forwarded to the presenter, which calls back
 * through the IMainView methods such as requestVPNPermission, updateState, setConnectTime and
 * showPayDialog. Request codes 1, 2 and 3 link each startActivityForResult call to its handler in
 * onActivityResult. Several branches compare the fixed string "HSVPN_GTB" with literals to pick
 * visibility and colours.
 */
package com.x9453.vpn.ui.main

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.amplitude.api.Amplitude
import com.amplitude.api.Identify
import com.github.shadowsocks.bg.BaseService
import com.x9453.vpn.App
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.data.dto.NodeData
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseActivity
import com.x9453.vpn.ui.plan.PayPlanActivity
import com.x9453.vpn.ui.promotion.PromotionActivity
import com.x9453.vpn.ui.setting.SettingActivity

class MainActivity : BaseActivity(), IMainView {

    /**
     * Both are assigned in onCreate, and reading either one before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainModel: IMainModel
    lateinit var mainPresenter: IMainPresenter

    /**
     * Request code 1 comes back from both the VPN permission prompt and RegionActivity, so both go
     * through the connect handler. 2 is SettingActivity and 3 is PayPlanActivity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Codes other than 1 to 3 go to the superclass, so results from activities not started
        // here are still delivered.
        when (requestCode) {
            1 -> (mainPresenter as MainPresenter).handleConnectActivityResult(resultCode)
            2 -> (mainPresenter as MainPresenter).handleSettingActivityResult(resultCode)
            3 -> (mainPresenter as MainPresenter).handlePayActivityResult()
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onResume() {
        super.onResume()
        mainPresenter.onViewResume()

        if ("HSVPN_GTB" == "HSVPN_IAB") {
            (application as App).queryPurchasesAsync()
        }
    }

    /**
     * onViewStart and onViewStop come in pairs around each visible period, so the presenter can
     * begin and end work in step with them.
     */
    override fun onStart() {
        super.onStart()

        (mainPresenter as MainPresenter).onViewStart()

    }

    override fun onStop() {
        super.onStop()

        (mainPresenter as MainPresenter).onViewStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        mainPresenter.onViewDestroy()
    }

    /**
     * VpnService.prepare returns null when permission is already granted. In that case a RESULT_OK
     * is passed straight into onActivityResult under code 1, so the same connect handler runs
     * whether or not the system prompt was shown.
     */
    override fun requestVPNPermission() {
        val intent = android.net.VpnService.prepare(this)

        if (intent != null) {
            startActivityForResult(intent, 1)
        } else {
            onActivityResult(1, Activity.RESULT_OK, null)
        }
    }

    override fun setConnectTime(connectTimeText: String?, leftTimeText: String?) {
        findViewById<TextView>(R.id.textConnectTime).text = connectTimeText
        findViewById<TextView>(R.id.textLeftTime).text = leftTimeText
    }

    /**
     * Only Connected and Stopping change the left-time frame, the location link and the location
     * text. Connecting and every other state leave those views as they were last set, while the
     * button and the status line below are set for every state.
     */
    override fun updateState(state: BaseService.State, sNode: NodeData?) {
        if (state == BaseService.State.Connected) {
            findViewById<LinearLayout>(R.id.frameLeftTime).visibility = View.VISIBLE

            // A null node stores a null location in preferences and clears the shown text.
            PreferenceUtil.getInstance(this).location = sNode?.location
            findViewById<TextView>(R.id.textChangeLocation).visibility = View.INVISIBLE

            findViewById<TextView>(R.id.textView2).text = sNode?.location

        } else if (state == BaseService.State.Stopping) {
            findViewById<LinearLayout>(R.id.frameLeftTime).visibility = View.GONE

            findViewById<TextView>(R.id.textConnectTime).text = getString(R.string.not_connected)
            findViewById<TextView>(R.id.textChangeLocation).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textView2).text = ""
        }

        // Connecting and Connected label the button "disconnect", and every other state labels it
        // "connect".
        when (state) {
            BaseService.State.Connecting, BaseService.State.Connected -> {
                findViewById<Button>(R.id.fab).setText(R.string.disconnect)

                // The subject is the literal "HSVPN_GTB", so the else branch runs here: an orange
                // background with dark text.
                when ("HSVPN_GTB") {
                    "KVPN" -> {
                        findViewById<Button>(R.id.fab).setBackgroundResource(R.drawable.red_button_xml)
                        findViewById<Button>(R.id.fab).setTextColor(Color.WHITE)
                    }

                    else -> {
                        findViewById<Button>(R.id.fab).setBackgroundResource(R.drawable.orange_button)
                        findViewById<Button>(R.id.fab).setTextColor(Color.parseColor("#4a4956"))
                    }
                }
            }

            else -> {
                findViewById<Button>(R.id.fab).setText(R.string.connect)

                when ("HSVPN_GTB") {
                    "KVPN" -> {
                        findViewById<Button>(R.id.fab).setBackgroundResource(R.drawable.blue_button)
                        findViewById<Button>(R.id.fab).setTextColor(Color.parseColor("#3e3a39"))
                    }

                    else -> {
                        findViewById<Button>(R.id.fab).setBackgroundResource(R.drawable.blue_button)
                        findViewById<Button>(R.id.fab).setTextColor(Color.WHITE)
                    }
                }
            }
        }

        // This must run after the colour choice above so that the grey style wins whenever the
        // button is disabled. The button stays enabled only when the state can be stopped or is
        // Stopped.
        findViewById<Button>(R.id.fab).isEnabled  = state.canStop || state == BaseService.State.Stopped
        if (!findViewById<Button>(R.id.fab).isEnabled) {
            findViewById<Button>(R.id.fab).setBackgroundResource(R.drawable.grey_button)
            findViewById<Button>(R.id.fab).setTextColor(Color.parseColor("#979797"))
        }

        // Stopped and any state not listed fall through to the not-connected text.
        val id = when (state) {
            BaseService.State.Connecting -> R.string.connecting
            BaseService.State.Connected -> R.string.connect_success
            BaseService.State.Stopping -> R.string.stopping
            else -> R.string.not_connected
        }
        findViewById<TextView>(R.id.textStatus).setText(id)
    }

    /**
     * Because super is not called, Back does nothing on this screen instead of finishing it.
     */
    override fun onBackPressed() {
        // no super method
    }

    override fun showPayDialog() {
        if ("HSVPN_GTB" == "HSVPN_GTB" ||
            "HSVPN_GTB" == "CYPLEX" ||
            "HSVPN_GTB" == "RAZERCYPLEX" ||
            "HSVPN_GTB" == "DIGI_HSVPN" ||
            "HSVPN_GTB" == "GGPACYPLEXVPN" ||
            "HSVPN_GTB" == "CELCOMCYPLEXVPN")
            return

        // The dialog size is given in dp and converted to pixels. At density 2.0 that is 275 × 2 =
        // 550 by 191 × 2 = 382 px.
        val density = resources.displayMetrics.density
        val dialogView = layoutInflater.inflate(R.layout.dialog_pay, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(dialogView)
        val dialog = builder.create()
        // Yes closes the dialog before opening the plan screen under code 3, so its result goes to
        // handlePayActivityResult.
        dialogView.findViewById<Button>(R.id.btnYes).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.dismiss()
                startActivityForResult(Intent(this@MainActivity, PayPlanActivity::class.java), 3)
            }
        })
        dialogView.findViewById<Button>(R.id.btnNo).setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                dialog.dismiss()
            }
        })
        // A transparent window background lets the inflated layout's own background set the
        // dialog's visible shape.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout((275 * density).toInt(), (191*density).toInt())
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The stored account is sent to Amplitude as the "user name" property. Since the two
        // literals are equal, it also becomes the Amplitude user id.
        val account = PreferenceUtil.getInstance(this).getAccount()
        val identify = Identify().set("user name", account)
        Amplitude.getInstance().identify(identify)
        if ("user name" == "user name") {
            Amplitude.getInstance().setUserId(account)
        }

        setContentView(R.layout.layout_main)
        // The presenter needs the model, so the model is created first. Both are created after
        // setContentView and before any listener that uses mainPresenter.
        mainModel = MainModel(this)
        mainPresenter = MainPresenter(this, mainModel, this)

        findViewById<Button>(R.id.btnPromotion).setOnClickListener {
            startActivity(Intent(this, PromotionActivity::class.java))
        }

        // The first comparison matches, so the promotion button is INVISIBLE and keeps its space
        // in the layout.
        if ("HSVPN_GTB" == "HSVPN_GTB" ||
            "HSVPN_GTB" == "CYPLEX" ||
            "HSVPN_GTB" == "DIGI_HSVPN" ||
            "HSVPN_GTB" == "RAZERCYPLEX" ||
            "HSVPN_GTB" == "GGPACYPLEXVPN" ||
            "HSVPN_GTB" == "CELCOMCYPLEXVPN") {
            findViewById<Button>(R.id.btnPromotion).visibility = View.INVISIBLE
        } else {
            findViewById<Button>(R.id.btnPromotion).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.fab).setOnClickListener {
            (mainPresenter as MainPresenter).onConnectClick()
        }

        findViewById<Button>(R.id.btnBuy).setOnClickListener {
            startActivityForResult(Intent(this, PayPlanActivity::class.java), 3)
        }

        // The subject matches the first branch, so the buy button is hidden the same way.
        when ("HSVPN_GTB") {
            "HSVPN_GTB" -> findViewById<Button>(R.id.btnBuy).visibility = View.INVISIBLE
            else -> findViewById<Button>(R.id.btnBuy).visibility = View.VISIBLE
        }

        findViewById<ImageView>(R.id.imageSetup).setOnClickListener {
            startActivityForResult(Intent(this, SettingActivity::class.java), 2)
        }

        // The OR keeps the existing paint flags and only adds the underline.
        findViewById<TextView>(R.id.textChangeLocation).paintFlags = findViewById<TextView>(R.id.textChangeLocation).paintFlags or Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.textChangeLocation).setOnClickListener {
            // The region picker reuses code 1, the same code as the VPN permission prompt, so
            // picking a region goes through the connect handler.
            startActivityForResult(Intent(this, RegionActivity::class.java), 1)
        }

        // This runs last, after every view and listener is in place, so presenter callbacks such
        // as updateState find a complete screen.
        mainPresenter.onViewCreate()

        (mainPresenter as MainPresenter).init()
    }
}
