/*
 * A dialog that shows a function name in a label and in an editable field, under the header,
 * footer and confirm button styled by MCLayoutView. The caller stores the name and a TextWatcher
 * through the setters before showing it. onCreateView inflates the layout and looks up the views,
 * then init copies the name into both views and only then attaches the watcher.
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

public class FunctionNameView extends MCLayoutView{

    private static final String TAG = FunctionNameView.class.getName();

    protected View mFunctionNameView;
    protected TextView mTvFunctionName;
    protected EditText mEtFunctionNaming;

    /**
     * Read only when the views are filled, so a later setFunctionName changes nothing on screen
     * until one of the update methods runs.
     */
    private String mFunctionName;

    private TextWatcher mTextWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        mFunctionNameView = inflater.inflate(R.layout.dialog_fragment_function, null);

        mRootLayout = (RelativeLayout) mFunctionNameView.findViewById(R.id.layout_root);
        mTopLayout = (RelativeLayout) mFunctionNameView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mFunctionNameView.findViewById(R.id.layout_bottom);
        mBtnConfirm = (Button) mFunctionNameView.findViewById(R.id.button);

        mTvFunctionName = (TextView) mFunctionNameView.findViewById(R.id.tv_function_name);
        mEtFunctionNaming = (EditText) mFunctionNameView.findViewById(R.id.et_function_naming);

        init();
        return mFunctionNameView;
    }

    private void init(){
        Log.d(TAG, "init");

        // Needs the shared layout fields that onCreateView has just assigned.
        initLayoutView(this);

        // Setting the field's text below would otherwise fire the caller's watcher as if the user
        // had typed; detaching it first means only real edits reach it.
        mEtFunctionNaming.removeTextChangedListener(mTextWatcher);
        updateAllTextView();
        mEtFunctionNaming.addTextChangedListener(mTextWatcher);

    }

    /**
     * Refreshes only the label and leaves the edit field and its cursor alone; both update methods
     * need the views from onCreateView.
     */
    public void updateTextView(){
        mTvFunctionName.setText(mFunctionName);
    }

    public void updateAllTextView(){
        mTvFunctionName.setText(mFunctionName);
        mEtFunctionNaming.setText(mFunctionName);
    }

    public void setFunctionName(String functionName) {
        this.mFunctionName = functionName;
    }

    /**
     * Stored, not attached: init adds it to the field, so it must be set before the dialog's view
     * is created.
     */
    public void setTextWatcher(TextWatcher textWatcher){
        this.mTextWatcher = textWatcher;
    }
}
