/*
 * Holds a device id and an agency string as a plain request object, storing whatever the setters
 * receive with no checks on either value.
 */
package com.x9453.vpn.data.request;

public class AppInstallReq {
    private String device_id;
    private String agency;

    public String getAgency() {
        return agency;
    }

    public String getDeviceId() {
        return device_id;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setDeviceId(String deviceId) {
        this.device_id = deviceId;
    }
}
