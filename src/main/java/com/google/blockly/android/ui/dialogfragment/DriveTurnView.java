/*
 * Presents a turn dialog with left and right buttons and a circular seek control for the angle.
 * Chainable setters store texts, selection flags, the degree, the rotation direction and the
 * circle's progress limits, while the listener setters return nothing. onCreateView binds the
 * views, and init sets the circle's limits, applies the direction state, then attaches the
 * listeners. After creation, updateDirectionInfoView refreshes labels, buttons and the circle,
 * while updateDegreeInfoView refreshes only the degree label.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.popupwindow.drive.SeekCircle;

public class DriveTurnView extends MCLayoutView {

    private static final String TAG = DriveTurnView.class.getName();

    protected View mDriveTurnView;
    protected TextView mBlockDirection, mBlockDegree;
    protected Button mBtnLeft, mBtnRight;
    protected RelativeLayout mSeekBarLayout;
    protected SeekCircle mSeekCircle;

    private String mDirectionPresent, mDegreePresent;
    private boolean mIsBtnLeftSelected, mIsBtnRightSelected;
    private View.OnClickListener mBtnLeftClickListener, mBtnRightClickListener;
    private SeekCircle.OnSeekCircleChangeListener mSeekCircleChangeListener;
    /**
     * Angle in degrees. The circle receives it divided by 10 using integer division.
     */
    private int mDegree;
    /**
     * Limits passed to the circle once, in init. Both stay 0 unless they are set before the view
     * is created.
     */
    private int mMinProgress, mMaxProgress;
    private boolean mIsClockwise;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDriveTurnView = inflater.inflate(R.layout.dialog_fragment_drive_turn, null);
        mTopLayout = (RelativeLayout) mDriveTurnView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mDriveTurnView.findViewById(R.id.layout_pick);
        mBtnConfirm = (Button) mDriveTurnView.findViewById(R.id.btn_confirm);
        mBlockDirection = (TextView) mDriveTurnView.findViewById(R.id.drive_direction);
        mBlockDegree = (TextView) mDriveTurnView.findViewById(R.id.drive_degree);
        mBtnLeft = (Button) mDriveTurnView.findViewById(R.id.btn_left);
        mBtnRight = (Button) mDriveTurnView.findViewById(R.id.btn_right);
        mSeekBarLayout = (RelativeLayout) mDriveTurnView.findViewById(R.id.layout_seekCircle);
        mSeekCircle = (SeekCircle) mDriveTurnView.findViewById(R.id.seekCircle);
        init();
        return mDriveTurnView;
    }

    /**
     * Applies the fixed body size and centring on every resume, while the dialog is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_height);
        Log.d(TAG, "width:" + width + " height:" + height);

        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    private void init() {
        Log.d(TAG, "init");
        initLayoutView(this);
        // The limits go in before the first setProgress call in updateDirectionInfoView. Setting
        // them again after creation does not reach the circle.
        mSeekCircle.setLimitMinProgress(mMinProgress).setLimitMaxProgress(mMaxProgress);
        updateDirectionInfoView();
        // Listeners are attached only after the initial progress and button states are applied.
        mBtnLeft.setOnClickListener(mBtnLeftClickListener);
        mBtnRight.setOnClickListener(mBtnRightClickListener);
        mSeekCircle.setOnSeekCircleChangeListener(mSeekCircleChangeListener);
    }

    public DriveTurnView setDirectionPresent(String mDirectionPresent) {
        this.mDirectionPresent = mDirectionPresent;
        return this;
    }

    public DriveTurnView setDegreePresent(String mDegreePresent) {
        this.mDegreePresent = mDegreePresent;
        return this;
    }

    public DriveTurnView setIsBtnLeftSelected(boolean mIsBtnLeftSelected) {
        this.mIsBtnLeftSelected = mIsBtnLeftSelected;
        return this;
    }

    public DriveTurnView setIsBtnRightSelected(boolean mIsBtnRightSelected) {
        this.mIsBtnRightSelected = mIsBtnRightSelected;
        return this;
    }

    public DriveTurnView setMinProgress(int mMinProgress) {
        this.mMinProgress = mMinProgress;
        return this;
    }

    public DriveTurnView setMaxProgress(int mMaxProgress) {
        this.mMaxProgress = mMaxProgress;
        return this;
    }

    public DriveTurnView setDegree(int mDegree) {
        this.mDegree = mDegree;
        return this;
    }

    public DriveTurnView setIsClockwise(boolean mIsClockwise) {
        this.mIsClockwise = mIsClockwise;
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it ends a chain. The listener is read only in
     * init, so it must be set before creation.
     */
    public void setBtnLeftClickListener(View.OnClickListener mBtnLeftClickListener) {
        this.mBtnLeftClickListener = mBtnLeftClickListener;
    }

    public void setBtnRightClickListener(View.OnClickListener mBtnRightClickListener) {
        this.mBtnRightClickListener = mBtnRightClickListener;
    }

    public void setSeekCircleChangeListener(SeekCircle.OnSeekCircleChangeListener mSeekCircleChangeListener) {
        this.mSeekCircleChangeListener = mSeekCircleChangeListener;
    }

    public void updateDirectionInfoView() {
        mBlockDirection.setText(mDirectionPresent);
        mBlockDegree.setText(mDegreePresent);
        mBtnLeft.setSelected(mIsBtnLeftSelected);
        mBtnRight.setSelected(mIsBtnRightSelected);
        // Integer division drops the last digit: 95 gives 9, 90 gives 9 and 5 gives 0, so the
        // circle moves in 10-degree steps.
        mSeekCircle.setProgress(mDegree / 10).setClockwise(mIsClockwise);
    }

    /**
     * Refreshes only the degree label and leaves the buttons and circle as they are.
     */
    public void updateDegreeInfoView() {
        mBlockDegree.setText(mDegreePresent);
    }


}
