/*
 * Carries string key-value options for a connection request across a binder. Callers fill it with
 * putParam; writeToParcel flattens it into a single map, and CREATOR rebuilds it through the
 * parcel constructor.
 */
package com.braririo.lib.net;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class ConnectionParams implements Parcelable {

    @SuppressWarnings("WeakerAccess")
    public static final Creator<ConnectionParams> CREATOR = new Creator<ConnectionParams>() {
        @Override
        public ConnectionParams createFromParcel(Parcel parcel) {
            return new ConnectionParams(parcel);
        }

        @Override
        public ConnectionParams[] newArray(int size) {
            return new ConnectionParams[size];
        }
    };

    /**
     * The map is final, so putParam adds or overwrites entries without ever swapping maps. HashMap
     * accepts null keys and values.
     */
    private final Map<String, String> params = new HashMap<>();

    public ConnectionParams() {
    }

    /**
     * Reads exactly what writeToParcel writes, one map, so the two methods must stay in step.
     */
    protected ConnectionParams(Parcel parcel) {
        //noinspection unchecked
        params.putAll(parcel.readHashMap(HashMap.class.getClassLoader()));
    }

    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public String getParamOrDefault(String key, String val_default) {
        // A missing key and a key mapped to null both yield the default. For example, after
        // putParam("port", null), getParamOrDefault("port", "80") returns "80".
        return params.get(key) != null ? params.get(key) : val_default;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeMap(params);
    }

}
