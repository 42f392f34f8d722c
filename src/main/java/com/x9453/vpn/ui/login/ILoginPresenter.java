/*
 * The login presenter adds nothing to the base lifecycle callbacks.
 */
package com.x9453.vpn.ui.login;

import com.x9453.vpn.ui.base.IBasePresenter;

public interface ILoginPresenter extends IBasePresenter {
}
