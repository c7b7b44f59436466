/*
 * Shows a condition-picker dialog. Callers first use the setters to hand it label strings, four
 * grid adapters, visibility flags, a colour and a text watcher. onCreateView then inflates the
 * layout, binds every view and has init push all of it into the views. The setters only store
 * values, so after the view exists a caller must call updateTextView or updateDisplayView to show
 * later text or visibility changes. Adapter colours, grids and the listen-field border are applied
 * only in init, so later colour or adapter changes are not reapplied here.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;

public class ConditionView extends MCLayoutView {

    private static final String TAG = ConditionView.class.getName();

    protected View mConditionView;
    protected TextView mTvBlockType1, mTvBlockType2, mTvConditionText1, mTvConditionText2;
    protected RecyclerView mRvConditionMajor, mRvConditionTouch, mRvConditionWatch, mRvConditionOther;
    /**
     * Each holds a View visibility constant. Left unset, each stays 0, which is View.VISIBLE, so
     * any view the caller does not hide is shown.
     */
    protected int mRvConditionTouchVisibility, mRvConditionWatchVisibility, mRvConditionOtherVisibility, mTvConditionWatchVisibility;
    protected EditText mEtConditionEditText;
    protected TextView mTvConditionWatch;
    protected int mEtConditionEditTextVisibility;
    private ConditionLayerOneAdapter mMajorAdapter;
    private ConditionLayerTwoAdapter mTouchAdapter, mWatchAdapter;
    private ConditionLayerTwoAdapter mOtherAdapter;
    private TextWatcher mTextWatcher;

    private String mBlockType1, mBlockType2, mConditionText1, mConditionText2;

    /**
     * Number of columns per row in all four grids. With 5, twelve items fill rows of 5, 5 and 2.
     */
    private int mSpanCount = 5;
    /**
     * Weight given to the blender background when init derives the unselected colour. At 0.5 each
     * channel lands halfway, so red 200 blended with red 100 gives 150.
     */
    private float blendRatio = 0.5f;
    /**
     * Starting text of the listen field, written by init after the watcher is attached.
     */
    private String mListenString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // A title feature has to be requested before the dialog gets its content. The transparent
        // window background leaves only the inflated layout's own shapes visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mConditionView = inflater.inflate(R.layout.dialog_fragment_condition, null);
        mRootLayout = (RelativeLayout) mConditionView.findViewById(R.id.layout_root);
        mTopLayout = (RelativeLayout) mConditionView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mConditionView.findViewById(R.id.layout_bottom);
        mBtnConfirm = (Button) mConditionView.findViewById(R.id.button);
        mTvBlockType1 = (TextView) mConditionView.findViewById(R.id.tv_condition_title_1);
        mTvBlockType2 = (TextView) mConditionView.findViewById(R.id.tv_condition_title_2);
        mTvConditionText1 = (TextView) mConditionView.findViewById(R.id.tv_condition_condition_1);
        mTvConditionText2 = (TextView) mConditionView.findViewById(R.id.tv_condition_condition_2);
        mRvConditionMajor = (RecyclerView) mConditionView.findViewById(R.id.rv_condition_1);
        mRvConditionTouch = (RecyclerView) mConditionView.findViewById(R.id.rv_condition_touch);
        mRvConditionWatch = (RecyclerView) mConditionView.findViewById(R.id.rv_condition_watch);
        mTvConditionWatch = (TextView) mConditionView.findViewById(R.id.tv_condition_watch);
        mRvConditionOther = (RecyclerView) mConditionView.findViewById(R.id.rv_condition_other);
        mEtConditionEditText = (EditText) mConditionView.findViewById(R.id.et_condition_listen);
        // Every view field is bound above because init and both update methods dereference them.
        init();
        return mConditionView;
    }

    private void init() {
        Log.d(TAG, "init");
        initLayoutView(this);
        updateTextView();
        updateDisplayView();
        // All four adapters must be set before the view is created, since init calls methods on
        // each with no null check.
        mMajorAdapter.setSelectedColor(mTopLayoutColor);
        // The selected colour is the top colour itself, and the unselected colour is that colour
        // blended halfway toward the blender background.
        mMajorAdapter.setUnSelectedColor(ColorUtils.blendARGB(mTopLayoutColor, ContextCompat.getColor(getContext(), R.color.blockly_blender_bg), blendRatio));
        mTouchAdapter.setRingColor(mTopLayoutColor);
        mWatchAdapter.setRingColor(mTopLayoutColor);
        mOtherAdapter.setRingColor(mTopLayoutColor);
        // Each list gets its own adapter in a five-column grid.
        setAdapterToRv(getActivity(), mRvConditionMajor, mSpanCount, mMajorAdapter);
        setAdapterToRv(getActivity(), mRvConditionTouch, mSpanCount, mTouchAdapter);
        setAdapterToRv(getActivity(), mRvConditionWatch, mSpanCount, mWatchAdapter);
        setAdapterToRv(getActivity(), mRvConditionOther, mSpanCount, mOtherAdapter);
        ((GradientDrawable) mEtConditionEditText.getBackground()).setStroke(getResources().getDimensionPixelOffset(R.dimen.fragment_condition_layer_one_stroke_width), mTopLayoutColor);
        // The watcher is attached before setText, so it also sees the initial listen string and
        // not only later edits.
        mEtConditionEditText.addTextChangedListener(mTextWatcher);
        mEtConditionEditText.setText(mListenString);
    }

    /**
     * Gives rv its adapter and a vertical grid with the given number of columns.
     */
    private void setAdapterToRv(Context context, RecyclerView rv, int mSpanCount, RecyclerView.Adapter adapter) {
        rv.setAdapter(adapter);
        rv.setLayoutManager(new GridLayoutManager(context, mSpanCount));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    /**
     * Copies the four stored strings into their labels. It needs onCreateView to have run first,
     * since the label fields are null before then.
     */
    public void updateTextView() {
        mTvBlockType1.setText(mBlockType1);
        mTvBlockType2.setText(mBlockType2);
        mTvConditionText1.setText(mConditionText1);
        mTvConditionText2.setText(mConditionText2);
    }

    /**
     * Applies the stored visibility flags. The major list has no flag and is left visible here.
     */
    public void updateDisplayView() {
        mRvConditionTouch.setVisibility(mRvConditionTouchVisibility);
        mRvConditionWatch.setVisibility(mRvConditionWatchVisibility);
        mTvConditionWatch.setVisibility(mTvConditionWatchVisibility);
        mRvConditionOther.setVisibility(mRvConditionOtherVisibility);
        mEtConditionEditText.setVisibility(mEtConditionEditTextVisibility);
    }

    public void setBlockType1(String mBlockType1) {
        this.mBlockType1 = mBlockType1;
    }

    public void setBlockType2(String mBlockType2) {
        this.mBlockType2 = mBlockType2;
    }

    public void setConditionText1(String mConditionText1) {
        this.mConditionText1 = mConditionText1;
    }

    public void setConditionText2(String mConditionText2) {
        this.mConditionText2 = mConditionText2;
    }

    public void setMajorAdapter(ConditionLayerOneAdapter mMajorAdapter) {
        this.mMajorAdapter = mMajorAdapter;
    }

    public void setTouchAdapter(ConditionLayerTwoAdapter mTouchAdapter) {
        this.mTouchAdapter = mTouchAdapter;
    }

    public void setWatchAdapter(ConditionLayerTwoAdapter mWatchAdapter) {
        this.mWatchAdapter = mWatchAdapter;
    }

    public void setOtherAdapter(ConditionLayerTwoAdapter mOtherAdapter) {
        this.mOtherAdapter = mOtherAdapter;
    }

    public void setTextWatcher(TextWatcher mTextWatcher) {
        this.mTextWatcher = mTextWatcher;
    }

    /**
     * Stores the colour only. init reads it for adapter and border colours, so set it before the
     * view is created.
     */
    @Override
    public void setTopLayoutColor(int mTopLayoutColor) {
        this.mTopLayoutColor = mTopLayoutColor;
    }

    @Override
    public void setBottomLayoutColor(int mBottomLayoutColor) {
        this.mBottomLayoutColor = mBottomLayoutColor;
    }

    public void setRvConditionTouchVisibility(int mRvConditionTouchVisibility) {
        this.mRvConditionTouchVisibility = mRvConditionTouchVisibility;
    }

    public void setRvConditionWatchVisibility(int mRvConditionWatchVisibility) {
        this.mRvConditionWatchVisibility = mRvConditionWatchVisibility;
    }

    public void setTvConditionWatchVisibility(int mTvConditionWatchVisibility) {
        this.mTvConditionWatchVisibility = mTvConditionWatchVisibility;
    }

    public void setRvConditionOtherVisibility(int mRvConditionOtherVisibility) {
        this.mRvConditionOtherVisibility = mRvConditionOtherVisibility;
    }

    public void setEtConditionEditTextVisibility(int mEtConditionEditTextVisibility) {
        this.mEtConditionEditTextVisibility = mEtConditionEditTextVisibility;
    }

    /**
     * Lets callers read or change the listen text directly. It returns null until onCreateView has
     * run.
     */
    public EditText getEtConditionEditText() {
        return mEtConditionEditText;
    }

    public void setListenString(String mListenString) {
        this.mListenString = mListenString;
    }
}
