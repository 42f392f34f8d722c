/*
 * Login model contract: doLogin takes an account and a password and reports failures as a message
 * through LoginEvent.
 */
package com.x9453.vpn.ui.login;

import com.x9453.vpn.ui.base.IBaseModel;

public interface ILoginModel extends IBaseModel {
	void doLogin(String account, String password, LoginEvent loginEvent);

	interface LoginEvent {
		void onFail(String msg);
	}
}
