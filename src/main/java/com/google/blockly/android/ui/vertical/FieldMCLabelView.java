/*
 * Shows a label field's text inside a layout inflated into this view. Each constructor runs the
 * base constructor and then inflates the layout and finds its text view, so that updateView can
 * copy the label field's current text into it.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCLabelView;
import com.google.blockly.model.Field;

/**
 * Vertical-style view that shows the text of a label field.
 */
public class FieldMCLabelView extends BasicFieldMCLabelView {
    private static final String TAG = FieldMCLabelView.class.getName();

    /**
     * Re-reads the field into the view on every value change, but only once something registers it
     * with a field.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            updateView();
        }
    };



    private RelativeLayout mFieldMCLabelView;
    private TextView mLabel;

    public FieldMCLabelView(Context context) {
        super(context);
        initPostConstructor();
    }

    public FieldMCLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }


    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With attachToRoot true, inflate returns this view itself rather than the layout's top
        // element. The cast therefore relies on this class being a RelativeLayout, and the lookup
        // below searches the children just attached.
        mFieldMCLabelView = (RelativeLayout) inflater.inflate(
                R.layout.custom_field_mc_label, this, true);
        mLabel = (TextView)mFieldMCLabelView.findViewById(R.id.mc_label);
    }

    /**
     * Reads mLabelField from the base class with no null check, so a label field must be bound
     * before this runs.
     */
    public void updateView(){
        Log.d(TAG, "updateView");
        mLabel.setText(mLabelField.getText());
    }

}
