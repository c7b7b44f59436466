/*
 * Shows a drive-turn editor dialog when this view or any label on the same block is tapped, and
 * writes each choice back into the drive-turn field as it is made. For an editable block, setField
 * attaches one shared click listener that opens the reused DriveTurnView. Opening the dialog shows
 * it first and then applies the colors, the seek range, the current direction and degree, and the
 * button and seek listeners. Each listener edits the field, then refreshes the dialog through the
 * DriveTurnView that setDirectionInfo or setDegreeInfo returns.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.DriveTurnView;
import com.google.blockly.android.ui.popupwindow.drive.SeekCircle;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCDriveTurn;
import com.google.blockly.utils.PlayButtonController;

/**
 * A field view that opens a dialog for editing the direction and degree of a drive turn field.
 */
public class BasicFieldMCDriveTurnView extends RelativeLayout implements FieldView {
  private static final String TAG = BasicFieldMCDriveTurnView.class.getName();
  /**
   * Shared by this view and every label on the block, so a tap on any of them opens the same
   * dialog.
   */
  private OnClickListener mClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      showDialogFragment();
    }
  };
  protected FieldMCDriveTurn mMCDriveTurnField;
  protected Context mContext;
  protected AppCompatActivity mActivity;
  protected DriveTurnView mDriveTurnView;

  public BasicFieldMCDriveTurnView(Context context) {
    super(context);

    initBlockView(context);
  }

  public BasicFieldMCDriveTurnView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initBlockView(context);
  }

  public BasicFieldMCDriveTurnView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    initBlockView(context);
  }

  /**
   * The context is cast to AppCompatActivity, so any other context throws ClassCastException here. One dialog
   * instance is created and reused every time the field is tapped.
   */
  private void initBlockView(Context context) {
    mContext = context;
    mActivity = (AppCompatActivity) context;
    mDriveTurnView = new DriveTurnView();
  }

  private void setClickListener() {
    setOnClickListener(mClickListener);
    // Labels of the whole block get the same listener, so tapping the block's text also opens the
    // editor; each entry is cast to FieldLabel, and any other type would throw ClassCastException.
    for (Field field : getField().getBlock().getFieldLabels()) {
      ((FieldLabel) field).setOnClickListener(mClickListener);
    }
  }

  private void showDialogFragment() {
    Log.d(TAG, "showDialogFragment");
    // The dialog is shown before it is configured, and because the instance is reused, every
    // opening re-applies the colors, range, values and listeners.
    mDriveTurnView.show(mActivity.getSupportFragmentManager(), "mc_block_drive_turn_view");
    mDriveTurnView.setTopLayoutColor(mMCDriveTurnField.getBlock().getColor());
    mDriveTurnView.setBottomLayoutColor(ContextCompat.getColor(getContext(), R.color.mc_dialog_fragment_layout_bottom_body_color));
    // The circle runs 0 to 36, and onProgressChanged multiplies by 10, so progress 9 stores 90 and
    // 36 stores 360.
    mDriveTurnView.setMinProgress(0).setMaxProgress(36);
    setDirectionInfo(mMCDriveTurnField.getDirection());
    setDegreeInfo(mMCDriveTurnField.getDegree());

    mDriveTurnView.setBtnLeftClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Acts only when the direction is 1 (right selected), so pressing left while left is
        // already selected changes nothing and plays no sound.
        if(mMCDriveTurnField.getDirection()== 1){
          setDirectionInfo(0).updateDirectionInfoView();
          Log.d(TAG, "setBtnLeftClickListener playBtnCircleSmall");
            PlayButtonController.getInstance(mContext).setCircleSmall();
        }
      }
    });


    mDriveTurnView.setBtnRightClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Mirrors the left button: this acts only when the direction is 0, switching it to 1.
        if(mMCDriveTurnField.getDirection()== 0){
          setDirectionInfo(1).updateDirectionInfoView();
          Log.d(TAG, "setBtnRightClickListener playBtnCircleSmall");
            PlayButtonController.getInstance(mContext).setCircleSmall();
        }
      }
    });

    mDriveTurnView.setSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener(){

      @Override
      public void onProgressChanged(SeekCircle seekCircle,
                                    int progress, boolean fromUser) {
        // Progress is in tens of degrees, so progress 4 stores degree 40, and only the degree
        // display is refreshed.
        setDegreeInfo(progress*10).updateDegreeInfoView();
        Log.d(TAG, "onProgressChanged playBtnClockTick");
        PlayButtonController.getInstance(mContext).setClockTick();
      }

      @Override
      public void onStartTrackingTouch(SeekCircle seekCircle) {

      }

      @Override
      public void onStopTrackingTouch(SeekCircle seekCircle) {

      }
    });
  }

  /**
   * Stores the direction, works out which button to highlight, and pushes the field's degree text,
   * direction text, degree and clockwise flag into the dialog; it returns the dialog so that
   * callers can chain a view update.
   */
  private DriveTurnView setDirectionInfo(int direction){
    mMCDriveTurnField.setDirection(direction);
    boolean isLeftSelected=false,isRightSelected=false;
    // 1 selects right, 0 selects left, and any other value falls back to right, so exactly one
    // button is marked selected.
    if(mMCDriveTurnField.getDirection()== 1){
      isLeftSelected = false;
      isRightSelected = true;
    }else if(mMCDriveTurnField.getDirection()== 0){
      isLeftSelected = true;
      isRightSelected = false;
    }else{
      isLeftSelected = false;
      isRightSelected = true;
    }

    return mDriveTurnView.setDegreePresent(mMCDriveTurnField.getDegreePresenterUnit())
            .setDirectionPresent(mMCDriveTurnField.getDirectionPresent())
            .setIsBtnLeftSelected(isLeftSelected)
            .setIsBtnRightSelected(isRightSelected)
            .setDegree(mMCDriveTurnField.getDegree())
            .setIsClockwise(mMCDriveTurnField.isClockwise());
  }

  private DriveTurnView setDegreeInfo(int degree){
    mMCDriveTurnField.setDegree(degree);
    return mDriveTurnView.setDegreePresent(mMCDriveTurnField.getDegreePresenterUnit());
  }
  @Override
  public Field getField() {
    return mMCDriveTurnField;
  }

  @Override
  public void setField(Field field) {
    // A null field (from unlinkField) or a read-only block adds nothing, and listeners that are
    // already attached stay in place.
    if (field != null && field.getBlock().isEditable()) {
      setClickListener();
    }
  }

  @Override
  public void unlinkField() {
    setField(null);
  }
}
