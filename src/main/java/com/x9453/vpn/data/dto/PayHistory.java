/*
 * Holds one past order as parsed from JSON: its type as text, and three longs for the order date
 * and the start and end of its validity.
 */
package com.x9453.vpn.data.dto;

import com.google.gson.annotations.SerializedName;

public class PayHistory {
    /**
     * Keys absent from the JSON leave these longs at 0, which cannot be told apart from a real 0.
     */
    @SerializedName("order_valid_begin")
    private long orderValidBegin;
    @SerializedName("order_valid_end")
    private long orderValidEnd;
    @SerializedName("order_type")
    private String orderType;
    @SerializedName("order_date")
    private long orderDate;

    public long getOrderValidBegin() {
        return orderValidBegin;
    }

    public long getOrderValidEnd() {
        return orderValidEnd;
    }

    public String getOrderType() {
        return orderType;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public void setOrderValidBegin(long orderValidBegin) {
        this.orderValidBegin = orderValidBegin;
    }

    public void setOrderValidEnd(long orderValidEnd) {
        this.orderValidEnd = orderValidEnd;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderDate(long orderDate) {
        this.orderDate = orderDate;
    }
}
