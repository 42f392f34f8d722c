/*
 * Holds a payment order reply as three strings: an error text, and a redirect given as data plus a
 * type.
 */
package com.x9453.vpn.data.dto;

import com.google.gson.annotations.SerializedName;

public class PaymentOrderResp {
    /**
     * All three stay null when their JSON keys are missing, and nothing here checks whether the
     * error or the redirect is set.
     */
    @SerializedName("payment_error")
    private String paymentError;
    @SerializedName("payment_redirect_data")
    private String paymentRedirectData;
    @SerializedName("payment_redirect_type")
    private String paymentRedirectType;

    public String getPaymentError() {
        return paymentError;
    }

    public String getPaymentRedirectData() {
        return paymentRedirectData;
    }

    public String getPaymentRedirectType() {
        return paymentRedirectType;
    }

    public void setPaymentError(String paymentError) {
        this.paymentError = paymentError;
    }

    public void setPaymentRedirectData(String paymentRedirectData) {
        this.paymentRedirectData = paymentRedirectData;
    }

    public void setPaymentRedirectType(String paymentRedirectType) {
        this.paymentRedirectType = paymentRedirectType;
    }
}
