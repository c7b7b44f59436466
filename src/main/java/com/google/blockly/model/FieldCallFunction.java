package com.google.blockly.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.utils.BlockLoadingException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Backing model of a field that holds the name of a function to call.
 */
public final class FieldCallFunction extends Field {

    private static final String TAG = "FieldCallFunction";

    /**
     * Stays null until set; getFunctionName reports null and empty alike as "", so serialization
     * never yields null.
     */
    private String mFunctionName;

    private LinkedHashMap<FieldFunction, String> mFunctionNameHashMap; // 对应函数数据源

    private FieldFunction mNumberMachine;  // 调用函数的number machine

    public FieldCallFunction(String name) {
        super(name, 12);
    }

    /**
     * Parses a field from a JSON definition.
     *
     * @param json A JSON object representing a call function field definition.
     * @return An instance of {@link FieldCallFunction} with the desired name.
     * @throws BlockLoadingException if the "name" attribute is empty.
     */
    public static FieldCallFunction fromJson(JSONObject json) throws BlockLoadingException {
        String name = json.optString("name");
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException("field_colour \"name\" attribute must not be empty.");
        }

        return new FieldCallFunction(name);
    }

    /**
     * @return A cloned FieldCallFunction with the same name as this field.
     */
    @Override
    public FieldCallFunction clone() {
        // The field name and function name are copied; the clone starts without a name map or
        // number machine.
        FieldCallFunction copy = new FieldCallFunction(getName());
        copy.mFunctionName = mFunctionName;
        return copy;
    }

    /**
     * Sets the function name from a String.
     *
     * @param newValue The function name.
     * @return True if the value was set.
     */
    @Override
    public boolean setFromString(String newValue) {
        boolean changed = false;
        try {
            setFunctionName(newValue);
            Log.d(TAG, "FieldCallFunction setFromString:" + newValue);
            changed = true;
        } catch (IllegalArgumentException e) {
            // Ignore, return false.
        }
        return changed;
    }

    /**
     * @return A string for the function name.
     */
    @Override
    public String getSerializedValue() {
        String name = getFunctionName();
        Log.d(TAG, "getSerializedValue:" + name);
        return name;
    }

    /**
     * Removes the calling number machine from the data source and returns the remaining names.
     */
    public List<String> getFunctionNameList() {
        // The entry is removed from a copy, so the map shared with the function fields keeps the
        // number machine's next title. The map must be set before this is called.
        LinkedHashMap<FieldFunction, String> functionNames = new LinkedHashMap<>(mFunctionNameHashMap);
        functionNames.remove(mNumberMachine);
        // The copy keeps insertion order, so positions line up with getSelectedIndex.
        return new ArrayList<>(functionNames.values()); // FIXME: 提高效率
    }

    /**
     * @return The function name, or an empty string if none is set.
     */
    public String getFunctionName() {
        if (mFunctionName == null || mFunctionName.isEmpty()) {
            return "";
        } else {
            return mFunctionName;
        }
    }

    /**
     * @param functionName The function name.
     */
    public void setFunctionName(String functionName) {
        String oldValue = getFunctionName();
        this.mFunctionName = functionName;
        Log.d(TAG, "setFunctionName:" + mFunctionName);
        fireValueChanged(oldValue, getFunctionName());
    }

    /**
     * Kept by reference and unchecked; its insertion order sets both the list order and the
     * selected index.
     */
    public void setFunctionNameHashMap(LinkedHashMap functionNameHashMap) {
        this.mFunctionNameHashMap = functionNameHashMap;
    }

    public void setNumberMachine(FieldFunction numberMachine) {
        this.mNumberMachine = numberMachine;
    }

    public int getSelectedIndex() {
        List<String> allValue = getFunctionNameList();
        // Position of the first equal name in the list the dialog shows, or -1 if the name is
        // absent or unset.
        return allValue.indexOf(mFunctionName);
    }

}
