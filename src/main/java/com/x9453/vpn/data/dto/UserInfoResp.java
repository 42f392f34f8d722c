/*
 * Holds a user's plan, plan period, username and status as parsed from JSON.
 */
package com.x9453.vpn.data.dto;

public class UserInfoResp {
    private String plan;
    /**
     * The snake_case field names match the JSON keys directly, which is why the accessors are
     * getPlan_begin and getPlan_end rather than camel case.
     */
    private String plan_begin;
    private String plan_end;
    private String username;
    /**
     * A missing status key reads as 0.
     */
    private int status;

    public String getPlan() {
        return plan;
    }

    public String getPlan_begin() {
        return plan_begin;
    }

    public String getPlan_end() {
        return plan_end;
    }

    public String getUsername() {
        return username;
    }

    public int getStatus() {
        return status;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setPlan_begin(String plan_begin) {
        this.plan_begin = plan_begin;
    }

    public void setPlan_end(String plan_end) {
        this.plan_end = plan_end;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
