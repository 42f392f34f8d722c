/*
 * Pairs a username with a password digest for a payment-record request; Gson writes the digest
 * under the key password_sha1 and the username under its field name.
 */
package com.x9453.vpn.data.request;

import com.google.gson.annotations.SerializedName;

public class PaymentRecordReq {
    private String username;
    @SerializedName("password_sha1")
    private String passwordSha1;

    public String getPasswordSha1() {
        return passwordSha1;
    }

    public String getUsername() {
        return username;
    }

    public void setPasswordSha1(String passwordSha1) {
        this.passwordSha1 = passwordSha1;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
