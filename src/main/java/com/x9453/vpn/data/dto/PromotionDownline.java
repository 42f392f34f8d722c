/*
 * Declares no fields, so an instance holds no data at all.
 */
package com.x9453.vpn.data.dto;

public class PromotionDownline {

    public PromotionDownline() {
    }
}
