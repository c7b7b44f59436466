/*
 * Shows a dialog with a text label and an editable field, both filled from one stored string.
 * onCreateView finds the views and calls init at once, so setTextWatcher and setSpeakContent must
 * be called before the view is created. The getters then hand the widgets to the caller for
 * reading or changing the text.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.os.Bundle;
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

public class SpeakView extends MCLayoutView {
    private static final String TAG = SpeakView.class.getName();
    protected TextView mTvSpeakContent;
    protected View mSpeakView;
    protected EditText mEtSpeakContent;
    private TextWatcher mTextWatcher;
    private String mSpeakContent;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.d(TAG, "onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Inflated with no parent, so no container applies the root's XML layout params.
        mSpeakView = layoutInflater.inflate(R.layout.dialog_fragment_speak, null);
        mTopLayout = (RelativeLayout) mSpeakView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mSpeakView.findViewById(R.id.layout_bottom);
        mBtnConfirm = (Button) mSpeakView.findViewById(R.id.button);
        mTvSpeakContent = (TextView) mSpeakView.findViewById(R.id.tv_speak_content);
        mEtSpeakContent = (EditText) mSpeakView.findViewById(R.id.et_speak_content);
        init();
        return mSpeakView;
    }

    private void init() {
        Log.d(TAG, "SpeakView init");
        initLayoutView(this);
        updateTextView();
        // The watcher is attached before the text is set, so it is notified of the initial content
        // as well as of later edits.
        mEtSpeakContent.addTextChangedListener(mTextWatcher);
        mEtSpeakContent.setText(mSpeakContent);
    }

    /**
     * Refreshes only the label from the stored string; the edit field keeps whatever the user
     * typed.
     */
    public void updateTextView() {
        mTvSpeakContent.setText(mSpeakContent);
    }

    /**
     * Null until onCreateView has run.
     */
    public EditText getEtSpeakContent() {
        return mEtSpeakContent;
    }

    public TextView getTvSpeakContent() {
        return mTvSpeakContent;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        mTextWatcher = textWatcher;
    }

    public void setSpeakContent(String speakContent) {
        mSpeakContent = speakContent;
    }
}
