/*
 * Checks the typed account and password and shows the progress indicator, then hands the login to
 * the model. OnLoginClickEvent carries the presenter back, so failures hide progress and show a
 * snackbar, and the model reports success through loginView.
 */
package com.x9453.vpn.ui.login

import com.x9453.vpn.qcdn.gtb.R

class LoginPresenter(val loginView: ILoginView, private val loginModel: ILoginModel) : ILoginPresenter {

    override fun onViewCreate() {
    }

    override fun onViewDestroy() {
        loginModel.onViewDestroy()
    }

    fun onLoginClick(account: String, password: String) {
        // Trimming with it <= ' ' strips spaces and control characters, so a blank field prompts
        // with the account string.
        if (account.trim { it <= ' ' }.isEmpty()) {
            loginView.showSnackBar(R.string.account)
            return
        }

        if (password.trim { it <= ' ' }.isEmpty()) {
            loginView.showSnackBar(R.string.password)
            return
        }

        // Progress stays shown until onFail or the model's success path hides it.
        loginView.showProgress(true)
        loginModel.doLogin(account, password, OnLoginClickEvent(this))
    }

    class OnLoginClickEvent(val presenter: LoginPresenter) : ILoginModel.LoginEvent {
        override fun onFail(msg: String) {
            presenter.loginView.showProgress(false)

            presenter.loginView.showSnackBar(msg)
        }

    }
}
