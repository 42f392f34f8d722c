package com.x9453.vpn.ui.register;

import com.x9453.vpn.ui.base.IBaseModel;

public interface IRegisterModel extends IBaseModel {

    interface RegisterEvent {

    }

    interface LoginEvent {

    }
}
