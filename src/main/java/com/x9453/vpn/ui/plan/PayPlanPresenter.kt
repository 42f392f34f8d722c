/*
 * Connects the pay-plan screen to its model: creating the view loads the plans, and clicking a
 * plan either starts a store purchase or asks the model for a payment order. Each callback object
 * hands back this presenter, so the model can reach payPlanView directly on an auth failure.
 */
package com.x9453.vpn.ui.plan

import com.x9453.vpn.data.dto.PayPlan
import com.x9453.vpn.data.dto.PaymentOrderResp

class PayPlanPresenter(internal val payPlanView: IPayPlanView, private val payPlanModel: IPayPlanModel) : IPayPlanPresenter {

    override fun onViewCreate() {
        payPlanModel.loadPayPlan(object : IPayPlanModel.PayPlanEvent {
            // Exposes this presenter so the model's 401 path can call
            // payPlanView.showAuthFailDialog.
            override fun getPresenter(): PayPlanPresenter = this@PayPlanPresenter

            override fun onSuccess(payPlans: List<PayPlan>) {
                payPlanView.setPayPlan(payPlans)
            }

            override fun onFail(msg: String) {
                payPlanView.showSnackBar(msg)
            }
        })
    }

    override fun onPayPlanClick(payPlan: PayPlan) {
        if ("HSVPN_GTB" == "HSVPN_IAB") {
            // bill for Google play billing
            payPlanView.purchaseIABProduct("com.x9453.vpn.qcdn.gtb.nrs." + payPlan.name)
        } else {
            // create a payment order on the server
            payPlanView.showProgress(true)
            payPlanModel.getPayment(payPlan, object : IPayPlanModel.GetPayPlanEvent {
                override fun getPresenter(): PayPlanPresenter = this@PayPlanPresenter

                override fun onSuccess(paymentOrderResp: PaymentOrderResp) {
                    payPlanView.showProgress(false)
                    payPlanView.showPaymentOrder(paymentOrderResp)
                }

                override fun onFail(msg: String) {
                    payPlanView.showProgress(false)
                    payPlanView.showSnackBar(msg)
                }
            })
        }
    }
}
