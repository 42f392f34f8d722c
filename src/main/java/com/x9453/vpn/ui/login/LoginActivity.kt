/*
 * Drives the login screen. onCreate builds the model and presenter, asks for storage permissions,
 * hides the register controls for this flavor, restores the remembered account and then hands
 * control to the presenter. Clicks go through onClick, which saves the remember-me choice, passes
 * the typed credentials to the presenter, or opens registration. The presenter calls back through
 * showProgress and launchMainActivity and is told when the view is destroyed.
 */
package com.x9453.vpn.ui.login

import android.Manifest.permission
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.x9453.vpn.data.PreferenceUtil
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseActivity
import com.x9453.vpn.ui.main.MainActivity
import com.x9453.vpn.ui.register.RegisterActivity

class LoginActivity : BaseActivity(), View.OnClickListener, ILoginView {

    private lateinit var loginPresenter: ILoginPresenter
    private lateinit var loginModel: ILoginModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        loginModel = LoginModel(this)
        loginPresenter = LoginPresenter(this, loginModel)

        // Both listener callbacks are empty, so the result of the permission request does not
        // affect the rest of onCreate.
        Dexter.withActivity(this)
                .withPermissions(
                        permission.WRITE_EXTERNAL_STORAGE,
                        permission.READ_EXTERNAL_STORAGE
                ).withListener(
                        object : MultiplePermissionsListener {
                            override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            }
                            override fun onPermissionRationaleShouldBeShown(
                                    permissions: List<PermissionRequest>,
                                    token: PermissionToken
                            ) { }
                        }
                ).check()

        //cannot register
        findViewById<Button>(R.id.btnRegister)
                .visibility = when("HSVPN_GTB"){
            "HSVPN_GTB" -> View.INVISIBLE
            else -> View.VISIBLE
        }
        // The flavor is a constant, so visibility is fixed for each build; both register
        // controls use the same check and are always shown or hidden together.
        findViewById<Button>(R.id.btnRegister).setOnClickListener(this)

        findViewById<TextView>(R.id.textRegister)
                .visibility = when("HSVPN_GTB"){
            "HSVPN_GTB" -> View.INVISIBLE
            else -> View.VISIBLE
        }
        findViewById<TextView>(R.id.textRegister).setOnClickListener(this)

        // The saved account is prefilled only when remember-me was on; the password field is never
        // filled here.
        if (PreferenceUtil.getInstance(this).rememberMe){
            findViewById<EditText>(R.id.account)?.setText(PreferenceUtil.getInstance(this).account)
        }

        findViewById<Switch>(R.id.switchRememberMe).isChecked = PreferenceUtil.getInstance(this).rememberMe
        findViewById<Switch>(R.id.switchRememberMe).setOnClickListener(this)
        // Despite its id, registerButton is the control that submits the login in onClick.
        findViewById<Button>(R.id.registerButton).setOnClickListener(this)

        // Called last, once every view and listener above is in place.
        loginPresenter.onViewCreate()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.switchRememberMe -> {
                // Each toggle is written to preferences at once, before any login attempt.
                PreferenceUtil.getInstance(this).rememberMe = findViewById<Switch>(R.id.switchRememberMe).isChecked
            }
            R.id.registerButton -> {
                // The text is passed as typed, with no trimming or checks here; the cast requires
                // loginPresenter to be a LoginPresenter, since onLoginClick is called on that
                // class.
                val email = findViewById<EditText>(R.id.account).text.toString()
                val password = findViewById<EditText>(R.id.password).text.toString()
                (loginPresenter as LoginPresenter).onLoginClick(email, password)
            }
            R.id.textRegister, R.id.btnRegister -> {
                startActivity(Intent(this, RegisterActivity::class.java))
            }
        }
    }

    override fun showProgress(show: Boolean){
        // The progress bar and the form always take opposite states, so the form is hidden while
        // the progress bar shows.
        findViewById<ProgressBar>(R.id.loginProgress)?.visibility = if (show) View.VISIBLE else View.GONE
        findViewById<ConstraintLayout>(R.id.loginForm)?.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is notified only after the activity's own teardown in super.onDestroy.
        loginPresenter.onViewDestroy()
    }

    override fun launchMainActivity(){
        val intent = Intent(this, MainActivity::class.java)

        startActivity(intent)
        // finish removes the login screen from the back stack, so Back from the main screen does
        // not return here.
        finish()
    }

}
