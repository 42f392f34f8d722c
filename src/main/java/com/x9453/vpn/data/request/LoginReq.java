/*
 * Carries login or registration data: credentials, action, integration, agency and device details
 * (OS version, model, brand). ApiService posts this same class to both the login and the account
 * endpoints, so any field a caller does not set stays null.
 */
package com.x9453.vpn.data.request;

public class LoginReq {
    private String username;
    private String password;
    /**
     * action and integration are free strings; nothing in this class limits them to known values.
     */
    private String action;
    private String integration;
    private String agency;
    /**
     * Unlike most fields, this one keeps its snake-case name in its getter and setter as well.
     */
    private String os_version;
    private String model;
    private String brand;

    public String getAction() {
        return action;
    }

    public String getAgency() {
        return agency;
    }

    public String getBrand() {
        return brand;
    }

    public String getIntegration() {
        return integration;
    }

    public String getModel() {
        return model;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getPassword() {
        return password;
    }

    public String getUsername() {
        return username;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs_version(String osVersion) {
        this.os_version = osVersion;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String toString() {
        // Builds a debug string from five fields only; os_version, model and brand are left out,
        // so two requests that differ only in device details print the same.
        return "LoginReq{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", action='" + action + '\'' +
                ", integration='" + integration + '\'' +
                ", agency='" + agency + '\'' +
                '}';
    }
}
