/*
 * Actions every view must provide, such as messages, a return to welcome and an auth-failure
 * dialog; only showProgress has an empty default.
 */
package com.x9453.vpn.ui.base;

public interface IBaseView {
	default void showProgress(boolean progress) {
	}

	void showToast(int resId);

	void showToast(String res);

	void showSnackBar(int resId);

	void showSnackBar(String res);

	void launchWelcomeActivity();

	void showAuthFailDialog();
}
