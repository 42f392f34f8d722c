/*
 * Welcome-screen presenter contract, adding nothing to the base.
 */
package com.x9453.vpn.ui.welcome;

import com.x9453.vpn.ui.base.IBasePresenter;

public interface IWelcomePresenter extends IBasePresenter {

}
