/*
 * Holds the identity of one link between this device and a peer: an id, the network type kept as
 * its enum name, and the names and addresses of both ends, plus an alive flag. The flag is set
 * when the entity is built from devices and cleared by close(). The entity can be written to and
 * rebuilt from an Android Parcel, so it can cross process boundaries. Equality and hashing ignore
 * the alive flag, so a closed or rebuilt copy with the same fields still finds map and set entries
 * keyed by an earlier instance.
 */
package com.braririo.lib.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Closeable;
import java.io.IOException;

/**
 * Represents the connection entity.
 */

public class Connection implements Parcelable, Closeable {

    protected String mId = "";
    protected String mTypeName = "";
    /**
     * Empty by default, so a null self or peer in the constructor leaves these fields as empty
     * strings rather than null.
     */
    protected String mMyName = "", mMyAddress = "";
    protected String mPeerName = "", mPeerAddress = "";
    protected boolean mAlive = false;

    private Connection(Parcel in) {
        readFromParcel(in);
    }

    public Connection() {

    }

    /**
     * Create a new connection entity
     * @param id Connection id
     * @param type Type of the underlying network
     * @param self Local device
     * @param peer Remote peer
     */
    public Connection(String id, NetworkType type, ConnectableDevice self,
                      ConnectableDevice peer) {
        mId = id;
        // The type is kept as its name so that it travels through a Parcel as a plain string;
        // getType() turns it back with valueOf.
        mTypeName = type.name();
        if (self != null) {
            mMyName = self.getId();
            mMyAddress = self.getAddress();
        }

        if (peer != null) {
            mPeerName = peer.getId();
            mPeerAddress = peer.getAddress();
        }

        // Only this constructor marks the entity alive; the no-argument and parcel constructors
        // leave the flag as it was written or false.
        mAlive = true;
    }

    /**
     * Get connection Id
     * @return Connection Id
     */
    public String getId() {
        return mId;
    }

    /**
     * Get type of the underlying network
     * @return Underlying network type
     */
    public NetworkType getType() {
        // valueOf throws IllegalArgumentException when the stored string does not match a
        // NetworkType constant, for example one read from a parcel written by a different enum
        // set.
        return NetworkType.valueOf(mTypeName);
    }

    /**
     * Get local device address
     * @return Local address
     */
    public String getMyAddress() {
        return mMyAddress;
    }

    /**
     * Get peer device name
     * @return Peer device name
     */
    public String getPeerName() {
        return mPeerName;
    }

    /**
     * Get peer device address
     * @return Peer device address
     */
    public String getPeerAddress() {
        return mPeerAddress;
    }

    /**
     * Check if this connection is alive
     * @return true if the connection is alive
     */
    public boolean isAlive() {
        return mAlive;
    }

    @Override
    public void close() throws IOException {
        // Only flips the flag and releases nothing, so the entity stays usable as a map or set key
        // afterwards.
        mAlive = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Connection)) return false;

        Connection that = (Connection) o;

        // Each field is compared null-safely, because readFromParcel can store null strings.
        if (mId != null ? !mId.equals(that.mId) : that.mId != null) return false;
        if (mTypeName != null ? !mTypeName.equals(that.mTypeName) : that.mTypeName != null)
            return false;
        if (mMyName != null ? !mMyName.equals(that.mMyName) : that.mMyName != null) return false;
        if (mMyAddress != null ? !mMyAddress.equals(that.mMyAddress) : that.mMyAddress != null)
            return false;
        if (mPeerName != null ? !mPeerName.equals(that.mPeerName) : that.mPeerName != null)
            return false;
        return mPeerAddress != null ? mPeerAddress.equals(that.mPeerAddress) : that.mPeerAddress == null;

    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier fold over the same six fields that equals compares, so
        // equal entities always hash alike.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mTypeName != null ? mTypeName.hashCode() : 0);
        result = 31 * result + (mMyName != null ? mMyName.hashCode() : 0);
        result = 31 * result + (mMyAddress != null ? mMyAddress.hashCode() : 0);
        result = 31 * result + (mPeerName != null ? mPeerName.hashCode() : 0);
        result = 31 * result + (mPeerAddress != null ? mPeerAddress.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTypeName);
        dest.writeString(mMyName);
        dest.writeString(mMyAddress);
        dest.writeString(mPeerName);
        dest.writeString(mPeerAddress);
        // The boolean travels as a byte, 1 or 0; readFromParcel treats only 1 as alive.
        dest.writeByte((byte) (mAlive ? 1 : 0));
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either method
     * alone would shift every value into the wrong field.
     */
    public void readFromParcel(Parcel in) {
        mId = in.readString();
        mTypeName = in.readString();
        mMyName = in.readString();
        mMyAddress = in.readString();
        mPeerName = in.readString();
        mPeerAddress = in.readString();
        mAlive = in.readByte() == 1;
    }

    @Override
    public String toString() {
        return "Connection{" +
                "mId='" + mId + '\'' +
                ", mTypeName='" + mTypeName + '\'' +
                ", mMyName='" + mMyName + '\'' +
                ", mMyAddress='" + mMyAddress + '\'' +
                ", mPeerName='" + mPeerName + '\'' +
                ", mPeerAddress='" + mPeerAddress + '\'' +
                ", mAlive=" + mAlive +
                '}';
    }

    /**
     * Android rebuilds Parcelable objects through this static CREATOR field, which goes through
     * the private Parcel constructor.
     */
    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel in) {
            return new Connection(in);
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };
}
