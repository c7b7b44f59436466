/*
 * Holds a two-level choice for a block: a layer-1 option, such as TouchAction or ListenAction, and
 * a layer-2 option under it, each an Option with a key and a display value. fromJson builds an
 * insertion-ordered map from each layer-1 Option to its list of layer-2 Options and wraps it in
 * Options. The selection is kept as two keys that start at TouchAction and "0". The setters find
 * the layer-1 entry by key or value, walk its layer-2 list, and each ends with fireValueChanged.
 * getSerializedValue and setFromString turn the selection into and out of a "layer1,layer2" string
 * whose second part depends on the layer-1 key.
 */
package com.google.blockly.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.utils.BlockLoadingException;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldMCCondition extends Field {
    private static final String TAG = "FieldMCCondition";

    /**
     * Wraps the map built by fromJson; every lookup below reads its mOptionList, keyed by layer-1
     * Option, with each layer-2 list kept in JSON order.
     */
    private Options mOptions;
    /**
     * Key of the selected layer-1 Option. The lookups match it against Option.key, never against
     * Option.value.
     */
    private String mSelectedLayer1Key = null;
    /**
     * Key of the selected layer-2 Option within the selected layer-1 list. For TouchAction,
     * updateField writes it straight from the serialized string, so it is not checked against the
     * stored keys.
     */
    private String mSelectedLayer2Key = null;
    /**
     * Read from the JSON "block1" and "block2" entries; only the getters below read them.
     */
    private String mBlockType1;
    private String mBlockType2;

    private FieldMCCondition(String name,
                             String blockType1,
                             String blockType2,
                             LinkedHashMap<Option, LinkedList<Option>> optionsLinkedList) {
        super(name, 24);
        mBlockType1 = blockType1;
        mBlockType2 = blockType2;
        mOptions = new Options(optionsLinkedList);
        mOptions.showOptions();
        // The starting selection is fixed here; fromJson reads no selection from the JSON.
        mSelectedLayer1Key = "TouchAction";
        mSelectedLayer2Key = "0";
    }

    /**
     * Expects an object with "name", "block1", "block2" and a "layer1" array of objects, each with
     * "key", "value" and a "layer2" array of [key, value] pairs. Without a "layer1" array, null is
     * passed to Options in place of a map.
     */
    public static FieldMCCondition fromJson(JSONObject json) throws BlockLoadingException {
        String fieldName = json.optString("name");
        Log.d(TAG, "fromJson name:" + fieldName);
        // An absent or empty name stops loading with BlockLoadingException.
        if (TextUtils.isEmpty(fieldName)) {
            throw new BlockLoadingException("field_colour \"name\" attribute must not be empty.");
        }

        String blockType1 = json.optString("block1");
        String blockType2 = json.optString("block2");
        JSONArray layer1Key = json.optJSONArray("layer1");
        LinkedHashMap<Option, LinkedList<Option>> optionLinkedHashMap = null;
        if (null != layer1Key) {
            int count = layer1Key.length();
            optionLinkedHashMap = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                JSONObject optionJson;
                JSONArray layer2Key = null;
                String keyLayer1 = null;
                String valueLayer1 = null;
                LinkedList<Option> layer2Option = null;
                try {
                    // getJSONObject throws when the item is not an object; it is rethrown as
                    // BlockLoadingException, so one bad entry fails the whole load.
                    optionJson = layer1Key.getJSONObject(i);
                } catch (JSONException e) {
                    throw new BlockLoadingException("Error reading dropdown options.", e);
                }
                // Only an object with exactly three entries is read. With any other count, key,
                // value and layer2 stay null, and the entry is still put into the map at the end
                // of the loop.
                if (null != optionJson && optionJson.length() == 3) {
                    keyLayer1 = optionJson.optString("key");
                    valueLayer1 = optionJson.optString("value");
                    layer2Key = optionJson.optJSONArray("layer2");
                    // An empty layer-1 key or value fails the load.
                    if (TextUtils.isEmpty(keyLayer1)
                            || TextUtils.isEmpty(valueLayer1)) {
                        throw new BlockLoadingException("Option values may not be empty");
                    }
                    Log.d(TAG, "fromJson layer1 key:" + keyLayer1 + " layer1 value:" + valueLayer1);
                }
                // Without a "layer2" array, the layer-1 entry is stored with a null list.
                if (null != layer2Key) {
                    int layer2Count = layer2Key.length();
                    layer2Option = new LinkedList<>();
                    for (int j = 0; j < layer2Count; j++) {
                        JSONArray optionJson2;
                        String key = null;
                        String value = null;
                        try {
                            optionJson2 = layer2Key.getJSONArray(j);
                        } catch (JSONException e) {
                            throw new BlockLoadingException("Error reading dropdown options.", e);
                        }

                        // Only two-item arrays are read; a layer-2 item of any other length is
                        // skipped without error.
                        if (null != optionJson2 && optionJson2.length() == 2) {
                            try {
                                key = optionJson2.getString(0);
                                value = optionJson2.getString(1);
                                Log.d(TAG, "fromJson layer2 key:" + key + " layer2 value:" + value);
                                // Only the key must be non-empty; an empty display value is
                                // accepted.
                                if (TextUtils.isEmpty(key)) {
                                    throw new BlockLoadingException("Option values may not be " +
                                            "empty");
                                }
                                layer2Option.add(new Option(key, value));
                            } catch (JSONException e) {
                                throw new BlockLoadingException("Error reading layer2Option values" +
                                        ".", e);
                            }
                        }
                    }
                }
                // The LinkedHashMap keeps layer-1 options in JSON order, so every loop below
                // visits them in that order.
                optionLinkedHashMap.put(new Option(keyLayer1, valueLayer1), layer2Option);
            }
        }
        return new FieldMCCondition(fieldName, blockType1, blockType2, optionLinkedHashMap);
    }

    public String getSelectedLayer1Key() {
        Log.d(TAG, "getSelectedLayer1Key");
        return mSelectedLayer1Key;
    }

    /**
     * Maps the four known layer-1 keys to 0 to 3 by a fixed table, not by their position in
     * mOptions. Any other key gives 0, the same as TouchAction.
     */
    public int getSelectedLayer1KeyToInt() {
        int selectedLayer1Key = 0;
        Log.d(TAG, "getSelectedLayer1Key");
        switch (mSelectedLayer1Key) {
            case "TouchAction":
                selectedLayer1Key = 0;
                break;
            case "MCFaceRecognitionAction":
                selectedLayer1Key = 1;
                break;
            case "ListenAction":
                selectedLayer1Key = 2;
                break;
            case "OtherAction":
                selectedLayer1Key = 3;
                break;

            default:
                break;
        }
        return selectedLayer1Key;
    }

    public String getSelectedLayer2Key() {
        return mSelectedLayer2Key;
    }

    /**
     * Returns the position of the selected layer-2 key in the selected layer-1 list. For example,
     * keys "0", "1", "2" with selection "2" give 2. If either key is not found it returns 0, so a
     * miss looks the same as the first entry.
     */
    public int getSelectedLayer2KeyToInt() {
        Log.d(TAG, "getSelectedLayer2KeyToInt: mSelectedLayer1Key:" + mSelectedLayer1Key);
        Set<Option> keySet = mOptions.mOptionList.keySet();
        for (Option layer1Option : keySet) {
            if (layer1Option.key.equals(mSelectedLayer1Key)) {
                LinkedList<Option> layer2Option = mOptions.mOptionList.get(layer1Option);
                for (int i = 0; i < layer2Option.size(); i++) {
                    Log.d(TAG, "getSelectedLayer2KeyToInt: layer2Option.get(i).value:"
                            + layer2Option.get(i).value
                            + " mSelectedLayer2Key:" + mSelectedLayer2Key);
                    if (layer2Option.get(i).key.equals(mSelectedLayer2Key)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Matches the layer-1 option by its display value, not its key, selects it and resets layer 2
     * to key "0". An unmatched value leaves the selection unchanged, but fireValueChanged still
     * runs.
     */
    public void setSelectedLayer1KeyByValue(String selectedLayer1Value) {
        Log.d(TAG, "setSelectedLayer1KeyByValue selectedLayer1Value:" + selectedLayer1Value);
        Set<Option> keySet = mOptions.mOptionList.keySet();
        for (Option layer1Option : keySet) {
            if (layer1Option.value.equals(selectedLayer1Value)) {
                mSelectedLayer1Key = layer1Option.key;
                mSelectedLayer2Key = "0";
                break;
            }
        }
        fireValueChanged("", "");
    }

    /**
     * Searches only the selected layer-1 list, by display value. The inner loop does not stop at a
     * match, so with duplicate values the last one wins. With no match, the layer-2 key stays as
     * it was.
     */
    public void setSelectedLayer2KeyByValue(String selectedLayer2Value) {
        Log.d(TAG, "setSelectedLayer2KeyByValue selectedLayer2Value:" + selectedLayer2Value);
        Set<Option> keySet = mOptions.mOptionList.keySet();
        for (Option layer1Option : keySet) {
            if (layer1Option.key.equals(mSelectedLayer1Key)) {
                LinkedList<Option> layer2Option = mOptions.mOptionList.get(layer1Option);
                for (Option option : layer2Option) {
                    if (option.value.equals(selectedLayer2Value)) {
                        Log.d(TAG, "setSelectedLayer2KeyByValue selectedLayer2Value:" + selectedLayer2Value);
                        mSelectedLayer2Key = option.key;
                    }
                }
                break;
            }
        }
        fireValueChanged("", "");
    }

    /**
     * Changes, in place, the display value of the selected layer-2 Option. Keys are left alone, so
     * the selection still points at the same entry.
     */
    public void setSelectedLayer2Value(String selectedLayer2Value) {
        Log.d(TAG, "setSelectedLayer2Value selectedLayer2Value:" + selectedLayer2Value);
        Set<Option> keySet = mOptions.mOptionList.keySet();
        for (Option layer1Option : keySet) {
            if (layer1Option.key.equals(mSelectedLayer1Key)) {
                LinkedList<Option> layer2Option = mOptions.mOptionList.get(layer1Option);
                for (Option option : layer2Option) {
                    if (option.key.equals(mSelectedLayer2Key)) {
                        Log.d(TAG, "setSelectedLayer2Value selectedLayer2Value:" + selectedLayer2Value);
                        option.value = selectedLayer2Value;
                    }
                }
                break;
            }
        }
        fireValueChanged("", "");
    }

    /**
     * Replaces the layer-2 list of the given layer-1 key with new Options keyed by position: ["a",
     * "b"] becomes ("0","a"), ("1","b"). The list is cleared and refilled, not swapped. With no
     * break, every layer-1 entry with that key is rewritten.
     */
    public void setSelectedLayer2ValueByKey(String selectedLayer1Key, List<String> selectedLayer2Value) {
        Log.d(TAG, "setSelectedLayer2ValueByKey selectedLayer1Key:" + selectedLayer1Key + " selectedLayer2Value:" + selectedLayer2Value);
        Set<Option> keySet = mOptions.mOptionList.keySet();
        for (Option layer1Option : keySet) {
            if (layer1Option.key.equals(selectedLayer1Key)) {
                LinkedList<Option> layer2Option = mOptions.mOptionList.get(layer1Option);
                layer2Option.clear();
                for (int i = 0; i < selectedLayer2Value.size(); i++) {
                    layer2Option.add(new Option(String.valueOf(i), selectedLayer2Value.get(i)));
                }
            }
        }
        fireValueChanged("", "");
    }

    /**
     * Returns the value of the entry keyed "0" in the given layer-1 list, whatever the current
     * layer-2 selection is. It returns null when either the layer-1 key or the "0" entry is
     * absent.
     */
    public String getSelectedLayer2ValueByKey(String layer1Key) {
        Log.d(TAG, "getSelectedLayer2ValueByKey layer1Key:" + layer1Key);
        Set<Option> keySet = mOptions.mOptionList.keySet();
        for (Option layer1Option : keySet) {
            if (layer1Option.key.equals(layer1Key)) {
                LinkedList<Option> layer2Option = mOptions.mOptionList.get(layer1Option);
                for (Option option : layer2Option) {
                    if (option.key.equals("0")) {
                        Log.d(TAG, "getSelectedLayer2ValueByKey layer1Key:" + layer1Key);
                        return option.value;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reverse lookup in the selected layer-1 list: the first Option whose value equals layer2Value
     * gives its key. No match returns an empty string.
     */
    public String getSelectedLayer2KeyByValue(String layer2Value) {
        Set<Option> keySet = mOptions.mOptionList.keySet();
        for (Option layer1Option : keySet) {
            if (layer1Option.key.equals(mSelectedLayer1Key)) {
                Log.d(TAG, "getSelectedLayer2KeyByValue layer1Option.key:" + layer1Option.key + " layer1Option.value:" + layer1Option.value);
                LinkedList<Option> layer2Option = mOptions.mOptionList.get(layer1Option);
                for (Option option : layer2Option) {
                    Log.d(TAG, "getSelectedLayer2KeyByValue layer2Option.key:" + layer1Option.key + " layer1Option.value:" + option.value);
                    if (option.value.equals(layer2Value)) {
                        Log.d(TAG, "getSelectedLayer2KeyByValue layer2Option.key:" + option.key);
                        return option.key;
                    }
                }
            }
        }
        return "";
    }

    public Options getOptions() {
        Log.d(TAG, "getOptions");
        return mOptions;
    }

    public String getLayer1DisplayTitle() {
        Log.d(TAG, "getLayer1DisplayTitle mSelectedLayer1Key:" + mSelectedLayer1Key);
        return mOptions.getLayer1Value(mSelectedLayer1Key);
    }

    /**
     * Both titles are looked up afresh from the current keys, so they follow every setter above.
     */
    public String getLayer2DisplayTitle() {
        Log.d(TAG, "getLayer2DisplayTitle mSelectedLayer1Key:" + mSelectedLayer1Key + " mSelectedLayer2Key:" + mSelectedLayer2Key);
        return mOptions.getLayer2Value(mSelectedLayer1Key, mSelectedLayer2Key);
    }

    public LinkedList<String> getLayer1DisplayList() {
        Log.d(TAG, "getLayer1DisplayList");
        return mOptions.getLayer1ValueList();
    }

    public LinkedList<String> getLayer2DisplayList(String layer1Key) {
        Log.d(TAG, "getLayer2DisplayList key:" + layer1Key);
        return mOptions.getLayer2ValueList(layer1Key);
    }

    public String getBlockType1() {
        Log.d(TAG, "getBlockType1");
        return mBlockType1;
    }

    public String getBlockType2() {
        Log.d(TAG, "getBlockType2");
        return mBlockType2;
    }

    /**
     * Catches only IllegalArgumentException, so it returns true whenever updateField returns
     * normally, even for an unknown layer-1 name.
     */
    @Override
    public boolean setFromString(String newValue) {
        boolean changed = false;
        try {
            Log.d(TAG, "FieldMCCondition setFromString:" + newValue);
            updateField(newValue);
            changed = true;
        } catch (IllegalArgumentException e) {
        }
        return changed;
    }

    @Override
    public String getSerializedValue() {
        return getSelectedValue();
    }

    /**
     * Builds "layer1,layer2". TouchAction writes the layer-2 key. Face recognition and listen
     * write the layer-2 display value, which updateField reads back by value. OtherAction is
     * written under a sub-action name chosen by its key: "0" gives "WakeUpVoiceAction,0" and "1"
     * gives "PIRAction,1". Any other layer-2 key, or any other layer-1 key, gives an empty result.
     */
    private String getSelectedValue() {
        String result = "";
        switch (mSelectedLayer1Key) {
            case "TouchAction":
                result = mSelectedLayer1Key + "," + mSelectedLayer2Key;
                break;
            case "MCFaceRecognitionAction":
                result = mSelectedLayer1Key + "," + getLayer2DisplayTitle();
                break;
            case "ListenAction":
                result = mSelectedLayer1Key + "," + getLayer2DisplayTitle();
                break;
            case "OtherAction":
                switch (mSelectedLayer2Key) {
                    case "0":
                        result = "WakeUpVoiceAction" + "," + mSelectedLayer2Key;
                        break;
                    case "1":
                        result = "PIRAction" + "," + mSelectedLayer2Key;
                        break;
                }
                break;
            default: break;
        }
        return result;
    }

    /**
     * Inverse of getSelectedValue. "PIRAction,1" selects OtherAction with key "1".
     * "ListenAction,hi" selects key "0" and replaces the listen list with ("0","hi"). Only the
     * first comma separates the parts, so the second part may itself contain commas.
     */
    private void updateField(String newValue) {
        Log.d(TAG, "updateField");
        String selectedLayer1Value = "";
        String selectedLayer2Value = "";
        // split with limit 2 gives one part when there is no comma, and then layer 2 stays empty.
        if (newValue.split(",", 2).length == 1) {
            selectedLayer1Value = newValue.split(",", 2)[0];
        } else if (newValue.split(",", 2).length == 2) {
            selectedLayer1Value = newValue.split(",", 2)[0];
            selectedLayer2Value = newValue.split(",", 2)[1];
        }
        // The layer-1 key is taken as written. WakeUpVoiceAction and PIRAction are rewritten to
        // OtherAction below. An unknown name stays as the key, and the layer-2 key is left
        // unchanged.
        mSelectedLayer1Key = selectedLayer1Value;
        switch (mSelectedLayer1Key) {
            case "TouchAction":
                mSelectedLayer2Key = selectedLayer2Value;
                break;
            case "MCFaceRecognitionAction":
                // The layer-1 key must be set first, because getSelectedLayer2KeyByValue searches
                // the selected list. An unknown value gives the key "".
                mSelectedLayer2Key = getSelectedLayer2KeyByValue(selectedLayer2Value);
                break;
            case "ListenAction":
                mSelectedLayer2Key = "0";
                setSelectedLayer2ValueByKey("ListenAction",Arrays.asList(selectedLayer2Value));
                break;
            case "WakeUpVoiceAction":
                mSelectedLayer1Key = "OtherAction";
                mSelectedLayer2Key = "0";
                break;
            case "PIRAction":
                mSelectedLayer1Key = "OtherAction";
                mSelectedLayer2Key = "1";
                break;
        }
        // For ListenAction this is the second notification, since setSelectedLayer2ValueByKey
        // already fired one.
        fireValueChanged("", "");
    }
}
