/*
 * Holds a drive-move setting as three ints: direction, distance and speed. fromJson, the
 * constructor and setFromString fill them, and getSerializedValue writes them back as
 * "direction,distance,speed". Each setter stores its value and calls fireValueChanged. The
 * *Present methods build display text from string resources, so they need setResources first. Only
 * direction 2 and 3 and speed 5, 10 and 20 have labels; other values show as "".
 */
package com.google.blockly.model;

import android.content.res.Resources;
import android.util.Log;

import com.google.blockly.android.R;

import org.json.JSONObject;

public class FieldMCDriveMove extends Field {
    private static final String TAG = FieldMCDriveMove.class.getName();

    private int mDirection;
    private int mDistance;
    private int mSpeed;
    /**
     * Set only through setResources, and not carried over by clone.
     */
    private Resources mResources;

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
        fireValueChanged("", "");
    }

    public int getDistance() {
        return mDistance;
    }

    /**
     * Distance in steps of 5, rounded down by integer division: 50 gives 10, and 52 also gives 10.
     */
    public int getProgress() {
        return mDistance / 5;
    }

    public void setDistance(int distance) {
        mDistance = distance;
        fireValueChanged("", "");
    }

    public int getSpeed() {
        return mSpeed;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
        fireValueChanged("", "");
    }

    public String getDirectionPresent() {
        if (mDirection == 2) {
            return mResources.getString(R.string.block_dialog_drive_move_forward);
        } else if (mDirection == 3) {
            return mResources.getString(R.string.block_dialog_drive_move_backward);
        } else {
            return "";
        }
    }

    public String getDistancePresent() {
        return mDistance + mResources.getString(R.string.block_dialog_drive_move_unit);
    }

    public String getSpeedPresent() {
        if (mSpeed == 5) {
            return mResources.getString(R.string.block_dialog_drive_move_slow);
        } else if (mSpeed == 10) {
            return mResources.getString(R.string.block_dialog_drive_move_medium);
        } else if (mSpeed == 20) {
            return mResources.getString(R.string.block_dialog_drive_move_fast);
        } else{
            return "";
        }
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }

    public FieldMCDriveMove(String name, int direction, int distance, int speed) {
        super(name, 14);
        mDirection = direction;
        mDistance = distance;
        mSpeed = speed;
        Log.d(TAG, "mDirection:" + mDirection + " mDistance:" + mDistance + " mSpeed:" + mSpeed);
    }

    public static FieldMCDriveMove fromJson(JSONObject json) {
        // Missing JSON entries default to 0, and a missing name gives null.
        String name = json.optString("name", null);
        int direction = json.optInt("direction", 0);
        int distance = json.optInt("distance", 0);
        int speed = json.optInt("speed", 0);
        return new FieldMCDriveMove(name, direction, distance, speed);
    }

    @Override
    public FieldMCDriveMove clone() {
        return new FieldMCDriveMove(getName(), mDirection, mDistance, mSpeed);
    }

    @Override
    public boolean setFromString(String newValue) {
        boolean changed = false;
        try {
            Log.d(TAG, "setFromString:" + newValue);
            updateField(newValue);
            changed = true;
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
        }
        return changed;
    }

    /**
     * Needs at least three comma parts, as in "2,50,10". Too few parts throw
     * ArrayIndexOutOfBoundsException, which setFromString catches and returns false. A bad number
     * throws NumberFormatException, so setFromString returns false, and no field is changed.
     */
    private void updateField(String newDirection) {
        Log.d(TAG, "updateField");
        // Parts after the third are ignored: "2,50,10,7" reads as 2, 50 and 10.
        String direction = newDirection.split(",")[0];
        String distance = newDirection.split(",")[1];
        String speed = newDirection.split(",")[2];
        int directionValue = Integer.parseInt(direction);
        int distanceValue = Integer.parseInt(distance);
        int speedValue = Integer.parseInt(speed);
        mDirection = directionValue;
        mDistance = distanceValue;
        mSpeed = speedValue;
        fireValueChanged("", "");
    }

    @Override
    public String getSerializedValue() {
        // Same order that updateField reads, so "2,50,10" round-trips unchanged.
        String direction = mDirection + "," + mDistance + "," + mSpeed;
        Log.d(TAG, "getSerializedValue:" + direction);
        return direction;
    }
}
