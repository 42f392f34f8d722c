/*
 * Describes one server node as parsed from JSON and as passed between Android components in a
 * Parcel. Gson fills the fields by their JSON keys. The Parcel path copies the same ten fields in
 * a fixed order through writeToParcel and the protected Parcel constructor, and writes the nested
 * IpBean as a Parcelable of its own. Both orders must stay identical field for field, or every
 * value after the first mismatch lands in the wrong field.
 */
package com.x9453.vpn.data.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NodeData implements Parcelable {
    /**
     * Rebuilds nodes from a Parcel through the Parcel constructor; newArray only allocates an
     * empty array of the requested size.
     */
    public static final Creator<NodeData> CREATOR = new Creator<NodeData>() {
        @Override
        public NodeData createFromParcel(Parcel in) {
            return new NodeData(in);
        }

        @Override
        public NodeData[] newArray(int size) {
            return new NodeData[size];
        }
    };
    private int port;
    private String location;
    @SerializedName("v2ray_transport")
    private String v2rayTransport;
    @SerializedName("edge_name")
    private String edgeName;
    @SerializedName("v2ray_path")
    private String v2rayPath;
    private String password;
    @SerializedName("enc_method")
    private String encMethod;
    private String type;
    @SerializedName("v2ray_hostname")
    private String v2rayHostname;
    private IpBean ip;

    /**
     * Reads in exactly the order writeToParcel writes: port, then eight strings, then ip. A new
     * field must be added at the same position in both methods.
     */
    protected NodeData(Parcel in) {
        port = in.readInt();
        location = in.readString();
        v2rayTransport = in.readString();
        edgeName = in.readString();
        v2rayPath = in.readString();
        password = in.readString();
        encMethod = in.readString();
        type = in.readString();
        v2rayHostname = in.readString();
        // The IpBean class loader lets the nested object be resolved, and an ip written as null by
        // writeParcelable reads back as null.
        ip = in.readParcelable(IpBean.class.getClassLoader());
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getV2rayTransport() {
        return v2rayTransport;
    }

    public void setV2rayTransport(String v2rayTransport) {
        this.v2rayTransport = v2rayTransport;
    }

    public String getEdgeName() {
        return edgeName;
    }

    public void setEdgeName(String edgeName) {
        this.edgeName = edgeName;
    }

    public String getV2rayPath() {
        return v2rayPath;
    }

    public void setV2rayPath(String v2rayPath) {
        this.v2rayPath = v2rayPath;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncMethod() {
        return encMethod;
    }

    public void setEncMethod(String encMethod) {
        this.encMethod = encMethod;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getV2rayHostname() {
        return v2rayHostname;
    }

    public void setV2rayHostname(String v2rayHostname) {
        this.v2rayHostname = v2rayHostname;
    }

    public IpBean getIp() {
        return ip;
    }

    public void setIp(IpBean ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "NodeData{" +
                "port=" + port +
                ", location='" + location + '\'' +
                ", v2rayTransport='" + v2rayTransport + '\'' +
                ", edgeName='" + edgeName + '\'' +
                ", v2rayPath='" + v2rayPath + '\'' +
                ", password='" + password + '\'' +
                ", encMethod='" + encMethod + '\'' +
                ", type='" + type + '\'' +
                ", v2rayHostname='" + v2rayHostname + '\'' +
                ", ip=" + ip +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are carried, so no special marshalling flags
        // apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(port);
        dest.writeString(location);
        dest.writeString(v2rayTransport);
        dest.writeString(edgeName);
        dest.writeString(v2rayPath);
        dest.writeString(password);
        dest.writeString(encMethod);
        dest.writeString(type);
        dest.writeString(v2rayHostname);
        // Writes the class name of ip and then its contents, passing flags through unchanged.
        dest.writeParcelable(ip, flags);
    }

    /**
     * Holds the address and numeric family of a node's IP; the Parcel carries them as one string
     * followed by one int in both directions.
     */
    public static class IpBean implements Parcelable {
        private String address;
        private int family;

        /**
         * The read order, address then family, mirrors writeToParcel below.
         */
        protected IpBean(Parcel in) {
            address = in.readString();
            family = in.readInt();
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getFamily() {
            return family;
        }

        public void setFamily(int family) {
            this.family = family;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeInt(family);
        }

        /**
         * The creator lets readParcelable in NodeData rebuild the nested ip.
         */
        public static final Creator<IpBean> CREATOR = new Creator<IpBean>() {
            @Override
            public IpBean createFromParcel(Parcel in) {
                return new IpBean(in);
            }

            @Override
            public IpBean[] newArray(int size) {
                return new IpBean[size];
            }
        };

        @Override
        public String toString() {
            return "IpBean{" +
                    "address='" + address + '\'' +
                    ", family=" + family +
                    '}';
        }
    }
}
