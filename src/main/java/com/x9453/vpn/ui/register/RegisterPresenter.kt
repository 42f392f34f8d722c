/*
 * Input is checked in order (account, password, matching password), and only the first failure is
 * shown. The model then gets event objects holding the presenter, and through them the model's
 * failures reach the view.
 */
package com.x9453.vpn.ui.register

import com.x9453.vpn.qcdn.gtb.R

class RegisterPresenter(val registerView: IRegisterView, private val registerModel: IRegisterModel) : IRegisterPresenter {

    override fun onViewDestroy() {
        registerModel.onViewDestroy()
    }

    override fun onRegisterClick(account: String, password: String, passwordAgain: String) {
        // The trim lambda removes spaces and control characters at both ends, like Java's trim, so
        // an account of spaces counts as empty.
        if (account.trim { it <= ' ' }.isEmpty()) {
            registerView.showSnackBar(R.string.account)
            return
        }

        if (password.trim { it <= ' ' }.isEmpty()) {
            registerView.showSnackBar(R.string.password)
            return
        }

        // The passwords are compared untrimmed, so " abc" and "abc" do not match.
        if (password != passwordAgain) {
            registerView.showSnackBar(R.string.password_not_match)
            return
        }

        // The progress is shown before the model works; each onFail below hides it again.
        registerView.showProgress(true)
        registerModel.doRegister(account, password, OnRegisterClickEvent(this))
    }

    /**
     * Logs in with the account and password just registered.
     */
    override fun onRegisterSuccessClick(account: String, password: String) {
        registerView.showProgress(true)
        registerModel.doLogin(account, password, OnRegisterSuccessClickEvent(this))
    }
}

class OnRegisterClickEvent(val presenter: RegisterPresenter) : IRegisterModel.RegisterEvent {
    override fun onFail(msg: String) {
        presenter.registerView.showProgress(false)
        presenter.registerView.showSnackBar(msg)
    }
}

class OnRegisterSuccessClickEvent(val presenter: RegisterPresenter) : IRegisterModel.LoginEvent {
    override fun onFail(msg: String) {
        presenter.registerView.showProgress(false)
        presenter.registerView.showSnackBar(msg)
    }
}
