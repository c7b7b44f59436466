package com.google.blockly.model;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class Options {
    public static final String TAG = Options.class.getSimpleName();

    /**
     * The LinkedHashMap keeps insertion order, which sets the order of the value lists. Option
     * does not override equals or hashCode, so keys match by identity. Two options with the same
     * key string stay separate entries, which is why lookups scan the keys.
     */
    public LinkedHashMap<Option, LinkedList<Option>> mOptionList = new LinkedHashMap<>();
    public LinkedList<String> mLayer1ValueList = new LinkedList<>();
    public LinkedList<String> mSelectedLayer2ValueList = new LinkedList<>();

    /**
     * putAll copies the mappings only; the inner lists and Option objects stay shared with the
     * source map.
     */
    Options(LinkedHashMap<Option, LinkedList<Option>> options) {

        mOptionList.putAll(options);
    }

    @Override
    public Options clone() {
        // The copy shares the inner lists and Option objects with this instance, and starts with
        // empty value lists.
        return new Options(mOptionList);
    }

    public boolean isEmpty() {
        return mOptionList.isEmpty();
    }

    public int size() {
        return mOptionList.size();
    }

    /** get layer1's value, by selected layer1 key
     * @param layer1Key selected layer1 key
     * @return layer1 value
     */
    public String getLayer1Value(String layer1Key) {
        String layer1Value = null;

        Log.d(TAG, "getLayer1Value layer1Key:" + layer1Key);

        // The first key match wins. The result is null when nothing matches, including a null
        // layer1Key.
        for (Option layer1 : mOptionList.keySet()) {
            if (layer1.key.equals(layer1Key)) {
                layer1Value = layer1.value;
                break;
            }
        }

        return layer1Value;
    }

    /** get layer2's value, by selected layer1 key and layer2 key
     * @param layer1Key selected layer1 key
     * @param layer2Key selected layer2 key
     * @return layer2 value, or null if none matches
     */
    public String getLayer2Value(String layer1Key, String layer2Key) {
        String layer2Value = null;

        Log.d(TAG, "getLayer2Value layer1Key:" + layer1Key + " layer2Key:" + layer2Key);

        // A matching layer1 with no matching layer2 keeps the search going through later layer1
        // entries with the same key; the labeled break ends everything at the first hit.
        outerloop:
        for (Option layer1 : mOptionList.keySet()) {
           if (layer1.key.equals(layer1Key)) {
               LinkedList<Option> layer2List = mOptionList.get(layer1);
               if (layer2List == null) {
                   continue;
               }

               for (Option layer2 : layer2List) {
                   if (layer2.key.equals(layer2Key)) {
                       layer2Value = layer2.value;
                       break outerloop;
                   }
               }
           }
        }

        return layer2Value;
    }

    /** get layer1's value list
     * @return layer1 value list
     */
    public LinkedList<String> getLayer1ValueList() {
        Log.d(TAG, "getLayer1ValueList");

        setLayer1ValueList();
        // Returns the internal list, rebuilt in place on each call, so a held reference changes
        // with later calls.
        return mLayer1ValueList;
    }

    /** get connected layer2's value list by layer1 key
     * @param layer1Key selected layer1 key
     * @return selected layer1's corresponding layer2 value list
     */
    public LinkedList<String> getLayer2ValueList(String layer1Key) {
        Log.d(TAG, "getLayer2ValueList layer1Key:" + layer1Key);

        setSelectedLayer2Values(layer1Key);
        return mSelectedLayer2ValueList;
    }

    public void setLayer1ValueList() {
        Log.d(TAG, "setLayer1ValueList");

        mLayer1ValueList.clear();

        for (Option layer1 : mOptionList.keySet()) {
            mLayer1ValueList.add(layer1.value);
        }
    }

    public void setSelectedLayer2Values(String layer1Key) {
        Log.d(TAG, "setSelectedLayer2Values layer1Key:" + layer1Key);

        mSelectedLayer2ValueList.clear();

        LinkedList<Option> layer2List = null;

        // the last layer1 entry with a matching key wins
        for (Option layer1 : mOptionList.keySet()) {
            if (layer1.key.equals(layer1Key)) {
                layer2List = mOptionList.get(layer1);
            }
        }

        // An unknown key or a null inner list leaves the list empty.
        if (layer2List != null) {
            for (Option o : layer2List) {
                mSelectedLayer2ValueList.add(o.value);
            }
        }
    }

    public void showOptions() {
        Log.d(TAG, "showOptions");

        for (Option layer1 : mOptionList.keySet()) {
            Log.d(TAG, "layer1 key:" + layer1.key + " layer1 key:" + layer1.value);

            LinkedList<Option> layer2List = mOptionList.get(layer1);
            if (layer2List == null) {
                continue;
            }
            for (Option layer2 : layer2List) {
                Log.d(TAG, "layer2 key:" + layer2.key + " layer2 key:" + layer2.value);
            }
        }
    }
}
