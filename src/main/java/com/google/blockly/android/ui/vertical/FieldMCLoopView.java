/*
 * Shows a loop field's content text inside an inflated layout. The constructors inflate the layout
 * and keep its text view. setField moves the shared observer onto the newly bound loop field. From
 * then on, each value change that field reports refreshes the text through updateView.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCLoopView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCLoop;

/**
 * Vertical-style view that shows the content of a loop field.
 */
public class FieldMCLoopView extends BasicFieldMCLoopView {
    private static final String TAG = FieldMCLoopView.class.getName();

    /**
     * Kept as one instance so the same object can be unregistered later. Each callback ignores the
     * old and new strings and re-reads the whole field.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            updateView();
        }
    };



    private RelativeLayout mFieldMCLoopView;
    private TextView mLoopContent;

    public FieldMCLoopView(Context context) {
        super(context);
        initPostConstructor();
    }

    public FieldMCLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCLoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    @Override
    public void setField(Field field) {
        // Throws ClassCastException for a non-loop field; null passes and leaves the view unbound
        // after the old observer is removed.
        FieldMCLoop fieldLoopField = (FieldMCLoop)field;
        // Same-field calls are skipped, so repeated binding neither double-registers nor repeats
        // the base setField.
        if (mFieldMCLoop != fieldLoopField) {
            if (mFieldMCLoop != null) {
                mFieldMCLoop.unregisterObserver(mFieldObserver);
            }
            mFieldMCLoop = fieldLoopField;
            if (mFieldMCLoop != null) {
                mFieldMCLoop.registerObserver(mFieldObserver);
            }
            // The base class sees the new field only after this view's observer bookkeeping is
            // done.
            super.setField(field);
        }

    }


    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot true makes inflate return this view, so the cast depends on this class
        // being a RelativeLayout.
        mFieldMCLoopView = (RelativeLayout) inflater.inflate(
                R.layout.custom_field_mc_loop, this, true);

        mLoopContent = (TextView)mFieldMCLoopView.findViewById(R.id.mc_loop_text);

    }

    /**
     * Dereferences mFieldMCLoop without a check, so it expects a bound loop field.
     */
    public void updateView(){
        Log.d(TAG, "updateView");
        mLoopContent.setText(mFieldMCLoop.getLoopContent());
    }

}
