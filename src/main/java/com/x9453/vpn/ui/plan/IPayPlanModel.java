/*
 * Contract for the pay-plan model: loadPayPlan delivers a plan list and getPayment delivers an
 * order for a chosen plan, each through its event's onSuccess or onFail, while verifyReceipt
 * returns the raw response as an Observable.
 */
package com.x9453.vpn.ui.plan;

import com.x9453.vpn.data.dto.PayPlan;
import com.x9453.vpn.data.dto.PaymentOrderResp;
import com.x9453.vpn.data.request.VerifyReceiptReq;
import com.x9453.vpn.ui.base.IBaseModel;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

public interface IPayPlanModel extends IBaseModel {

    void loadPayPlan(PayPlanEvent payPlanEvent);

    void getPayment(PayPlan selectedPayPlan, GetPayPlanEvent getPayPlanEvent);

    Observable<ResponseBody> verifyReceipt(VerifyReceiptReq req);

    interface GetPayPlanEvent {
        PayPlanPresenter getPresenter();

        void onSuccess(PaymentOrderResp paymentOrderResp);

        void onFail(String msg);
    }

    interface PayPlanEvent {
        PayPlanPresenter getPresenter();

        void onSuccess(List<PayPlan> payPlans);

        void onFail(String msg);
    }
}
