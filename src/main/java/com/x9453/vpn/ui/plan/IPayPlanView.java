/*
 * View contract for the pay-plan screen: display plans and a payment order, and start a purchase
 * for a product id.
 */
package com.x9453.vpn.ui.plan;

import com.x9453.vpn.data.dto.PayPlan;
import com.x9453.vpn.data.dto.PaymentOrderResp;
import com.x9453.vpn.ui.base.IBaseView;

import java.util.List;

public interface IPayPlanView extends IBaseView {

    void setPayPlan(List<PayPlan> payPlans);

    void showPaymentOrder(PaymentOrderResp paymentOrderResp);

    void purchaseIABProduct(String product_id);
}
