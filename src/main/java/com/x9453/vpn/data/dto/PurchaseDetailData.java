/*
 * Holds the details of one store purchase: the order and product ids, package name, token,
 * payload, state and time.
 */
package com.x9453.vpn.data.dto;

/**
 * The class and its accessors are final, so nothing can subclass it or override how a value is
 * read or stored.
 */
public final class PurchaseDetailData {
    private String developerPayload;
    private String orderId;
    private String packageName;
    private String productId;
    /**
     * Integer and Long are boxed, unlike the primitives in the other holders, so an unset state or
     * time is null rather than 0. Unboxing either into int or long without a null check throws
     * NullPointerException.
     */
    private Integer purchaseState;
    private Long purchaseTime;
    private String purchaseToken;

    public final String getDeveloperPayload() {
        return developerPayload;
    }

    public final void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public final String getOrderId() {
        return orderId;
    }

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public final String getProductId() {
        return productId;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final Integer getPurchaseState() {
        return purchaseState;
    }

    public final void setPurchaseState(Integer purchaseState) {
        this.purchaseState = purchaseState;
    }

    public final Long getPurchaseTime() {
        return purchaseTime;
    }

    public final void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public final String getPurchaseToken() {
        return purchaseToken;
    }

    public final void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
