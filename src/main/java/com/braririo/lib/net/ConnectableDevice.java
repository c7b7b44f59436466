/*
 * Holds the identity and addressing fields of a device that can be connected to. equals and
 * hashCode compare all five fields by value, so instances can be set members or map keys.
 */
package com.braririo.lib.net;

public class ConnectableDevice {//儲存的裝置資訊

    /**
     * Set to the empty string by the three-argument constructor; the five-argument one stores
     * whatever it is given, including null.
     */
    private String id;
    private String name;
    /**
     * Compared with == in equals rather than with equals().
     */
    private NetworkType type;
    private String address;
    /**
     * Defaults to "non-robot" unless the five-argument constructor supplies a value.
     */
    private String deviceType;

    public ConnectableDevice(String id, String name, NetworkType type, String address, String deviceType) {
        // Delegates name, type and address, then overwrites the defaults that constructor set for
        // id and deviceType.
        this(name, type, address);
        this.id = id;
        this.deviceType = deviceType;
    }

    public ConnectableDevice(String name, NetworkType type, String address) {
        this.name = name;
        this.type = type;
        this.address = address;
        this.id = "";
        this.deviceType = "non-robot";
    }

    // returns the device name
    public String getId() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDeviceType() {
        return deviceType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof ConnectableDevice) {
            ConnectableDevice that = (ConnectableDevice) obj;
            // A null field equals only a null field. For example, two devices that differ only in
            // id, "" versus null, are not equal.
            return (id != null ? id.equals(((ConnectableDevice) obj).id) : ((ConnectableDevice) obj).id == null)
                    && (name == null ? that.name == null : name.equals(that.name))
                    && type == that.type
                    && (address == null ? that.address == null : address.equals(that.address))
                    && (deviceType == null ? that.deviceType == null : deviceType.equals(that.deviceType));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal devices hash alike. With only id set to
        // "a" (hash 97) and the rest null, the result is 97 × 31^4 = 89,581,537.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (deviceType != null ? deviceType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The labels carry an m prefix that the field names lack.
        return "ConnectableDevice{" +
                "mId='" + id + '\'' +
                ", mName='" + name + '\'' +
                ", mType=" + type +
                ", mAddress='" + address + '\'' +
                ", mDeviceType='" + deviceType + '\'' +
                '}';
    }
}
