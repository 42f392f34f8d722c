/*
 * The view side of the welcome screen. Its presenter is built over a WelcomeModel and drives the
 * screen through the IWelcomeView callbacks: progress, loading text, opening the main screen or
 * closing. The login button opens LoginActivity directly, outside the presenter.
 */
package com.x9453.vpn.ui.welcome

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import com.x9453.vpn.qcdn.gtb.R
import com.x9453.vpn.ui.base.BaseActivity
import com.x9453.vpn.ui.login.LoginActivity
import com.x9453.vpn.ui.main.MainActivity

class WelcomeActivity : BaseActivity(), IWelcomeView {

    private lateinit var welcomePresenter: IWelcomePresenter
    private lateinit var welcomeModel: IWelcomeModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome)

        // The model is built first, because the presenter takes it.
        welcomeModel = WelcomeModel(this)
        welcomePresenter = WelcomePresenter(this, welcomeModel)

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
        }

        // Runs last, so everything the presenter shows is already set up.
        welcomePresenter.onViewCreate()
    }

    /**
     * super is not called, so Back does nothing here unless the presenter acts; the cast needs the
     * presenter to be a WelcomePresenter.
     */
    override fun onBackPressed() {
        (welcomePresenter as WelcomePresenter).onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        welcomePresenter.onViewDestroy()
    }

    /**
     * The progress bar shows while the version is checked; then the login button takes its place.
     */
    override fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.welcomeProgress).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btnLogin).visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun showLoadingInfo(show: Boolean, info: String) {
        val textLoadingInfo = findViewById<TextView>(R.id.textLoadingInfo)
        // The text is set even when it is hidden.
        textLoadingInfo.text = info
        textLoadingInfo.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun launchMainActivity() {
        // finish removes this screen, so Back from the main screen does not return to it.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun kill() {
        finish()
    }
}
