package com.braririo.lib.net;

/**
 * Supporting network types between two devices
 */
public enum NetworkType {
    /** WiFi connection */
    Wifi,
    /** Bluetooth connection */
    Bluetooth,
    /** Internet connection */
    Internet;

    /**
     * Transform network type into integer index
     */
    public static int getIndex(NetworkType type) {
        // The index is the declaration order: Wifi 0, Bluetooth 1, Internet 2. Reordering or
        // inserting constants changes every index.
        return type.ordinal();
    }

    /**
     * Parse network type from integer index
     * @param index integer index of network type
     * @return network type
     */
    public static NetworkType fromIndex(int index) {
        for (NetworkType type : NetworkType.values()) {
            if (type.ordinal() == index)
                return type;
        }

        throw new IllegalArgumentException("The given index (" + index + ") is not available");
    }
}
