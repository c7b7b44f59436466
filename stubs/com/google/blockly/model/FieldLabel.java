// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere):
// only the members this project calls, plus the maker's click listener.
package com.google.blockly.model;

import android.view.View;

import org.json.JSONObject;

/**
 * Fixed text on a block. An MC field's view hands its click listener to every label of its
 * block, so tapping a label opens the same picker.
 */
public class FieldLabel extends Field {
    private final String mText;
    private View.OnClickListener mClickListener;

    public FieldLabel(String name, String text) {
        super(name, TYPE_LABEL);
        mText = text == null ? "" : text;
    }

    public static FieldLabel fromJson(JSONObject json) {
        return new FieldLabel(json.optString("name", null), json.optString("text", ""));
    }

    public String getText() {
        return mText;
    }

    /** Stores the listener and tells the label's view, which may have been built before. */
    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
        fireValueChanged("", "");
    }

    public View.OnClickListener getClickListener() {
        return mClickListener;
    }

    @Override
    public FieldLabel clone() {
        return new FieldLabel(getName(), mText);
    }

    @Override
    public boolean setFromString(String newValue) {
        return false;
    }

    @Override
    public String getSerializedValue() {
        return mText;
    }
}
