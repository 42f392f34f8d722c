/*
 * Holds a single upline string read from the JSON key of that name.
 */
package com.x9453.vpn.data.dto;

public class PromotionUpline {
    private String upline;

    public String getUpline() {
        return upline;
    }

    public void setUpline(String upline) {
        this.upline = upline;
    }
}
