/*
 * Shows a bound FieldMCDriveMove as three text labels filled from its direction, distance and
 * speed presentation strings, inflated from a layout. setField moves a single observer from the
 * previously bound field to the new one. Every value change on the bound field then rewrites all
 * three labels through updateView. updateView reads the bound field directly, so it needs setField
 * to have bound a non-null field first.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCDriveMoveView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCDriveMove;

public class FieldMCDriveMoveView extends BasicFieldMCDriveMoveView {

    private static final String TAG = FieldMCDriveMoveView.class.getName();

    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself.
     */
    private RelativeLayout mFieldMCDriveMoveView;
    private TextView mDriveMoveDirection;
    /**
     * Despite its name, this label is looked up by the distance id and shows the distance text.
     */
    private TextView mDriveMoveDegree;
    private TextView mDriveMoveSpeed;



    /**
     * Refreshes on any change of the bound field, without checking which value changed.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            updateView();
        }
    };

    public FieldMCDriveMoveView(Context context) {
        // Each constructor inflates the layout right after the superclass is built.
        super(context);
        initPostConstructor();
    }

    public FieldMCDriveMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCDriveMoveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    /**
     * Binds this view to the {@link FieldMCDriveMove} object. If the provided field is
     * {@code null}, unbinds the currently bound field.
     *
     * @param field The {@link FieldMCDriveMove} object to bind to this view.
     */
    @Override
    public void setField(Field field) {
        FieldMCDriveMove newField = (FieldMCDriveMove) field;
        // Identity check: passing the already bound field does nothing, so no duplicate observer
        // is added.
        if (mMCDriveMoveField != newField) {
            if (mMCDriveMoveField != null) {
                // The old field stops notifying this view before the new one is stored.
                mMCDriveMoveField.unregisterObserver(mFieldObserver);
            }
            mMCDriveMoveField = newField;
            if (mMCDriveMoveField != null) {
                mMCDriveMoveField.registerObserver(mFieldObserver);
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
        mFieldMCDriveMoveView = (RelativeLayout) inflater.inflate(R.layout.custom_field_mc_drive_move,this,true);

        mDriveMoveDirection = (TextView) mFieldMCDriveMoveView.findViewById(R.id.mc_drive_move_direction);
        mDriveMoveDegree = (TextView) mFieldMCDriveMoveView.findViewById(R.id.mc_drive_move_distance);
        mDriveMoveSpeed = (TextView) mFieldMCDriveMoveView.findViewById(R.id.mc_drive_move_speed);

    }


    public void updateView() {
        // All three labels are rewritten together on each refresh; a null bound field throws on
        // the first call.
        mDriveMoveDirection.setText(mMCDriveMoveField.getDirectionPresent());
        mDriveMoveDegree.setText(mMCDriveMoveField.getDistancePresent());
        mDriveMoveSpeed.setText(mMCDriveMoveField.getSpeedPresent());
    }
}
