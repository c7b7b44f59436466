/*
 * Holds a turn setting as direction, degree and speed, and converts it to and from a
 * "direction,degree,speed" string. Direction 1 is clockwise and direction 0 is not. For direction
 * 0, the shown and serialized degree is 360 minus the stored mDegree, and updateField undoes that
 * on input, so a round trip keeps the stored value. Display text comes from string resources set
 * through setResources.
 */
package com.google.blockly.model;

import android.content.res.Resources;
import android.util.Log;

import com.google.blockly.android.R;

import org.json.JSONObject;

public class FieldMCDriveTurn extends Field {
    private static final String TAG = FieldMCDriveTurn.class.getName();

    private int mDirection;
    private int mDegree;
    /**
     * Has no getter or setter; it passes only through fromJson, the constructor, updateField and
     * serialization.
     */
    private int mSpeed;
    private Resources mResources;

    public int getDirection() {
        return mDirection;
    }

    public void setDirection(int direction) {
        mDirection = direction;
        fireValueChanged("", "");
    }

    public int getDegree() {
        return mDegree;
    }

    public void setDegree(int degree) {
        mDegree = degree;
        fireValueChanged("", "");
    }

    public String getDirectionPresent() {
        if (mDirection == 0) {
            return mResources.getString(R.string.block_dialog_drive_turn_left);
        } else if (mDirection == 1) {
            return mResources.getString(R.string.block_dialog_drive_turn_right);
        } else {
            return "";
        }
    }

    /**
     * For example, direction 0 with mDegree 90 shows 270 followed by the unit. Directions other
     * than 0 and 1 show "".
     */
    public String getDegreePresenterUnit() {
        if (mDirection == 0) {
            return (360 - mDegree) + mResources.getString(R.string.block_dialog_drive_turn_unit);
        } else if (mDirection == 1) {
            return mDegree + mResources.getString(R.string.block_dialog_drive_turn_unit);
        } else{
            return "";
        }
    }

    public String getDegreePresenter() {
        if (mDirection == 0) {
            return String.valueOf(360 - mDegree);
        } else if (mDirection == 1) {
            return String.valueOf(mDegree);
        } else{
            return "";
        }
    }

    /**
     * Any direction other than 1 gives false.
     */
    public boolean isClockwise() {
        boolean result = false;
        if (mDirection == 0) {
            result = false;
        } else if (mDirection == 1) {
            result = true;
        }
        return result;
    }

    public void setResources(Resources resources) {
        mResources = resources;
    }

    public FieldMCDriveTurn(String name, int direction, int degree, int speed) {
        super(name, 15);
        mDirection = direction;
        mDegree = degree;
        mSpeed = speed;
        Log.d(TAG, "mDirection:" + mDirection + " mDegree:" + mDegree + " mSpeed:" + mSpeed);
    }

    public static FieldMCDriveTurn fromJson(JSONObject json) {
        String name = json.optString("name", null);
        int direction = json.optInt("direction", 0);
        int degree = json.optInt("degree", 0);
        int speed = json.optInt("speed", 0);
        return new FieldMCDriveTurn(name, direction, degree, speed);
    }

    @Override
    public FieldMCDriveTurn clone() {
        return new FieldMCDriveTurn(getName(), mDirection, mDegree, mSpeed);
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
     * Parses direction and speed first. For direction 0, "0,270,10" stores mDegree 90. A direction
     * other than 0 or 1 keeps the old mDegree and never parses the degree part, so "5,abc,10"
     * succeeds. A bad degree with direction 0 throws before any field is assigned.
     */
    private void updateField(String newDirection) {
        Log.d(TAG, "updateField");
        String direction = newDirection.split(",")[0];
        String degree = newDirection.split(",")[1];
        String speed = newDirection.split(",")[2];
        int directionValue = Integer.parseInt(direction);
        int speedValue = Integer.parseInt(speed);
        if (directionValue == 0) {
            mDegree = (360-Integer.parseInt(degree));
        } else if(directionValue == 1) {
            mDegree = Integer.parseInt(degree);
        }
        mDirection = directionValue;
        mSpeed = speedValue;
        fireValueChanged("", "");
    }

    @Override
    public String getSerializedValue() {
        // The degree part comes from getDegreePresenter, so direction 2 with speed 10 gives
        // "2,,10". updateField still reads that back, since it skips the degree for such
        // directions.
        String direction = mDirection + "," + getDegreePresenter() + "," + mSpeed;
        Log.d(TAG, "getSerializedValue:" + direction);
        return direction;
    }
}
