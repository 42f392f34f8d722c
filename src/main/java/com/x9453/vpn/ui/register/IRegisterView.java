/*
 * Register-screen view contract: show a success dialog or open the main screen.
 */
package com.x9453.vpn.ui.register;

import com.x9453.vpn.ui.base.IBaseView;

public interface IRegisterView extends IBaseView {

    void showRegisterSuccessDialog();

    void launchMainActivity();
}
