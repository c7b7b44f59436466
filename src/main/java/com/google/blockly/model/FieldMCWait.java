/*
 * Holds one text value for a block field, which starts as "1", and returns it unchanged from
 * getSerializedValue. The value is replaced through setWaitContent or setFromString, with no
 * checks on it. fromJson reads only the definition's "name", so every instance it builds starts at
 * "1". clone copies the name and the text into a new instance.
 */
package com.google.blockly.model;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONObject;

/**
 * Model of a field holding the wait content.
 */
public final class FieldMCWait extends Field {
    private static final String TAG = FieldMCWait.class.getName();
    /**
     * Stored as text, not as a number, so any string a setter passes is kept as it is.
     */
    private String mWaitContent = "1";
    private Resources mResources;
    public FieldMCWait(String name) {
        super(name, 18);
    }

    public static FieldMCWait fromJson(JSONObject json) throws BlockLoadingException {
        String name = json.optString("name");
        // An absent "name" also fails here, because optString returns an empty string for a
        // missing key.
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException("field_mc_function \"name\" attribute must not be empty.");
        }

        return new FieldMCWait(name);
    }

    public String getWaitContent() {
        return mWaitContent;
    }

    public void setWaitContent(String content) {
        String oldValue = mWaitContent;
        mWaitContent = content;
        // The listener call follows the assignment and passes the old and the new text, even when
        // they are equal.
        fireValueChanged(oldValue, content);
    }
    @Override
    public FieldMCWait clone() {
        FieldMCWait copy = new FieldMCWait(getName());
        // The clone gets the name and the text only, and its mResources stays null.
        copy.mWaitContent = mWaitContent;
        return copy;
    }

    @Override
    public boolean setFromString(String value) {
        boolean success = false;
        try {
            String oldValue = mWaitContent;
            mWaitContent = value;
            fireValueChanged(oldValue, value);
            success = true;
        } catch (IllegalArgumentException e) {
            // Some fields may not take arbitrary string inputs and require specific values.
        }
        // This stays false only when an IllegalArgumentException is thrown inside the try block.
        return success;
    }

    @Override
    public String getSerializedValue() {
        String code = mWaitContent;
        // Every serialization logs the text at debug level and returns it as stored.
        Log.d(TAG,"getSerializedValue:"+ code);
        return code;
    }

    public void setResources(Resources resources) {
        this.mResources = resources;
    }



}
