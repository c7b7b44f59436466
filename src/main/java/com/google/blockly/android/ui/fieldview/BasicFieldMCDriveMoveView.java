/*
 * Shows a drive-move dialog for a movement block field so the user can pick direction, distance
 * and speed, and writes each choice into the field. A click on this view or on any label of the
 * block opens the DriveMoveView when the block is editable. showDialogFragment loads the dialog
 * from the field's direction, progress and speed, then wires the buttons and the seek bar.
 * setDirectionInfo, setDistanceInfo and setSpeedInfo each write the field, read the stored value
 * back, and return the DriveMoveView, so a listener can chain the update call that redraws that
 * part. Each user change also notifies the shared PlayButtonController.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.DriveMoveView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCDriveMove;
import com.google.blockly.utils.PlayButtonController;

/**
 * Drive move view.
 */
public class BasicFieldMCDriveMoveView extends RelativeLayout implements FieldView {
    private static final String TAG = BasicFieldMCDriveMoveView.class.getName();

    /**
     * Movement model that the dialog setters write into; getField returns it.
     */
    protected FieldMCDriveMove mMCDriveMoveField;

    protected Context mContext;
    /**
     * The cast in initBlockView requires the hosting context to be an AppCompatActivity.
     */
    protected AppCompatActivity mActivity;
    /**
     * Created once per view and shown again on every qualifying click.
     */
    protected DriveMoveView mDriveMoveView;

    public BasicFieldMCDriveMoveView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldMCDriveMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldMCDriveMoveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBlockView(context);
    }

    private void initBlockView(Context context) {
        mContext = context;
        mActivity = (AppCompatActivity) mContext;
        mDriveMoveView = new DriveMoveView();
    }

    /**
     * Same listener on this view and on every label of the block; each entry of getFieldLabels
     * must be a FieldLabel.
     */
    private void setClickListener() {
        setOnClickListener(mClickListener);
        for (Field fieldLabelView : getField().getBlock().getFieldLabels()) {
            FieldLabel label = (FieldLabel) fieldLabelView;
            label.setOnClickListener(mClickListener);
        }
    }

    /**
     * Editability is checked at click time, so a block made read-only after wiring does not open
     * the dialog.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getField().getBlock().isEditable()) {
                showDialogFragment();
            }
        }
    };

    private void showDialogFragment() {
        Log.d(TAG, "showDialogFragment");
        mDriveMoveView.show(mActivity.getSupportFragmentManager(), "mc_block_drive_move_view");
        mDriveMoveView.setTopLayoutColor(mMCDriveMoveField.getBlock().getColor());
        mDriveMoveView.setBottomLayoutColor(getResources().
                getColor(R.color.mc_dialog_fragment_layout_bottom_move_color));

        // These calls write the current values back through the setters and stage them on the
        // dialog; unlike the listeners, they call no update method.
        setDirectionInfo(mMCDriveMoveField.getDirection());
        setDistanceInfo(mMCDriveMoveField.getProgress());
        setSpeedInfo(mMCDriveMoveField.getSpeed());

        mDriveMoveView.setBtnBackwardClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // setDirectionInfo gives the seek bar layout scaleX 1 for forward and -1 for
                // backward. Backward therefore acts only while the layout faces forward, and a
                // repeated tap does nothing.
                if (mDriveMoveView.getSeekBarLayout().getScaleX() == 1) {
                    // Direction 3: backward
                    setDirectionInfo(3).updateDirectionInfoView();
                    Log.d(TAG, "setBtnBackwardClickListener playBtnCircleSmall");
                    PlayButtonController.getInstance(mContext).setCircleSmall();
                }
            }
        });

        mDriveMoveView.setBtnForwardClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // The reverse of the backward check: forward acts only while the layout is
                // mirrored.
                if (mDriveMoveView.getSeekBarLayout().getScaleX() == -1) {
                    // Direction 2: forward
                    setDirectionInfo(2).updateDirectionInfoView();
                    Log.d(TAG, "setBtnForwardClickListener playBtnCircleSmall");
                    PlayButtonController.getInstance(mContext).setCircleSmall();
                }
            }
        });

        mDriveMoveView.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each seek bar move rewrites the distance; for example, progress 6 stores a
                // distance of 30.
                setDistanceInfo(i).updateDistanceInfoView();
                Log.d(TAG, "onProgressChanged playBtnClockTick");
                PlayButtonController.getInstance(mContext).setClockTick();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mDriveMoveView.setBtnSlowClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The three speed buttons use the fixed values 5, 10 and 20 that setSpeedInfo maps
                // to slow, medium and fast.
                setSpeedInfo(5).updateSpeedInfoView();
                Log.d(TAG, "setBtnSlowClickListener playBtnCircleTiny");
                PlayButtonController.getInstance(mContext).setCircleTiny();
            }
        });

        mDriveMoveView.setBtnMediumClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSpeedInfo(10).updateSpeedInfoView();
                Log.d(TAG, "setBtnMediumClickListener playBtnCircleTiny");
                PlayButtonController.getInstance(mContext).setCircleTiny();
            }
        });

        mDriveMoveView.setBtnFastClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSpeedInfo(20).updateSpeedInfoView();
                Log.d(TAG, "setBtnFastClickListener playBtnCircleTiny");
                PlayButtonController.getInstance(mContext).setCircleTiny();
            }
        });

        Log.d(TAG, "showDialogFragment end");
    }

    /**
     * Starts from the forward state (scaleX 1, forward button selected, forward image). Only
     * direction 3 switches to the mirrored backward state; 2 and any other value stay forward.
     */
    private DriveMoveView setDirectionInfo(int direction) {
        int scaleX = 1;
        boolean isBtnBackwardSelected = false;
        boolean isBtnForwardSelected = true;
        Drawable resource = getResources().getDrawable(R.drawable.move_robot_forward);

        // Branches on the value read back from the field, so the dialog shows what the field
        // holds.
        mMCDriveMoveField.setDirection(direction);
        if (mMCDriveMoveField.getDirection() == 3) {
            scaleX = -1;
            resource = getResources().getDrawable(R.drawable.move_robot_backward);
            isBtnBackwardSelected = true;
            isBtnForwardSelected = false;
        } else if (mMCDriveMoveField.getDirection() == 2) {
            resource = getResources().getDrawable(R.drawable.move_robot_forward);
        }
        // Also reapplies the field's progress to the seek bar whenever the direction changes.
        return mDriveMoveView.setDirectionPresent(mMCDriveMoveField.getDirectionPresent())
                .setIsBtnBackwardSelected(isBtnBackwardSelected)
                .setIsBtnForwardSelected(isBtnForwardSelected)
                .setScaleX(scaleX)
                .setSeekBarProgress(mMCDriveMoveField.getProgress())
                .setResource(resource);
    }

    /**
     * Stores progress times five as the distance; for example, progress 4 gives 20.
     */
    private DriveMoveView setDistanceInfo(int progress) {
        // Each progress step stands for a distance of 5
        mMCDriveMoveField.setDistance(progress * 5);
        // The seek bar position is taken from the field's getProgress, not from the argument.
        return mDriveMoveView.setDistancePresent(mMCDriveMoveField.getDistancePresent())
                .setSeekBarProgress(mMCDriveMoveField.getProgress());
    }

    /**
     * Medium is the default selection, so 10 or any value other than 5 and 20 marks medium.
     */
    private DriveMoveView setSpeedInfo(int speed) {
        boolean isBtnSlowSelected = false;
        boolean isBtnMediumSelected = true;
        boolean isBtnFastSelected = false;

        mMCDriveMoveField.setSpeed(speed);
        // 5 selects slow; 10 keeps the default medium through its empty branch; 20 selects fast.
        if (mMCDriveMoveField.getSpeed() == 5) {
            isBtnSlowSelected = true;
            isBtnMediumSelected = false;
        } else if (mMCDriveMoveField.getSpeed() == 10) {
        } else if (mMCDriveMoveField.getSpeed() == 20) {
            isBtnFastSelected = true;
            isBtnMediumSelected = false;
        }
        return mDriveMoveView.setSpeedPresent(mMCDriveMoveField.getSpeedPresent())
                .setIsBtnSlowSelected(isBtnSlowSelected)
                .setIsBtnMediumSelected(isBtnMediumSelected)
                .setIsBtnFastSelected(isBtnFastSelected);
    }

    @Override
    public Field getField() {
        return mMCDriveMoveField;
    }

    @Override
    public void setField(Field field) {
        // Attaches the click listeners only for a non-null field whose block is editable.
        if (field != null && field.getBlock().isEditable()){
            setClickListener();
        }
    }

    @Override
    public void unlinkField() {
        // Passes null, which attaches nothing and leaves earlier listeners in place.
        setField(null);
    }
}
