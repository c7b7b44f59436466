/*
 * A dialog for a loop setting. It shows a title, a count and the content text, the last one twice:
 * in a label and in a second text view. Its less and more buttons run click handlers supplied by
 * the caller. Texts and listeners are stored by setters and applied by init once onCreateView has
 * looked up the views, and getEtLoopContent gives the caller the second content view.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;

public class LoopView extends MCLayoutView{

    private static final String TAG = LoopView.class.getName();

    protected View mLoopView;
    protected TextView mTvLoopTitle;
    protected TextView mTvLoopTimes;
    protected ImageButton mIbLess;
    protected ImageButton mIbMore;
    protected TextView mTvLoopContent;
    /**
     * Declared and cast as a TextView, so getEtLoopContent offers callers only TextView methods.
     */
    protected TextView mEtLoopContent;

    private String mLoopTitle;
    private String mLoopTimes;
    private String mLoopContent;

    private View.OnClickListener mIbLessListener;
    private View.OnClickListener mIbMoreListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "LoopView onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mLoopView = inflater.inflate(R.layout.dialog_fragment_loop, null);

        mRootLayout = (RelativeLayout) mLoopView.findViewById(R.id.layout_root);
        mTopLayout = (RelativeLayout) mLoopView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mLoopView.findViewById(R.id.layout_bottom);
        mBtnConfirm = (Button) mLoopView.findViewById(R.id.button);

        mTvLoopTitle = (TextView) mLoopView.findViewById(R.id.tv_loop_title);
        mTvLoopTimes = (TextView) mLoopView.findViewById(R.id.tv_loop_times);
        mTvLoopContent = (TextView) mLoopView.findViewById(R.id.tv_loop_content);
        mEtLoopContent = (TextView) mLoopView.findViewById(R.id.et_loop_content);
        mIbLess = (ImageButton) mLoopView.findViewById(R.id.ib_loop_less);
        mIbMore = (ImageButton) mLoopView.findViewById(R.id.ib_loop_more);

        init();
        return mLoopView;
    }

    private void init(){
        Log.d(TAG, "LoopView init");
        initLayoutView(this);

        updateTextView();

        // The listeners are attached only here, so both setters must be called before the view is
        // created; a null listener leaves the button without a handler.
        mIbLess.setOnClickListener(mIbLessListener);
        mIbMore.setOnClickListener(mIbMoreListener);
    }

    public void setLoopContent(String loopContent) {
        this.mLoopContent = loopContent;
    }

    public void setIbLessListener(View.OnClickListener ibLessListener) {
        this.mIbLessListener = ibLessListener;
    }

    public void setIbMoreListener(View.OnClickListener ibMoreListener) {
        this.mIbMoreListener = ibMoreListener;
    }


    /**
     * Pushes every stored string into its view, and both content views get the same string; it
     * needs the views from onCreateView, since the fields are null before that.
     */
    public void updateTextView(){
        mTvLoopTitle.setText(mLoopTitle);
        mTvLoopTimes.setText(mLoopTimes);
        mTvLoopContent.setText(mLoopContent);
        mEtLoopContent.setText(mLoopContent);
    }

    /**
     * Null until onCreateView has run.
     */
    public TextView getEtLoopContent(){
        return mEtLoopContent;
    }

    /**
     * Stored only; it shows on view creation or after updateTextView.
     */
    public void setLoopTitle(String mLoopTitle) {
        this.mLoopTitle = mLoopTitle;
    }

    public void setLoopTimes(String mLoopTimes) {
        this.mLoopTimes = mLoopTimes;
    }
}
