/*
 * Holds a block field whose value is a free-form loop content string, which is stored and
 * serialized unchanged. The field is built from JSON by name only and changed through
 * setLoopContent or setFromString, both of which report the old and new value through
 * fireValueChanged; clone copies it.
 */
package com.google.blockly.model;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONObject;

public final class FieldMCLoop extends Field {

    private final static String TAG = FieldMCLoop.class.getName();

    private Resources mResources;

    /**
     * New fields, including those built by fromJson, start with this content.
     */
    private String mLoopContent = "1";

    public FieldMCLoop(String name) {
        super(name, 17);
    }

    /**
     * Reads only the name; an empty or absent name throws BlockLoadingException.
     */
    public static FieldMCLoop fromJson(JSONObject json) throws BlockLoadingException {
        String name = json.optString("name");
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException("field_mc_function \"name\" attribute must not be empty.");
        }
        return new FieldMCLoop(name);
    }


    public String getLoopContent() {
        return mLoopContent;
    }

    public void setLoopContent(String loopContent) {
        String oldValue = mLoopContent;
        mLoopContent = loopContent;
        // Listeners get the old and new loop content.
        fireValueChanged(oldValue, loopContent);
    }

    @Override
    public FieldMCLoop clone() {
        // The name and loop content are copied.
        FieldMCLoop copy = new FieldMCLoop(getName());
        copy.mLoopContent = mLoopContent;
        return copy;
    }

    @Override
    public boolean setFromString(String newValue) {
        // Stores any string and returns false only when fireValueChanged throws
        // IllegalArgumentException, by which point the new content is already assigned.
        boolean valueIsValid = false;
        try {
            String oldValue = mLoopContent;
            mLoopContent = newValue;
            fireValueChanged(oldValue, newValue);
            valueIsValid = true;
        } catch (IllegalArgumentException exception) {

        }
        return valueIsValid;
    }

    @Override
    public String getSerializedValue() {
        String s = mLoopContent;
        Log.d(TAG, "getSerializedValue:" + s);
        return s;
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }
}
