/*
 * Has the same shape as ChangePasswordReq, but with integration in place of action, and with the
 * two password fields serialized under the keys password_old and password_new.
 */
package com.x9453.vpn.data.request;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordReqV2 {
    private String username;
    /**
     * The JSON key names no hash algorithm, and the setter stores whatever string it receives, so
     * the caller alone decides what form the password takes.
     */
    @SerializedName("password_old")
    private String passwordSha256Old;
    @SerializedName("password_new")
    private String passwordSha256New;
    private String integration;

    public String getIntegration() {
        return integration;
    }

    public String getPasswordSha256New() {
        return passwordSha256New;
    }

    public String getPasswordSha256Old() {
        return passwordSha256Old;
    }

    public String getUsername() {
        return username;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public void setPasswordSha256New(String passwordSha256New) {
        this.passwordSha256New = passwordSha256New;
    }

    public void setPasswordSha256Old(String passwordSha256Old) {
        this.passwordSha256Old = passwordSha256Old;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
