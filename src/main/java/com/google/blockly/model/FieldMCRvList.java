package com.google.blockly.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A single choice from a list of options, each a [displayName, value] pair in the JSON
 * "options". The serialized value is the selected option's value; an unknown value selects the
 * first option.
 */
public final class FieldMCRvList extends Field {
    private final List<String> mDisplayNames;
    private final List<String> mValues;
    private int mSelectedIndex;

    public FieldMCRvList(String name, List<String> displayNames, List<String> values) {
        super(name, TYPE_MC_RV_LIST);
        mDisplayNames = displayNames;
        mValues = values;
    }

    public static FieldMCRvList fromJson(JSONObject json) throws BlockLoadingException {
        String name = json.optString("name");
        JSONArray options = json.optJSONArray("options");
        if (TextUtils.isEmpty(name) || options == null || options.length() == 0) {
            throw new BlockLoadingException("field_mc_rvlist needs a \"name\" and \"options\".");
        }
        List<String> displayNames = new ArrayList<>();
        List<String> values = new ArrayList<>();
        try {
            for (int i = 0; i < options.length(); i++) {
                displayNames.add(options.getJSONArray(i).getString(0));
                values.add(options.getJSONArray(i).getString(1));
            }
        } catch (JSONException e) {
            throw new BlockLoadingException("Error reading list options.", e);
        }
        return new FieldMCRvList(name, displayNames, values);
    }

    @Override
    public FieldMCRvList clone() {
        FieldMCRvList field = new FieldMCRvList(getName(), mDisplayNames, mValues);
        field.mSelectedIndex = mSelectedIndex;
        return field;
    }

    @Override
    public boolean setFromString(String newValue) {
        select(Math.max(0, mValues.indexOf(newValue)));
        return true;
    }

    @Override
    public String getSerializedValue() {
        return mValues.get(mSelectedIndex);
    }

    /** The list's title: the first label of the block. */
    public String getListTitle(Context context) {
        List<Field> labels = getBlock().getFieldLabels();
        return labels.isEmpty() ? "" : ((FieldLabel) labels.get(0)).getText();
    }

    public List<String> getDisplayNames() {
        return mDisplayNames;
    }

    public String getSelectedDisplayName() {
        return mDisplayNames.get(mSelectedIndex);
    }

    /** Selects the option with this display name; an unknown name changes nothing. */
    public void setSelectedDisplayName(String displayName) {
        int index = mDisplayNames.indexOf(displayName);
        if (index >= 0) select(index);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /** The options have no icons, so the list shows their names. */
    public int getDrawableIdArray() {
        return 0;
    }

    private void select(int index) {
        if (index != mSelectedIndex) {
            String oldValue = getSerializedValue();
            mSelectedIndex = index;
            fireValueChanged(oldValue, getSerializedValue());
        }
    }
}
