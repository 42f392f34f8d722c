package com.x9453.vpn.ui.register;

import com.x9453.vpn.ui.base.IBasePresenter;

public interface IRegisterPresenter extends IBasePresenter {

}
