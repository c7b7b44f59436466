/*
 * Holds one text value for a block field, which starts empty, and returns it unchanged from
 * getSerializedValue. The value is replaced through setSpeakContent or setFromString, with no
 * checks on it. fromJson reads only the definition's "name", so every instance it builds starts
 * with empty text. clone copies the name and the text into a new instance.
 */
package com.google.blockly.model;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONObject;

/**
 * Model of a field holding the content to speak.
 */
public final class FieldMCSpeak extends Field {
    private static final String TAG = FieldMCSpeak.class.getName();
    private String mSpeakContent = "";
    private Resources mResources;
    public FieldMCSpeak(String name) {
        super(name, 16);
    }

    public static FieldMCSpeak fromJson(JSONObject json) throws BlockLoadingException {
        String name = json.optString("name");
        // optString yields an empty string when "name" is absent, so this rejects a missing key as
        // well as an empty one.
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException("field_mc_function \"name\" attribute must not be empty.");
        }

        return new FieldMCSpeak(name);
    }

    public String getSpeakContent() {
        return mSpeakContent;
    }

    public void setSpeakContent(String content) {
        String oldValue = mSpeakContent;
        mSpeakContent = content;
        // fireValueChanged runs after the assignment with both the old and the new text, even when
        // they are equal.
        fireValueChanged(oldValue, content);
    }
    @Override
    public FieldMCSpeak clone() {
        // Only the name and the text are copied, and mResources is not carried over.
        FieldMCSpeak clone = new FieldMCSpeak(getName());
        clone.mSpeakContent = mSpeakContent;
        return clone;
    }

    @Override
    public boolean setFromString(String value) {
        boolean success = false;
        try {
            String oldValue = mSpeakContent;
            mSpeakContent = value;
            fireValueChanged(oldValue, value);
            success = true;
        } catch (IllegalArgumentException e) {
            // Some fields may not take arbitrary string inputs and require specific values.
        }
        // This is false only if an IllegalArgumentException escapes the try block.
        return success;
    }

    @Override
    public String getSerializedValue() {
        String code = mSpeakContent;
        // The text is serialized as stored, with no escaping, and every call writes it to the
        // debug log.
        Log.d(TAG,"getSerializedValue:"+ code);
        return code;
    }

    public void setResources(Resources resources) {
        this.mResources = resources;
    }



}
