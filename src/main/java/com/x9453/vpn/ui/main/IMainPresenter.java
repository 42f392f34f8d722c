/*
 * The main presenter adds nothing to the base lifecycle callbacks.
 */
package com.x9453.vpn.ui.main;

import com.x9453.vpn.ui.base.IBasePresenter;

public interface IMainPresenter extends IBasePresenter {
}
