/*
 * Shows the display name of a record-audio field's selected entry in an inflated text view. The
 * constructors inflate the layout and keep its text view. setField rebinds the shared observer
 * from the previous field to the new one. Every change that field reports then re-reads the
 * selected name through updateView.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCRecordAudioView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCRecordAudio;

/**
 * Vertical-style view that shows the selected entry of a record-audio field.
 */
public class FieldMCRecordAudioView extends BasicFieldMCRecordAudioView {
    private static final String TAG = FieldMCRecordAudioView.class.getName();

    /**
     * Same instance for register and unregister; the callback discards the old and new values and
     * re-reads the field.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            Log.d(TAG, "onValueChanged");
            updateView();
        }
    };



    /**
     * Despite their names, these two fields hold the record-audio layout and its text view.
     */
    private RelativeLayout mFieldMCWaitView;
    private TextView mWaitContent;

    public FieldMCRecordAudioView(Context context) {
        super(context);
        initPostConstructor();
    }

    public FieldMCRecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCRecordAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    @Override
    public void setField(Field field) {
        Log.d(TAG, "setField");
        // A non-record-audio field throws ClassCastException here; null is allowed and just
        // unbinds the view.
        FieldMCRecordAudio fieldMCRecordAudio = (FieldMCRecordAudio)field;
        // Identity comparison: re-binding the same field is a no-op, so the observer is never
        // registered twice.
        if (mFieldMCRecordAudio != fieldMCRecordAudio) {
            // The old field is unregistered before the reference is overwritten; otherwise it
            // would keep updating this view.
            if (mFieldMCRecordAudio != null) {
                mFieldMCRecordAudio.unregisterObserver(mFieldObserver);
            }
            mFieldMCRecordAudio = fieldMCRecordAudio;
            if (mFieldMCRecordAudio != null) {
                mFieldMCRecordAudio.registerObserver(mFieldObserver);
            }
            super.setField(field);
        }

    }


    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Because attachToRoot is true, inflate returns this view, so the cast requires this class
        // to be a RelativeLayout.
        mFieldMCWaitView = (RelativeLayout) inflater.inflate(
                R.layout.custom_field_mc_record_audio, this, true);

        mWaitContent = (TextView)mFieldMCWaitView.findViewById(R.id.mc_rvlist_text);
    }

    /**
     * Shows getSelectedDisplayName of the bound field; there is no null check, so a field must
     * already be set.
     */
    public void updateView(){
        Log.d(TAG, "updateView");
        mWaitContent.setText(mFieldMCRecordAudio.getSelectedDisplayName());
    }

}
