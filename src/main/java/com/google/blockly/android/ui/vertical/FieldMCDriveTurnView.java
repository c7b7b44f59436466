/*
 * Shows a bound FieldMCDriveTurn as two text labels filled from its direction text and its degree
 * text with unit, inflated from a layout. setField moves a single observer from the previously
 * bound field to the new one. Every value change on the bound field then rewrites both labels
 * through updateView. updateView reads the bound field directly, so it needs setField to have
 * bound a non-null field first.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCDriveTurnView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCDriveTurn;

/**
 * A custom version of BasicFieldMCDriveTurnView for use in Vertical Blockly.
 */
public class FieldMCDriveTurnView extends BasicFieldMCDriveTurnView {

    private static final String TAG = FieldMCDriveTurnView.class.getName();

    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself.
     */
    private RelativeLayout mFieldMCDriveTurnView;
    /**
     * These two labels hold the turn's direction and degree, though their names say move.
     */
    private TextView mDriveMoveDirection;
    private TextView mDriveMoveDegree;


    /**
     * Refreshes on any change of the bound field, without checking which value changed.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            updateView();
        }
    };

    public FieldMCDriveTurnView(Context context) {
        // Each constructor inflates the layout right after the superclass is built.
        super(context);
        initPostConstructor();
    }

    public FieldMCDriveTurnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCDriveTurnView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    /**
     * Binds this view to the {@link FieldMCDriveTurn} object. If the provided field is
     * {@code null}, unbinds the currently bound field.
     *
     * @param field The {@link FieldMCDriveTurn} object to bind to this view.
     */
    @Override
    public void setField(Field field) {
        FieldMCDriveTurn newField = (FieldMCDriveTurn) field;
        // Identity check: passing the already bound field does nothing, so no duplicate observer
        // is added.
        if (mMCDriveTurnField != newField) {
            if (mMCDriveTurnField != null) {
                // The old field stops notifying this view before the new one is stored.
                mMCDriveTurnField.unregisterObserver(mFieldObserver);
            }
            mMCDriveTurnField = newField;
            if (mMCDriveTurnField != null) {
                mMCDriveTurnField.registerObserver(mFieldObserver);
            }

            // The superclass is bound only after this class's field and observer are updated.
            super.setField(newField);
        }
    }

    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        //加载字段布局给字段元素
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The returned root is this view, so the RelativeLayout cast depends on this class's own
        // type.
        mFieldMCDriveTurnView = (RelativeLayout) inflater.inflate(R.layout.custom_field_mc_drive_turn,this,true);

        mDriveMoveDirection = (TextView) mFieldMCDriveTurnView.findViewById(R.id.mc_drive_turn_direction);
        mDriveMoveDegree = (TextView) mFieldMCDriveTurnView.findViewById(R.id.mc_drive_turn_degree);

    }


    public void updateView() {
        // Both labels are rewritten together on each refresh; a null bound field throws on the
        // first call.
        mDriveMoveDirection.setText(mMCDriveTurnField.getDirectionPresent());
        mDriveMoveDegree.setText(mMCDriveTurnField.getDegreePresenterUnit());
    }
}
