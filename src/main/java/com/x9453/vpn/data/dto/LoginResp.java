/*
 * Holds a login reply: the server nodes on offer, credit, a token, a status code, and the
 * account's plan, username, plan period and last login time.
 */
package com.x9453.vpn.data.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResp {
    private ArrayList<NodeData> server_list;
    /**
     * credit and status are ints, so keys absent from the reply read as 0, while token stays null.
     */
    private int credit;
    private String token;
    private int status;
    private String plan;
    private String username;
    @SerializedName("plan_begin")
    private String planBegin;
    @SerializedName("plan_end")
    private String planEnd;
    /**
     * It has no annotation, so it is matched to the dateLastLogin key rather than a snake_case
     * one.
     */
    private String dateLastLogin;

    public String getPlan() {
        return plan;
    }

    public String getUsername() {
        return username;
    }

    public String getPlanBegin() {
        return planBegin;
    }

    public String getPlanEnd() {
        return planEnd;
    }

    public String getDateLastLogin() {
        return dateLastLogin;
    }

    /**
     * Returns the stored list itself; this is null when the reply had no server_list.
     */
    public ArrayList<NodeData> getServerList() {
        return server_list;
    }

    public int getCredit() {
        return credit;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPlanBegin(String planBegin) {
        this.planBegin = planBegin;
    }

    public void setPlanEnd(String planEnd) {
        this.planEnd = planEnd;
    }

    public void setDateLastLogin(String dateLastLogin) {
        this.dateLastLogin = dateLastLogin;
    }

    public void setServerList(ArrayList<NodeData> server_list) {
        this.server_list = server_list;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
