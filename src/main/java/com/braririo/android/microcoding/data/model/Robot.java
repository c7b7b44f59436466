/*
 * Holds a robot's names, id and network addresses as plain strings and lets them travel between
 * Android components as a Parcelable. The field constructor normalizes displayName and id.
 * writeToParcel and the Parcel constructor move the six strings in one fixed order, and equals,
 * hashCode and toString all cover the same six fields.
 */
package com.braririo.android.microcoding.data.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Objects;

public class Robot implements Parcelable {
    private String name;
    private String displayName;
    private String id;
    private String btMacAddress;
    private String wifiMacAddress;
    private String ipAddress;

    /**
     * Leaves every field null; the displayName and id fallbacks below are applied only by the
     * six-argument constructor, not by this one or the setters.
     */
    public Robot() {
    }

    public Robot(String name, String displayName, String id,
                 String btMacAddress, String wifiMacAddress, String ipAddress) {
        this.name = name;
        // A null or empty displayName falls back to name, e.g. ("arm", "", ...) gives displayName
        // "arm".
        this.displayName = (!TextUtils.isEmpty(displayName)) ? displayName : name;
        // A null id becomes "", so robots built here never carry a null id.
        this.id = (id == null) ? "" : id;
        this.btMacAddress = btMacAddress;
        this.wifiMacAddress = wifiMacAddress;
        this.ipAddress = ipAddress;
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; changing either order
     * without the other would shift every field.
     */
    private Robot(Parcel in) {
        this.name = in.readString();
        this.displayName = in.readString();
        this.id = in.readString();
        this.btMacAddress = in.readString();
        this.wifiMacAddress = in.readString();
        this.ipAddress = in.readString();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBtMacAddress() {
        return btMacAddress;
    }

    public void setBtMacAddress(String btMacAddress) {
        this.btMacAddress = btMacAddress;
    }

    public String getWifiMacAddress() {
        return wifiMacAddress;
    }

    public void setWifiMacAddress(String wifiMacAddress) {
        this.wifiMacAddress = wifiMacAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.displayName);
        dest.writeString(this.id);
        dest.writeString(this.btMacAddress);
        dest.writeString(this.wifiMacAddress);
        dest.writeString(this.ipAddress);
    }

    /**
     * Used by the Parcelable machinery to rebuild Robot instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<Robot> CREATOR = new Parcelable.Creator<Robot>() {
        @Override
        public Robot createFromParcel(Parcel source) {
            return new Robot(source);
        }

        @Override
        public Robot[] newArray(int size) {
            return new Robot[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // Only the exact same class can be equal. TextUtils.equals treats two nulls as equal, so
        // fields that are null on both sides still match.
        if (o == null || getClass() != o.getClass())
            return false;
        Robot r = (Robot) o;
        return TextUtils.equals(r.name, name)
                && TextUtils.equals(r.displayName, displayName)
                && TextUtils.equals(r.id, id)
                && TextUtils.equals(r.btMacAddress, btMacAddress)
                && TextUtils.equals(r.wifiMacAddress, wifiMacAddress)
                && TextUtils.equals(r.ipAddress, ipAddress);
    }

    @Override
    public int hashCode() {
        // On KITKAT and later, Objects.hash combines the six fields with multiplier 31 from seed
        // 1. Below that, the manual loop uses seed 17 and multiplier 37, with null counted as 0.
        // The two branches give different numbers for the same robot, but each agrees with equals
        // on one device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Objects.hash(name, displayName, id, btMacAddress, wifiMacAddress, ipAddress);
        } else {
            int result = 17;
            result = 37 * result + (name != null ? name.hashCode() : 0);
            result = 37 * result + (displayName != null ? displayName.hashCode() : 0);
            result = 37 * result + (id != null ? id.hashCode() : 0);
            result = 37 * result + (btMacAddress != null ? btMacAddress.hashCode() : 0);
            result = 37 * result + (wifiMacAddress != null ? wifiMacAddress.hashCode() : 0);
            result = 37 * result + (ipAddress != null ? ipAddress.hashCode() : 0);
            return result;
        }
    }

    @Override
    public String toString() {
        return "(" + name + ", " + displayName + ", " + id + ", " + btMacAddress + ", " + wifiMacAddress + ", " + ipAddress + ")";
    }
}
