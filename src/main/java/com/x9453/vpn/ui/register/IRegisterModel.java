/*
 * Sign-in and sign-up model contract; each call takes account and password, and its event reports
 * only failure, through onFail.
 */
package com.x9453.vpn.ui.register;

import com.x9453.vpn.ui.base.IBaseModel;

public interface IRegisterModel extends IBaseModel {

    void doLogin(String account, String password, LoginEvent event);

    void doRegister(String account, String password, RegisterEvent event);

    interface RegisterEvent {
        void onFail(String msg);
    }

    interface LoginEvent {
        void onFail(String msg);
    }
}
