package com.x9453.vpn.ui.promotion;

import com.x9453.vpn.ui.base.IBaseModel;

public interface IPromotionModel extends IBaseModel {

    interface GetPromotionCodeEvent {

    }
}
