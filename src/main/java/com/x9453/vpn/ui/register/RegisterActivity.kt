/*
 * Register screen that collects an account and two password fields and hands them to the
 * presenter, while the login button and the has-account text just close it. onCreate must build
 * the model and the presenter before wiring the listeners, because onClick uses registerPresenter.
 * The presenter then drives the screen through IRegisterView: it toggles progress, shows the
 * success dialog and starts the main screen.
 */
package com.x9453.vpn.ui.register

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseActivity
import com.x9453.vpn.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_register.*
import java.text.SimpleDateFormat
import java.util.Locale

class RegisterActivity : BaseActivity(), View.OnClickListener, IRegisterView {

    private lateinit var registerPresenter: IRegisterPresenter
    private lateinit var registerModel: IRegisterModel

    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH)

    override fun launchMainActivity() {
        startActivity(Intent(this@RegisterActivity, MainActivity::class.java))
        // Finishing removes the register screen, so Back from the main screen does not return
        // here.
        finish()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.registerButton -> {
                // The raw field text is passed as typed; checking the fields and comparing the two
                // passwords is left to the presenter.
                registerPresenter.onRegisterClick(account.text.toString(), password.text.toString(), passwordAgain.text.toString())
            }
            R.id.textHasAccount,
            R.id.loginButton -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)
        registerModel = RegisterModel(this)
        registerPresenter = RegisterPresenter(this, registerModel)
        registerButton.setOnClickListener(this)
        loginButton.setOnClickListener(this)
        textHasAccount.setOnClickListener(this)
    }

    override fun showProgress(show: Boolean) {
        // Progress and form are set opposite to each other, so exactly one of them is visible.
        loginProgress.visibility = if (show) View.VISIBLE else View.GONE
        loginForm.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun showRegisterSuccessDialog() {
        // The dialog can't be cancelled, so the user must confirm; confirming reads the fields
        // again and passes the account and password to onRegisterSuccessClick.
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.register_success))
            .setPositiveButton(R.string.confirm, DialogInterface.OnClickListener { _, _ ->
                registerPresenter.onRegisterSuccessClick(account.text.toString(), password.text.toString())
            })
            .setCancelable(false)
            .create()
            .show()
    }
}
