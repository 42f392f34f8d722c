/*
 * Register-screen presenter contract: handle a sign-up attempt with password confirmation, then
 * sign-in after success.
 */
package com.x9453.vpn.ui.register;

import com.x9453.vpn.ui.base.IBasePresenter;

public interface IRegisterPresenter extends IBasePresenter {

    void onRegisterClick(String account, String password, String passwordAgain);

    void onRegisterSuccessClick(String account, String password);
}
