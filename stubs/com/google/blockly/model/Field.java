// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere):
// only the members this project calls.
package com.google.blockly.model;

import android.database.Observable;

/**
 * A named, typed value on a block. Observers hear of every value change.
 */
public abstract class Field extends Observable<Field.Observer> implements Cloneable {
    public static final int TYPE_LABEL = 0;
    public static final int TYPE_COLOR = 4;
    public static final int TYPE_MC_FUNCTION = 11;
    public static final int TYPE_MC_CALL_FUNCTION = 12;
    public static final int TYPE_MC_BODY = 13;
    public static final int TYPE_MC_DRIVE_MOVE = 14;
    public static final int TYPE_MC_DRIVE_TURN = 15;
    public static final int TYPE_MC_SPEAK = 16;
    public static final int TYPE_MC_LOOP = 17;
    public static final int TYPE_MC_WAIT = 18;
    public static final int TYPE_MC_RV_LIST = 19;
    public static final int TYPE_MC_RECORD_AUDIO = 20;
    public static final int TYPE_MC_CAMERA_PICTURE = 21;
    public static final int TYPE_MC_CAMERA_VIDEO = 22;
    public static final int TYPE_MC_LIGHT = 23;
    public static final int TYPE_MC_CONDITION = 24;

    private final String mName;
    private final int mType;
    private Block mBlock;

    public Field(String name, int type) {
        mName = name;
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public Block getBlock() {
        return mBlock;
    }

    protected void setBlock(Block block) {
        mBlock = block;
    }

    public abstract boolean setFromString(String newValue);

    public abstract String getSerializedValue();

    @Override
    public Field clone() throws CloneNotSupportedException {
        return (Field) super.clone();
    }

    protected void fireValueChanged(String oldValue, String newValue) {
        synchronized (mObservers) {
            for (Observer observer : new java.util.ArrayList<>(mObservers)) {
                observer.onValueChanged(this, oldValue, newValue);
            }
        }
    }

    public interface Observer {
        void onValueChanged(Field field, String oldValue, String newValue);
    }
}
