/*
 * Describes one connection endpoint: an address with a numeric family inside a nested IpBean, plus
 * port, edge name, location, type and encryption method. Values are stored without validation.
 * Port and family are ints, so an unset one reads as 0 rather than null.
 */
package com.x9453.vpn.data.request;

public class ConnectionReq {
    /**
     * Null until setIp is called; getIp returns the same IpBean instance that was set, so changes
     * made to it afterwards are seen through this request.
     */
    private IpBean ip;
    private int port;
    private String edge_name;
    private String location;
    private String type;
    private String enc_method;

    public String getEdge_name() {
        return edge_name;
    }

    public String getEnc_method() {
        return enc_method;
    }

    public IpBean getIp() {
        return ip;
    }

    public String getLocation() {
        return location;
    }

    public int getPort() {
        return port;
    }

    public String getType() {
        return type;
    }

    public void setEdge_name(String edgeName) {
        this.edge_name = edgeName;
    }

    public void setEnc_method(String encMethod) {
        this.enc_method = encMethod;
    }

    public void setIp(IpBean ip) {
        this.ip = ip;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Static nested, so an IpBean can be built on its own, filled with an address and an int
     * family, and then passed to setIp.
     */
    public static class IpBean {
        private String address;
        private int family;

        public String getAddress() {
            return address;
        }

        public int getFamily() {
            return family;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setFamily(int family) {
            this.family = family;
        }
    }
}
