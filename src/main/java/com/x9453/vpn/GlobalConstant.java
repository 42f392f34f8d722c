/*
 * Holds app-wide constants; the static initializer sets the agency code once, and the getters read
 * it and a fixed limit value.
 */
package com.x9453.vpn;

public final class GlobalConstant {
    public static final GlobalConstant INSTANCE;
    public static String AGENCY;

    public final String getAGENCY() {
        return AGENCY;
    }

    public final int getFREE_LIMIT_TIME() {
        return 1800000;
    }

    private GlobalConstant() {

    }

    static {
        INSTANCE  = new GlobalConstant();
        String agency;
        // The selector is the literal "HSVPN_GTB", so the first case always runs and AGENCY
        // becomes "gtb".
        switch("HSVPN_GTB") {
            case "HSVPN_GTB":
                agency = "gtb";
                break;
            default:
                agency = "hsvpn";
        }

        AGENCY = agency;
    }
}
