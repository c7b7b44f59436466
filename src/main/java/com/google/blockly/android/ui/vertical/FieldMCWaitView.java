/*
 * Shows a wait field's content text in an inflated layout. Each constructor inflates the layout
 * and keeps the text view. setField moves the shared observer from the previous field to the new
 * one. Every change that field then reports refreshes the text through updateView.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCWaitView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCWait;

/**
 * Vertical-style view that shows the content of a wait field.
 */
public class FieldMCWaitView extends BasicFieldMCWaitView {
    private static final String TAG = FieldMCWaitView.class.getName();

    /**
     * Kept as one instance so that unregistering removes the very object that was registered.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            updateView();
        }
    };



    private RelativeLayout mFieldMCWaitView;
    private TextView mWaitContent;

    public FieldMCWaitView(Context context) {
        super(context);
        initPostConstructor();
    }

    public FieldMCWaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCWaitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    @Override
    public void setField(Field field) {
        // A field of another type throws ClassCastException here; null unbinds the view.
        FieldMCWait fieldWaitField = (FieldMCWait)field;
        // Identity check: binding the same field again is a no-op, avoiding double registration.
        if (mFieldMCWait != fieldWaitField) {
            if (mFieldMCWait != null) {
                mFieldMCWait.unregisterObserver(mFieldObserver);
            }
            mFieldMCWait = fieldWaitField;
            if (mFieldMCWait != null) {
                mFieldMCWait.registerObserver(mFieldObserver);
            }
            // Called only after the observer has moved, and only for a changed field.
            super.setField(field);
        }

    }


    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Since attachToRoot is true, inflate returns this view, and the cast relies on this class
        // being a RelativeLayout.
        mFieldMCWaitView = (RelativeLayout) inflater.inflate(
                R.layout.custom_field_mc_wait, this, true);

        mWaitContent = (TextView)mFieldMCWaitView.findViewById(R.id.mc_wait_text);

    }

    /**
     * Reads mFieldMCWait without a null check, so a wait field must be bound before this is
     * called.
     */
    public void updateView(){
        Log.d(TAG, "updateView");
        mWaitContent.setText(mFieldMCWait.getWaitContent());
    }

}
