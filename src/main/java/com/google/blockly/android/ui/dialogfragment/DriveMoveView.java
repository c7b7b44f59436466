/*
 * Drives a move-settings dialog with a backward/forward pair of buttons, a distance seek bar and
 * three speed buttons. Callers configure it through chainable setters that store texts, selection
 * flags, listeners, a thumb drawable, a horizontal scale and a progress. onCreateView binds the
 * views, and init applies the stored state and then attaches the listeners. After creation, a
 * caller changes a value with its setter and then calls the matching update method, since nothing
 * else copies the fields into the views. onResume sets the window to the body dimensions and
 * centres it.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.blockly.android.R;

public class DriveMoveView extends MCLayoutView {

    private static final String TAG = DriveMoveView.class.getName();

    protected View mDriveMoveView;
    protected TextView mBlockDirection, mBlockDistance, mBlockSpeed;
    protected ImageButton mBtnSlow, mBtnMedium, mBtnFast;
    protected Button mBtnBackward, mBtnForward;
    protected SeekBar mSeekBar;
    protected RelativeLayout mSeekBarLayout;

    private String mDirectionPresent, mDistancePresent, mSpeedPresent;
    private boolean mIsBtnBackwardSelected, mIsBtnForwardSelected;
    private boolean mIsBtnSlowSelected, mIsBtnMediumSelected, mIsBtnFastSelected;
    private View.OnClickListener mBtnBackwardClickListener,
            mBtnForwardClickListener, mBtnSlowClickListener, mBtnMediumClickListener, mBtnFastClickListener;
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener;
    /**
     * Horizontal scale for the seek bar layout. A value of 1 draws it normally and -1 mirrors it.
     * The default 0 shrinks it to zero width, so callers must set it before the view is built.
     */
    private int mScaleX;
    private Drawable mResource;
    /**
     * Distance progress applied by updateDistanceInfoView. SeekBar clamps it to the range 0
     * through its max.
     */
    private int mSeekBarProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDriveMoveView = inflater.inflate(R.layout.dialog_fragment_drive_move, null);
        mTopLayout = (RelativeLayout) mDriveMoveView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mDriveMoveView.findViewById(R.id.layout_pick);
        mBtnConfirm = (Button) mDriveMoveView.findViewById(R.id.btn_confirm);
        mBlockDirection = (TextView) mDriveMoveView.findViewById(R.id.drive_direction);
        mBlockDistance = (TextView) mDriveMoveView.findViewById(R.id.drive_distance);
        mBlockSpeed = (TextView) mDriveMoveView.findViewById(R.id.drive_speed);
        mBtnBackward = (Button) mDriveMoveView.findViewById(R.id.btn_backward);
        mBtnForward = (Button) mDriveMoveView.findViewById(R.id.btn_forward);
        mSeekBarLayout = (RelativeLayout) mDriveMoveView.findViewById(R.id.layout_seekBar);
        mSeekBar = (SeekBar) mDriveMoveView.findViewById(R.id.seekBar);
        mBtnSlow = (ImageButton) mDriveMoveView.findViewById(R.id.btn_slow);
        mBtnMedium = (ImageButton) mDriveMoveView.findViewById(R.id.btn_medium);
        mBtnFast = (ImageButton) mDriveMoveView.findViewById(R.id.btn_fast);
        init();
        return mDriveMoveView;
    }

    /**
     * Runs on every resume, while the dialog is showing, so the fixed body size and centring are
     * applied again each time the dialog comes back.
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
        // updateDirectionInfoView inverts the current progress, but updateDistanceInfoView then
        // overwrites it, so right after creation the bar holds mSeekBarProgress.
        updateDirectionInfoView();
        updateDistanceInfoView();
        updateSpeedInfoView();
        // Listeners are attached only after the updates, so the progress changes made above never
        // reach mSeekBarChangeListener.
        mBtnBackward.setOnClickListener(mBtnBackwardClickListener);
        mBtnForward.setOnClickListener(mBtnForwardClickListener);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mBtnSlow.setOnClickListener(mBtnSlowClickListener);
        mBtnMedium.setOnClickListener(mBtnMediumClickListener);
        mBtnFast.setOnClickListener(mBtnFastClickListener);
    }

    /**
     * Each setter stores its value and returns this for chaining. The views see the value only at
     * creation or at the next matching update call.
     */
    public DriveMoveView setDirectionPresent(String mDirectionPresent) {
        this.mDirectionPresent = mDirectionPresent;
        return this;
    }

    public DriveMoveView setDistancePresent(String mDistancePresent) {
        this.mDistancePresent = mDistancePresent;
        return this;
    }

    public DriveMoveView setSpeedPresent(String mSpeedPresent) {
        this.mSpeedPresent = mSpeedPresent;
        return this;
    }

    public DriveMoveView setIsBtnBackwardSelected(boolean mIsBtnBackwardSelected) {
        this.mIsBtnBackwardSelected = mIsBtnBackwardSelected;
        return this;
    }

    public DriveMoveView setIsBtnForwardSelected(boolean mIsBtnForwardSelected) {
        this.mIsBtnForwardSelected = mIsBtnForwardSelected;
        return this;
    }

    public DriveMoveView setIsBtnSlowSelected(boolean mIsBtnSlowSelected) {
        this.mIsBtnSlowSelected = mIsBtnSlowSelected;
        return this;
    }

    public DriveMoveView setIsBtnMediumSelected(boolean mIsBtnMediumSelected) {
        this.mIsBtnMediumSelected = mIsBtnMediumSelected;
        return this;
    }

    public DriveMoveView setIsBtnFastSelected(boolean mIsBtnFastSelected) {
        this.mIsBtnFastSelected = mIsBtnFastSelected;
        return this;
    }

    public DriveMoveView setBtnBackwardClickListener(View.OnClickListener mBtnBackwardClickListener) {
        this.mBtnBackwardClickListener = mBtnBackwardClickListener;
        return this;
    }

    public DriveMoveView setBtnForwardClickListener(View.OnClickListener mBtnForwardClickListener) {
        this.mBtnForwardClickListener = mBtnForwardClickListener;
        return this;
    }

    public DriveMoveView setBtnSlowClickListener(View.OnClickListener mBtnSlowClickListener) {
        this.mBtnSlowClickListener = mBtnSlowClickListener;
        return this;
    }

    public DriveMoveView setBtnMediumClickListener(View.OnClickListener mBtnMediumClickListener) {
        this.mBtnMediumClickListener = mBtnMediumClickListener;
        return this;
    }

    public DriveMoveView setBtnFastClickListener(View.OnClickListener mBtnFastClickListener) {
        this.mBtnFastClickListener = mBtnFastClickListener;
        return this;
    }

    /**
     * Reaches the views only through updateDirectionInfoView, which applies it to the seek bar
     * layout.
     */
    public DriveMoveView setScaleX(int mScaleX) {
        this.mScaleX = mScaleX;
        return this;
    }

    public DriveMoveView setResource(Drawable mResource) {
        this.mResource = mResource;
        return this;
    }

    public DriveMoveView setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener mSeekBarChangeListener) {
        this.mSeekBarChangeListener = mSeekBarChangeListener;
        return this;
    }

    public DriveMoveView setSeekBarProgress(int mSeekBarProgress) {
        this.mSeekBarProgress = mSeekBarProgress;
        return this;
    }

    /**
     * Returns the layout that the scale is applied to. It is null before onCreateView.
     */
    public RelativeLayout getSeekBarLayout() {
        return mSeekBarLayout;
    }

    /**
     * Applies direction text, button selection, the layout scale and the thumb drawable in one
     * pass.
     */
    public void updateDirectionInfoView() {
        mBlockDirection.setText(mDirectionPresent);
        mBtnBackward.setSelected(mIsBtnBackwardSelected);
        mBtnForward.setSelected(mIsBtnForwardSelected);
        mSeekBarLayout.setScaleX(mScaleX);
        // Inverting the progress pairs with a sign change in scaleX. With max 100 and progress 30
        // the bar becomes 70, and once the layout is mirrored the thumb still sits 30% from the
        // left edge. The progress is inverted on every call, whether or not the scale changed.
        mSeekBar.setProgress(mSeekBar.getMax() - mSeekBar.getProgress());
        mSeekBar.setThumb(mResource);
    }

    /**
     * Sets the distance label and moves the bar to the stored progress, discarding any inversion
     * done before.
     */
    public void updateDistanceInfoView() {
        mBlockDistance.setText(mDistancePresent);
        mSeekBar.setProgress(mSeekBarProgress);
    }

    /**
     * Shows the speed text and marks whichever speed buttons have their stored flag set.
     */
    public void updateSpeedInfoView() {
        mBlockSpeed.setText(mSpeedPresent);
        mBtnSlow.setSelected(mIsBtnSlowSelected);
        mBtnMedium.setSelected(mIsBtnMediumSelected);
        mBtnFast.setSelected(mIsBtnFastSelected);
    }


}
