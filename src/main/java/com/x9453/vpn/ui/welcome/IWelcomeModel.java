package com.x9453.vpn.ui.welcome;

import com.x9453.vpn.ui.base.IBaseModel;

public interface IWelcomeModel extends IBaseModel {

    interface CheckVersionEvent {

    }
}
