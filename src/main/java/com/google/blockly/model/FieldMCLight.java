/*
 * Holds one colour for a light block as an ARGB int. The colour is read from a "colour" string in
 * JSON or from setFromString, and written out as lowercase "#rrggbb". getLightColor loads the
 * palette from the light_color array resource. getSelectedIndex searches that loaded palette, so
 * getLightColor must run first. getTitle picks a label from the type of the owning block.
 */
package com.google.blockly.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.android.R;
import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONObject;

public final class FieldMCLight extends Field {
    private static final String TAG = FieldMCLight.class.getSimpleName();

    private int mColor;

    /**
     * An ARGB value, like parsed colours: the palette's first entry, red.
     */
    public static final int DEFAULT_COLOR = 0xFFFF0000;

    public FieldMCLight(String name) {
        this(name, DEFAULT_COLOR);
    }

    public FieldMCLight(String name, int color) {
        super(name, 23);
        // setColor acts only when the colour differs from mColor, which starts at 0, so a colour
        // of 0 passed here sends no change notice.
        setColor(color);
    }

    public static FieldMCLight fromJson(JSONObject json) throws BlockLoadingException {
        String fieldName = json.optString("name");
        if (TextUtils.isEmpty(fieldName)) {
            throw new BlockLoadingException("field_colour \"name\" attribute must not be empty.");
        }
        int value = DEFAULT_COLOR;
        String strColor = json.optString("colour");
        if (!TextUtils.isEmpty(strColor)) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read. It is
            // not caught here, so fromJson fails.
            value = Color.parseColor(strColor);
        }
        return new FieldMCLight(fieldName, value);
    }

    @Override
    public FieldMCLight clone() {
        return new FieldMCLight(getName(), mColor);
    }

    @Override
    public boolean setFromString(String newValue) {
        boolean changed = false;
        try {
            // An unreadable string makes parseColor throw before setColor, so the colour stays and
            // false is returned.
            int color = Color.parseColor(newValue);
            setColor(color);
            changed = true;
        } catch (IllegalArgumentException e) {
        }
        return changed;
    }

    @Override
    public String getSerializedValue() {
        // Alpha is dropped: 0x80FF0000 and 0xFFFF0000 both give "#ff0000".
        return String.format("#%02x%02x%02x",
                Color.red(mColor), Color.green(mColor), Color.blue(mColor));
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        // An equal colour returns without a change notice.
        if (mColor != color) {
            getSerializedValue();
            mColor = color;
            getSerializedValue();
            fireValueChanged("", "");
        }
    }

    private int[] mLightColor;

    /**
     * Rebuilds the palette from resources on each call and keeps it in mLightColor for
     * getSelectedIndex. Entries that cannot be read as a colour become 0.
     */
    public int[] getLightColor(Context context) {
        Log.d(TAG, "getLightColor mLightColor:" + mLightColor);
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.light_color);
        mLightColor = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            mLightColor[i] = typedArray.getColor(i, 0);
        }
        typedArray.recycle();

        Log.d(TAG, "getLightColor mLightColor:" + mLightColor);
        return mLightColor;
    }

    /**
     * Compares exact ints, alpha included. With no match it returns 0, the first palette index.
     */
    public int getSelectedIndex() {
        int result = 0;
        for (int i = 0; i < mLightColor.length; i++) {
            Log.d(TAG, "getSelectedIndex mLightColor[i]:" + mLightColor[i] + " mColor:" + mColor);
            if (mLightColor[i] == mColor) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Reads the type of the block returned by getBlock(). Types other than the five listed give
     * "".
     */
    public String getTitle(Context context) {
        String title = "";
        switch (getBlock().getType()) {
            case "light_all":
                title = context.getString(R.string.block_dialog_light_all);
                break;
            case "light_head":
                title = context.getString(R.string.block_dialog_light_head);
                break;
            case "light_hand_left":
                title = context.getString(R.string.block_dialog_light_left_hand);
                break;
            case "light_hand_right":
                title = context.getString(R.string.block_dialog_light_right_hand);
                break;
            case "light_belly":
                title = context.getString(R.string.block_dialog_light_belly);
                break;
            default: break;
        }
        return title;
    }
}
