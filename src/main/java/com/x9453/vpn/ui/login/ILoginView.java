/*
 * The login view adds one action to the base view: opening the main screen.
 */
package com.x9453.vpn.ui.login;

import com.x9453.vpn.ui.base.IBaseView;

public interface ILoginView extends IBaseView {
	void launchMainActivity();
}
