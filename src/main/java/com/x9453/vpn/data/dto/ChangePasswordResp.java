/*
 * Holds the account record returned after a password change: plan name and period, last login, a
 * password hash, the username, creation and update times, and an integer status, all parsed from
 * JSON.
 */
package com.x9453.vpn.data.dto;

import com.google.gson.annotations.SerializedName;

public class ChangePasswordResp {

    private String plan;
    @SerializedName("plan_begin")
    private String planBegin;
    @SerializedName("plan_end")
    private String planEnd;
    @SerializedName("last_login")
    private String lastLogin;
    /**
     * This holds only the hash text; nothing in this class computes or checks it.
     */
    @SerializedName("password_sha1")
    private String passwordSha1;
    private String username;
    private String dateCreated;
    private String dateUpdated;
    /**
     * A missing status key leaves the int default 0, since the class has only the implicit
     * no-argument constructor.
     */
    private int status;

    public String getPlan() {
        return plan;
    }

    public String getPlanBegin() {
        return planBegin;
    }

    public String getPlanEnd() {
        return planEnd;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getPasswordSha1() {
        return passwordSha1;
    }

    public String getUsername() {
        return username;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public int getStatus() {
        return status;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setPlanBegin(String planBegin) {
        this.planBegin = planBegin;
    }

    public void setPlanEnd(String planEnd) {
        this.planEnd = planEnd;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setPasswordSha1(String passwordSha1) {
        this.passwordSha1 = passwordSha1;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
