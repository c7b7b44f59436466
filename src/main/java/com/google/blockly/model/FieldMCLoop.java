package com.google.blockly.model;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONObject;

/**
 * Holds the loop content as a plain string that starts as "1" and is serialized unchanged.
 */
public final class FieldMCLoop extends Field {

    private final static String TAG = FieldMCLoop.class.getName();

    private Resources mResources;

    private String mLoopContent = "1";

    public FieldMCLoop(String name) {
        super(name, 17);
    }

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
        mLoopContent = loopContent;
        // Listeners get empty old and new values, not the loop content, so they cannot tell what
        // changed.
        fireValueChanged("", "");
    }

    @Override
    public FieldMCLoop clone() {
        // Only the name is copied, so a clone starts again at "1" and has no Resources set.
        return new FieldMCLoop(getName());
    }

    @Override
    public boolean setFromString(String newValue) {
        boolean valueIsValid = false;
        try {
            // The content is assigned before notifying, so it stays set even if the catch below
            // runs and false is returned.
            mLoopContent = newValue;
            fireValueChanged("", "");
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
