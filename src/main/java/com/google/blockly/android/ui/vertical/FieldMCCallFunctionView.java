/*
 * Shows the function name of a bound FieldCallFunction in one text label inflated from a layout.
 * setField moves a single observer from the previously bound field to the new one. The observer
 * refreshes the label only when the changed field reports type 11 or 12, and ignores every other
 * type. updateView reads the bound field directly, so it needs setField to have bound a non-null
 * field first.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldCallFunctionView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldCallFunction;

public class FieldMCCallFunctionView extends BasicFieldCallFunctionView {

    private static final String TAG = FieldMCCallFunctionView.class.getName();

    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself.
     */
    private RelativeLayout mFieldMCCallFunctionView;
    private TextView mCallFunction;

    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            // The type is read from the field passed to the callback; for any other value the
            // label keeps its previous text.
            if(field.getType() == 11 || field.getType() == 12){
                updateView();
            }
        }
    };

    public FieldMCCallFunctionView(Context context) {
        super(context);
        // Each constructor inflates the layout right after the superclass is built.
        initPostConstructor();
    }

    public FieldMCCallFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCCallFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    /**
     * Binds this view to the {@link FieldCallFunction} object. If the provided field is
     * {@code null}, unbinds the currently bound field.
     *
     * @param field The {@link FieldCallFunction} object to bind to this view.
     */
    @Override
    public void setField(Field field) {

        FieldCallFunction newField = (FieldCallFunction) field;
        // Rebinding the same field is a no-op, so the observer is not registered twice.
        if (mFieldCallFunction != newField) {
            if (mFieldCallFunction != null) {
                // The old field stops notifying this view before the new one is stored.
                mFieldCallFunction.unregisterObserver(mFieldObserver);
            }
            mFieldCallFunction = newField;
            if (mFieldCallFunction != null) {
                mFieldCallFunction.registerObserver(mFieldObserver);
            }

            // The superclass is bound only after this class's field and observer are updated.
            super.setField(newField);
        }
    }

    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        //加载字段布局给字段元素
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The returned root is this view, so the cast depends on this class's own type.
        mFieldMCCallFunctionView = (RelativeLayout) inflater.inflate(R.layout.custom_field_mc_call_function,this,true);

        mCallFunction = (TextView) mFieldMCCallFunctionView.findViewById(R.id.mc_call_function_name);

    }

    public void updateView() {
        // Both the log and the label call getFunctionName, so a null bound field throws here.
        Log.d(TAG, "updateView:" + mFieldCallFunction.getFunctionName());
        mCallFunction.setText(mFieldCallFunction.getFunctionName());
    }

}
