/*
 * Carries a username, an action and an old and a new password digest for a password change. Gson
 * annotations map the two digest fields to snake-case JSON keys, while username and action keep
 * their field names as keys.
 */
package com.x9453.vpn.data.request;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordReq {
    private String username;
    /**
     * Nothing here hashes, so callers must put the digest strings in through the setters before
     * the object is serialized.
     */
    @SerializedName("password_sha1_old")
    private String passwordSha1Old;
    @SerializedName("password_sha1_new")
    private String passwordSha1New;
    private String action;

    public String getAction() {
        return action;
    }

    public String getPasswordSha1New() {
        return passwordSha1New;
    }

    public String getPasswordSha1Old() {
        return passwordSha1Old;
    }

    public String getUsername() {
        return username;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPasswordSha1New(String passwordSha1New) {
        this.passwordSha1New = passwordSha1New;
    }

    public void setPasswordSha1Old(String passwordSha1Old) {
        this.passwordSha1Old = passwordSha1Old;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
