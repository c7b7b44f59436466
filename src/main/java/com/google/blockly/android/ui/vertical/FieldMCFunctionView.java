/*
 * Shows the function name of a bound FieldFunction in one text label inflated from a layout.
 * setField moves a single observer from the previously bound field to the new one. The observer
 * refreshes the label only when the changed field reports type 11 or 12. addFunctionName passes
 * straight through to the bound field and does not refresh the label itself. Both updateView and
 * addFunctionName need setField to have bound a non-null field first.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldFunctionView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldFunction;

public class FieldMCFunctionView extends BasicFieldFunctionView {

    private static final String TAG = FieldMCFunctionView.class.getName();

    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself.
     */
    private RelativeLayout mFieldMCFunctionView;
    private TextView mFunctionName;

    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            // The type is read from the field passed to the callback; for any other value the
            // label keeps its previous text.
            if(field.getType() == 11 || field.getType() == 12){
                Log.d(TAG, "onValueChanged");
                updateView();
            }
        }
    };

    public FieldMCFunctionView(Context context) {
        // Each constructor inflates the layout right after the superclass is built.
        super(context);
        initPostConstructor();
    }

    public FieldMCFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    /**
     * Binds this view to the {@link FieldFunction} object. If the provided field is
     * {@code null}, unbinds the currently bound field.
     *
     * @param field The {@link FieldFunction} object to bind to this view.
     */
    @Override
    public void setField(Field field) {
        FieldFunction newField = (FieldFunction) field;
        // Rebinding the same field is a no-op, so the observer is not registered twice.
        if (mFieldFunction != newField) {
            if (mFieldFunction != null) {
                // The old field stops notifying this view before the new one is stored.
                mFieldFunction.unregisterObserver(mFieldObserver);
            }
            mFieldFunction = newField;
            if (mFieldFunction != null) {
                mFieldFunction.registerObserver(mFieldObserver);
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
        mFieldMCFunctionView = (RelativeLayout) inflater.inflate(R.layout.custom_field_mc_function,this,true);

        mFunctionName = (TextView) mFieldMCFunctionView.findViewById(R.id.mc_function_text1);

    }

    public void updateView() {
        // The log line already calls getFunctionName, so a null bound field throws before the
        // label is touched.
        Log.d(TAG, "updateView mFieldFunction:" + mFieldFunction + " getFunctionName:" + mFieldFunction.getFunctionName());
        mFunctionName.setText(mFieldFunction.getFunctionName());
    }

    public void addFunctionName(){
        // The label changes only if this call leads the field to notify the observer with type 11
        // or 12.
        mFieldFunction.addFunctionName();
    }
}
