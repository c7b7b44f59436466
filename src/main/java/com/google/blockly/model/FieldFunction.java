/*
 * Keeps a shared, insertion-ordered map from function fields to their titles and makes sure each
 * title is unique. One field, the "number machine", always holds the next free default title, a
 * resource prefix plus the lowest unused number. Callers must call setResources,
 * setFunctionNameHashMap and setNumberMachine before the other methods, because nearly every path
 * reads the map and the number machine. Each change to a title fires a value-changed event.
 */
package com.google.blockly.model;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.android.R;
import com.google.blockly.utils.BlockLoadingException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Function field class.
 * Keeps the shared map of function names and the "number machine" entry.
 */
public final class FieldFunction extends Field {
    private static final String TAG = "FieldFunction";

    /**
     * The map is shared among fields by reference, so a change made through one field is seen by
     * all of them.
     */
    private LinkedHashMap<FieldFunction, String> mFunctionNameHashMap;
    private FieldFunction mNumberMachine;
    /**
     * Set once a title has been loaded through setFromString, so that addFunctionName will not
     * replace a loaded title.
     */
    private boolean isFromRecord = false;
    private Resources mResources;

    public FieldFunction(String name) {
        super(name, 11);
    }

    public void setFunctionNameHashMap(LinkedHashMap hashMap){
        mFunctionNameHashMap = hashMap;
    }

    public void setNumberMachine(FieldFunction numberMachine){
        Log.d(TAG,"setNumberMachine");
        mNumberMachine = numberMachine;
        // When the field is its own number machine, it gets its default title right away, so
        // mResources must already be set.
        if (mNumberMachine.equals(this)) {
            updateNumberMachine();
        }
    }

    private boolean isNumberMachine(){
        return (mNumberMachine.equals(this)) ? true : false;
    }

    public void addFunctionName(){
        Log.d(TAG,"addFunctionName");
        if (isNumberMachine()) {
            Log.d(TAG,"isNumberMachine:"+this);
        } else if (!isFromRecord) {
            Log.d(TAG,"not isNumberMachine:"+this);
            // The new field takes the title the number machine was offering, and the machine then
            // moves on to the next free title.
            String FunctionName = mFunctionNameHashMap.get(mNumberMachine);
            mFunctionNameHashMap.put(this, FunctionName);
            updateNumberMachine();
        }
    }

    /** Gives the number machine the first free default title with a numeric suffix. */
    private void updateNumberMachine(){
        Log.d(TAG,"updateNumberMachine");
        List<String> allFunctionName= new ArrayList<String>(mFunctionNameHashMap.values());

        // The search ends because the list is finite. With the prefix plus 1 and the prefix plus 2
        // already taken, i rises to 3 and that title is chosen.
        for(int i = 1; ; i++){
            String item = mResources.getString(R.string.block_dialog_start_function_title) + i;
            if(!allFunctionName.contains(item)){
                mFunctionNameHashMap.put(mNumberMachine, item);
                Log.d(TAG,"updateNumberMachine:"+mFunctionNameHashMap);
                fireValueChanged("", "");
                break;
            }
        }
    }

    public String getFunctionName()  {
        return mFunctionNameHashMap.get(this);
    }

    public void setFunctionName(String functionName) {
        Log.d(TAG,"setFunctionName:"+this);
        boolean alreadyExists = false;
        // A null or empty name is treated like a clash, so the field gets a generated title.
        if(functionName == null || functionName.isEmpty()) {
            alreadyExists = true;
        } else {
            for (FieldFunction fieldFunction : mFunctionNameHashMap.keySet()) {
                if ( (!(fieldFunction.equals(this)))
                        && (mFunctionNameHashMap.get(fieldFunction).equals(functionName)) ) {
                    alreadyExists = true;
                }
            }
        }

        List<String> allFunctionName= new ArrayList<String>(mFunctionNameHashMap.values());
        String rawName  = getFunctionName();
        String numberRawName  = mFunctionNameHashMap.get(mNumberMachine);
        // The field's own old title and the number machine's title are dropped from the taken set,
        // so the generated title can reuse either one.
        allFunctionName.remove(rawName);
        allFunctionName.remove(numberRawName);

        if(alreadyExists){
            for(int i = 1; ; i++){
                String item = "功能" + i;
                if(!allFunctionName.contains(item)){
                    mFunctionNameHashMap.put(this, item);
                    updateNumberMachine();
                    break;
                }
            }
        }else{
            mFunctionNameHashMap.put(this, functionName);
        }

        Log.d(TAG,"setFunctionName mFunctionNameHashMap:"+mFunctionNameHashMap);
        fireValueChanged("", "");
    }

    public void deleteFunctionView(){
        Log.d(TAG,"deleteFunctionView:"+this);
        // Removing the field frees its title, so the number machine may go back to a lower number.
        mFunctionNameHashMap.remove(this);
        updateNumberMachine();
        fireValueChanged("", "");
    }

    public static FieldFunction fromJson(JSONObject json) throws BlockLoadingException {
        String name = json.optString("name");
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException(
                    "field_mc_function \"name\" attribute must not be empty.");
        }
        return new FieldFunction(name);
    }

    @Override
    public FieldFunction clone() {
        return new FieldFunction(getName());
    }

    @Override
    public boolean setFromString(String value) {
        boolean doRender = true;
        try {
            // The flag is set before the title is stored, so addFunctionName skips a field
            // restored from saved data.
            isFromRecord = true;
            Log.d(TAG,"FieldFunction setFromString:" + value + " field:"+this);
            mFunctionNameHashMap.put(this, value);
            updateNumberMachine();
        } catch (IllegalArgumentException e) {
            // A false return tells the caller not to render.
            doRender = false;
        }
        return doRender;
    }

    @Override
    public String getSerializedValue() {
        // Returns null when this field has no entry in the shared map.
        String functionName = getFunctionName();
        Log.d(TAG,"getSerializedValue:"+functionName);
        return functionName;
    }
    public void setResources(Resources resources) {
        mResources = resources;
        Log.d(TAG,"setResources mResources:" + mResources + " resources:" + resources);
    }
}
