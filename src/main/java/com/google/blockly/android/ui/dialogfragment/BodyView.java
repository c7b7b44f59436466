/*
 * Shows a dialog for picking a body part, with three text labels, a SeekCircle dial and an
 * optional hint image. Callers fill the fields through the setters before the dialog is shown.
 * onCreateView then inflates the layout, looks up each view and runs init, which copies every
 * stored value into the text views and the SeekCircle in one pass. onResume gives the dialog
 * window a fixed size from dimension resources and centers it. The setters only store values, so
 * later changes reach the screen only through updateAllTextView, and only for the text labels.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.popupwindow.body.SeekCircle;

/**
 * 身体选择界面
 */
public class BodyView extends MCLayoutView {

    private static final String TAG = FunctionNameView.class.getName();

    /**
     * Inflated root of the dialog; built in onCreateView and returned from it as the fragment's
     * view.
     */
    protected View mBodyView;

    //顶层布局栏的变量
    protected TextView mTvBodyPart;
    protected TextView mTvBodyDirection;
    protected TextView mTvBodyDegree;

    //底层布局体的变量
    protected SeekCircle mSeekCircle;
    protected ImageView mIvBodyHint;

    //由外部使用者传递的变量
    private String mBodyPart;
    private String mBodyDirection;
    private String mBodyDegree;

    /**
     * Drawable resource shown as a hint image; 0 makes init hide the image view instead.
     */
    private int mBodyHintResourceId;

    /**
     * Range limits, current value and maximum for the SeekCircle; they are read only in init.
     */
    private int mLimitMinProgress;
    private int mLimitMaxProgress;
    private int mMaxProgress;

    private int mProgress;
    private boolean mClockwise;

    private Bitmap mBackgroundBitmap;
    private Bitmap mBodyBitmap;

    private boolean mIsOffsetLeft;         //令SeekCircle本体偏移的bool值
    private boolean mIsOffsetRight;
    private boolean mIsOffsetTop;
    private boolean mIsOffsetBottom;

    private boolean mIsDrawBackgroundFirst; //用于donut或扇形之间，哪个先画，哪个覆盖另一个的判断量

    private SeekCircle.OnSeekCircleChangeListener mSeekCircleChangeListener;    //seekcircle条改变的监听

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Drops the dialog title bar and makes the window background transparent, so only the
        // inflated layout's own background is drawn.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Inflated with no parent; the window size is set separately in onResume.
        mBodyView = inflater.inflate(R.layout.dialog_fragment_body, null);

        // These inherited layout and button fields are filled before init(), which passes this
        // fragment to initLayoutView.
        mRootLayout = mBodyView.findViewById(R.id.root_layout);
        mTopLayout = mBodyView.findViewById(R.id.top_layout);
        mBottomLayout = mBodyView.findViewById(R.id.seekCircle_layout);

        mBtnConfirm = mBodyView.findViewById(R.id.button);
        mTvBodyPart = mBodyView.findViewById(R.id.body_part);
        mTvBodyDirection = mBodyView.findViewById(R.id.body_direction);
        mTvBodyDegree = mBodyView.findViewById(R.id.body_degree);

        mSeekCircle = mBodyView.findViewById(R.id.seekCircle);
        mIvBodyHint = mBodyView.findViewById(R.id.body_hint);

        // Runs after every findViewById above, because it writes into those views.
        init();

        return mBodyView;
    }


    @Override
    public void onResume() {
        super.onResume();

        //设置整体背景框高度和宽度
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fragment_layout_body_height);
        Log.d(TAG, "width:" + width + " height:" + height);
        Window win = getDialog().getWindow();
        win.setLayout(width, height);
        win.setGravity(Gravity.CENTER);
    }

    /**
     * Pushes the fields stored by the setters into the views. The chained call depends on each
     * SeekCircle setter returning the circle itself.
     */
    private void init() {
        Log.d(TAG, "init");
        initLayoutView(this);
        updateAllTextView();

        mSeekCircle
                .setLimitMinProgress(mLimitMinProgress)
                .setLimitMaxProgress(mLimitMaxProgress)
                .setProgress(mProgress)
                .setClockwise(mClockwise)//设置true则为顺时针
                .setBackgroundBitmap(mBackgroundBitmap)
                .setBodyBitmap(mBodyBitmap)
                .setMax(mMaxProgress)
                .setIsOffsetBottom(mIsOffsetBottom)
                .setIsOffsetLeft(mIsOffsetLeft)
                .setIsOffsetRight(mIsOffsetRight)
                .setIsOffsetTop(mIsOffsetTop)
                .setIsDrawBackgroundFirst(mIsDrawBackgroundFirst);

        // May be null if setSeekCircleChangeListener was never called.
        mSeekCircle.setOnSeekCircleChangeListener(mSeekCircleChangeListener);



        // A resource id of 0 means no hint, so the image view is removed from the layout (GONE)
        // rather than only made invisible.
        if (mBodyHintResourceId != 0) {
            mIvBodyHint.setVisibility(View.VISIBLE);
            mIvBodyHint.setImageResource(mBodyHintResourceId);
        } else {
            mIvBodyHint.setVisibility(View.GONE);
        }
    }

    /**
     * The text views stay null until onCreateView, so calling this earlier throws. A null string
     * shows as empty text.
     */
    public void updateAllTextView() {
        mTvBodyPart.setText(mBodyPart);
        mTvBodyDirection.setText(mBodyDirection);
        mTvBodyDegree.setText(mBodyDegree);
    }

    /**
     * This setter and the two below only store the string; it appears when init or
     * updateAllTextView runs.
     */
    public void setBodyPart(String bodyPart) {
        this.mBodyPart = bodyPart;
    }

    public void setBodyDirection(String bodyDirection) {
        this.mBodyDirection = bodyDirection;
    }

    public void setBodyDegree(String bodyDegree) {
        this.mBodyDegree = bodyDegree;
    }

    //外部数据传入
    public void setSeekCircleContent(int LimitMinProgress, int LimitMaxProgress, int progress,
                                     boolean IsClockwise, Bitmap bgBitmap, Bitmap bodyBitmap) {
        // Sets six SeekCircle values at once and leaves the maximum, the offset flags and the draw
        // order untouched. init is the only place these are read, so calls made after the dialog
        // is created have no visible effect.
        this.mLimitMinProgress = LimitMinProgress;
        this.mLimitMaxProgress = LimitMaxProgress;
        this.mProgress = progress;
        this.mClockwise = IsClockwise;
        this.mBackgroundBitmap = bgBitmap;
        this.mBodyBitmap = bodyBitmap;
    }

    /**
     * Chainable setters; each returns this so calls can be strung together before the dialog is
     * shown.
     */
    public BodyView setMaxProgress(int MaxProgress) {
        mMaxProgress = MaxProgress;
        return this;
    }

    public BodyView setLimitMinProgress(int LimitMinProgress) {
        mLimitMinProgress = LimitMinProgress;
        return this;
    }

    public BodyView setLimitMaxProgress(int LimitMaxProgress) {
        mLimitMaxProgress = LimitMaxProgress;
        return this;
    }

    public BodyView setProgress(int Progress) {
        mProgress = Progress;
        return this;
    }

    public BodyView setClockwise(boolean Clockwise) {
        mClockwise = Clockwise;
        return this;
    }

    public BodyView setBackgroundBitmap(Bitmap backgroundBitmap) {
        mBackgroundBitmap = backgroundBitmap;
        return this;
    }

    public BodyView setBodyBitmap(Bitmap bodyBitmap) {
        mBodyBitmap = bodyBitmap;
        return this;
    }

    public BodyView setIsOffsetLeft(boolean isOffsetLeft) {
        mIsOffsetLeft = isOffsetLeft;
        return this;
    }

    public BodyView setIsOffsetRight(boolean isOffsetRight) {
        mIsOffsetRight = isOffsetRight;
        return this;
    }

    public BodyView setIsOffsetTop(boolean isOffsetTop) {
        mIsOffsetTop = isOffsetTop;
        return this;
    }

    public BodyView setIsOffsetBottom(boolean isOffsetBottom) {
        mIsOffsetBottom = isOffsetBottom;
        return this;
    }

    /**
     * Handed to the SeekCircle in init; a listener set later is not attached.
     */
    public BodyView setSeekCircleChangeListener(SeekCircle.OnSeekCircleChangeListener changeListener) {
        mSeekCircleChangeListener = changeListener;
        return this;
    }

    /**
     * Pass 0 to hide the hint image.
     */
    public BodyView setBodyHintResourceId(int bodyHintResourdId) {
        mBodyHintResourceId = bodyHintResourdId;
        return this;
    }

    public BodyView setIsDrawBackgroundFirst(boolean isDrawBackgroundFirst) {
        mIsDrawBackgroundFirst = isDrawBackgroundFirst;
        return this;
    }
}
