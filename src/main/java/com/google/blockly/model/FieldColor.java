package com.google.blockly.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONObject;

/**
 * Backing model of a field that allows the user to select a color.
 *
 * <p>This field gets rendered as a swatch whose background color is set by the model's color.
 * The control provided by {@link com.google.blockly.android.ui.FieldColorView} opens a modal
 * picker when clicked.</p>
 */
public final class FieldColor extends Field {

    /** The default value of the field. */
    public static final int DEFAULT_COLOR = 0xff0000;

    private int mColor;

    /**
     * Instantiates a color field in this block.
     *
     * @param name The field property name.
     */
    public FieldColor(String name) {
        this(name, DEFAULT_COLOR);
    }

    /**
     * Instantiates a color field in this block.
     *
     * @param name The field property name.
     * @param color The field color.
     */
    public FieldColor(String name, int color) {
        super(name, 4);

        setColor(color);
    }

    /**
     * Parses a field from a JSON definition.
     *
     * <p>Example:
     *
     * <pre>{@code
     * {
     *   "type": "field_colour",
     *   "name": "COLOUR",
     *   "colour": "#90d676"
     * }
     * }</pre>
     *
     * @param json A JSON object representing a color field definition.
     * @return An instance of {@link FieldColor} with the desired properties.
     * @throws BlockLoadingException if the "name" attribute is empty.
     * @throws IllegalArgumentException if the "colour" attribute does not contain a valid color
     *     string. See {@link Color#parseColor(String)} for acceptable formats.
     */
    public static FieldColor fromJson(JSONObject json) throws BlockLoadingException {
        String name = json.optString("name");
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException("field_colour \"name\" attribute must not be empty.");
        }

        String colorAttr = json.optString("colour");
        // A missing or empty "colour" falls back to DEFAULT_COLOR. A malformed one lets
        // parseColor's IllegalArgumentException reach the caller. An alpha byte from "#AARRGGBB"
        // is later dropped.
        int color = TextUtils.isEmpty(colorAttr) ? DEFAULT_COLOR : Color.parseColor(colorAttr);

        return new FieldColor(name, color);
    }

    /**
     * @return A cloned FieldColor with the same name and value as this field.
     */
    @Override
    public FieldColor clone() {
        return new FieldColor(getName(), mColor);
    }

    /**
     * Sets the color from a String.
     *
     * @param newValue A color hex string recognized by {@link Color#parseColor(String)}.
     * @return True if the string was parsed and the color set.
     */
    @Override
    public boolean setFromString(String newValue) {
        boolean changed = false;
        try {
            // On a parse failure the current color is kept and false is returned. True is returned
            // even when the color is unchanged and no event fires.
            int newColor = Color.parseColor(newValue);
            setColor(newColor);
            changed = true;
        } catch (IllegalArgumentException e) {
            // Ignore, return false.
        }
        return changed;
    }

    /**
     * @return The color, as a 24-bit RGB integer.
     */
    public int getColor() {
        return mColor;
    }

    /**
     * @param color The new color; any alpha bits are dropped.
     */
    public void setColor(int color) {
        // Keeps only RGB, e.g. 0x80112233 becomes 0x112233, so colors that differ only in alpha
        // count as equal.
        color = 0x00ffffff & color; // Mask off alpha. This field does not support it.

        // Listeners hear only real changes; mColor starts at 0, so constructing with black fires
        // nothing.
        if (mColor != color) {
            // Read before assigning, since getSerializedValue formats the current mColor.
            String oldValue = getSerializedValue();
            mColor = color;
            fireValueChanged(oldValue, getSerializedValue());
        }
    }

    @Override
    public String getSerializedValue() {
        // Two lowercase hex digits per channel, e.g. 0x90d676 gives "#90d676", which parseColor
        // reads back.
        return String.format("#%02x%02x%02x",
                Color.red(mColor), Color.green(mColor), Color.blue(mColor));
    }
}
