/*
 * Holds one long read from the date_install key, with an explicit empty constructor and plain
 * accessors.
 */
package com.x9453.vpn.data.dto;

import com.google.gson.annotations.SerializedName;

public class AppInstalled {
    @SerializedName("date_install")
    private long dateInstall;

    public AppInstalled() {
    }

    public long getDateInstall() {
        return dateInstall;
    }

    public void setDateInstall(long dateInstall) {
        this.dateInstall = dateInstall;
    }
}
