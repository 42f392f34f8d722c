/*
 * Welcome-screen view contract: loading text, opening the main screen, and kill.
 */
package com.x9453.vpn.ui.welcome;

import com.x9453.vpn.ui.base.IBaseView;

public interface IWelcomeView extends IBaseView {

    void showLoadingInfo(boolean show, String info);

    void launchMainActivity();

    void kill();
}
