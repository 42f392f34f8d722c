package com.x9453.vpn.ui.plan;

import com.x9453.vpn.ui.base.IBaseModel;

public interface IPayPlanModel extends IBaseModel {

    interface GetPayPlanEvent {

    }

    interface PayPlanEvent {

    }
}
