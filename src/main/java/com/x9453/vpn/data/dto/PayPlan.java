/*
 * Holds one purchasable plan, parsed from JSON and carried between components in a Parcel. The
 * price arrives as two strings, currency and amount, so no numeric parsing happens here, and
 * validDays is the only int. The Parcel constructor and writeToParcel move the six fields in one
 * shared order.
 */
package com.x9453.vpn.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PayPlan implements Parcelable {
    @SerializedName("price_currency")
    private String priceCurrency;
    /**
     * The amount is kept as text, so any arithmetic on it needs the caller to parse it first.
     */
    @SerializedName("price_amount")
    private String priceAmount;
    private String name;
    @SerializedName("valid_days")
    private int validDays;
    @SerializedName("period_type")
    private String periodType;
    @SerializedName("payment_method")
    private String paymentMethod;

    /**
     * The order must match writeToParcel exactly: currency, amount, name, validDays, periodType,
     * paymentMethod. Reordering either side shifts every later value.
     */
    protected PayPlan(Parcel in) {
        priceCurrency = in.readString();
        priceAmount = in.readString();
        name = in.readString();
        validDays = in.readInt();
        periodType = in.readString();
        paymentMethod = in.readString();
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(String priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getValidDays() {
        return validDays;
    }

    public void setValidDays(int validDays) {
        this.validDays = validDays;
    }

    public String getPeriodType() {
        return periodType;
    }

    public void setPeriodType(String periodType) {
        this.periodType = periodType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(priceCurrency);
        dest.writeString(priceAmount);
        dest.writeString(name);
        dest.writeInt(validDays);
        dest.writeString(periodType);
        dest.writeString(paymentMethod);
    }

    /**
     * Rebuilds plans through the protected Parcel constructor, which is the only constructor this
     * class declares.
     */
    public static final Creator<PayPlan> CREATOR = new Creator<PayPlan>() {
        @Override
        public PayPlan createFromParcel(Parcel in) {
            return new PayPlan(in);
        }

        @Override
        public PayPlan[] newArray(int size) {
            return new PayPlan[size];
        }
    };
}
