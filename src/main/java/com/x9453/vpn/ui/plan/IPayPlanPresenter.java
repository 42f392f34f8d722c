/*
 * Presenter contract for the pay-plan screen, adding plan selection.
 */
package com.x9453.vpn.ui.plan;

import com.x9453.vpn.data.dto.PayPlan;
import com.x9453.vpn.ui.base.IBasePresenter;

public interface IPayPlanPresenter extends IBasePresenter {

    void onPayPlanClick(PayPlan payPlan);
}
