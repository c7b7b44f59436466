/*
 * Shows a bound FieldMCCondition as two text labels, one for its layer 1 display title and one for
 * its layer 2 display title, inflated from a layout. setField moves a single observer from the
 * previously bound field to the new one. Every value change on the bound field then rewrites both
 * labels through updateView. updateView, including its log line, reads the bound field directly,
 * so it needs setField to have bound a non-null field first.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCConditionView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCCondition;

/**
 * A custom version of BasicFieldMCConditionView for use in Vertical Blockly.
 */
public class FieldMCConditionView extends BasicFieldMCConditionView {

    private static final String TAG = FieldMCConditionView.class.getName();

    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself.
     */
    private RelativeLayout mFieldMCConditionView;

    /**
     * mBlock1 shows the layer 1 title and mBlock2 the layer 2 title.
     */
    private TextView mBlock1;
    private TextView mBlock2;

    /**
     * Refreshes on any change of the bound field, without checking which value changed.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            Log.d(TAG, "onValueChanged");
            updateView();
        }
    };

    public FieldMCConditionView(Context context) {
        super(context);
        // Each constructor inflates the layout right after the superclass is built.
        initPostConstructor();
    }

    public FieldMCConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    /**
     * Binds this view to the {@link FieldMCCondition} object. If the provided field is
     * {@code null}, unbinds the currently bound field.
     *
     * @param field The {@link FieldMCCondition} object to bind to this view.
     */
    @Override
    public void setField(Field field) {
        FieldMCCondition newField = (FieldMCCondition) field;
        // Rebinding the same field is a no-op, so the observer is not registered twice.
        if (mMCConditionField != newField) {
            if (mMCConditionField != null) {
                // Unregistering first stops changes on the old field from rewriting these labels.
                mMCConditionField.unregisterObserver(mFieldObserver);
            }
            mMCConditionField = newField;
            if (mMCConditionField != null) {
                mMCConditionField.registerObserver(mFieldObserver);
            }

            // The superclass is bound only after this class's field and observer are updated.
            super.setField(newField);
        }
    }

    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        //加载字段布局给字段元素
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Log.d(TAG, "initPostConstructor1");
        // The returned root is this view, so the RelativeLayout cast depends on this class's own
        // type.
        mFieldMCConditionView = (RelativeLayout) inflater.inflate(R.layout.custom_field_mc_condition,this,true);
        Log.d(TAG, "initPostConstructor2");
        mBlock1 = (TextView) mFieldMCConditionView.findViewById(R.id.mc_condition_text1);
        mBlock2 = (TextView) mFieldMCConditionView.findViewById(R.id.mc_condition_text2);
    }

    public void updateView() {

        // Each title getter is called twice, once for the log and once for its label; a null bound
        // field throws here.
        Log.d(TAG, "updateView mMCConditionField.getLayer1DisplayTitle():"+mMCConditionField.getLayer1DisplayTitle() +
                " mMCConditionField.getLayer2DisplayTitle():"+ mMCConditionField.getLayer2DisplayTitle());

        mBlock1.setText(mMCConditionField.getLayer1DisplayTitle());
        mBlock2.setText(mMCConditionField.getLayer2DisplayTitle());
    }

}
