/*
 * Groups four purchase identifiers into one read-only value.
 */
package com.x9453.vpn.data.request

data class VerifyReceiptReq(
    val packageName: String,
    val purchaseToken: String,
    val productId: String,
    val orderId: String
)
