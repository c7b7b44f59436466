/*
 * Shows a dialog with a title text and a vertical list of function names picked through
 * CallFunctionAdapter. Callers set the title, the list, the pick listener and the focused index
 * before the dialog is shown. onCreateView inflates the layout and finds the views, then init
 * hands the stored values to the text view and the adapter. Picks are reported by the adapter
 * straight to the OnPickListener; this class keeps no state about them.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;

import java.util.List;

/**
 * 函数选择框
 */
public class CallFunctionView extends MCLayoutView {

    private static final String TAG = CallFunctionView.class.getName();

    protected View mCallFunctionView;

    protected TextView mTVCallFunction;

    protected RecyclerView mRVFunctionName;

    /**
     * One adapter per fragment, created with it and reused by init.
     */
    private CallFunctionAdapter mCallFunctionAdapter = new CallFunctionAdapter();
    private OnPickListener mOnPickListener;

    /**
     * Must be set to a non-null list before onCreateView, since init copies it into the adapter
     * with addAll.
     */
    private List<String> mCallFunctionList;

    private String mCallFunctionName;

    /**
     * Index of the row highlighted at first; init passes it to the adapter.
     */
    private int mFocusedItem = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mCallFunctionView = inflater.inflate(R.layout.dialog_fragment_call_function, null);

        // These inherited layout and button fields are filled before init(), which passes this
        // fragment to initLayoutView.
        mRootLayout = mCallFunctionView.findViewById(R.id.layout_root);
        mTopLayout = mCallFunctionView.findViewById(R.id.layout_top);
        mBottomLayout = mCallFunctionView.findViewById(R.id.layout_bottom);

        mBtnConfirm = mCallFunctionView.findViewById(R.id.button);
        mTVCallFunction = mCallFunctionView.findViewById(R.id.tv_call_function_name);

        mRVFunctionName = mCallFunctionView.findViewById(R.id.functionNameRecyc);
        init();

        return mCallFunctionView;
    }

    private void init() {
        Log.d(TAG, "init");
        initLayoutView(this);

        updateTextView();

        // Uses the application context for the layout manager, not the activity.
        addRecyclerView(mRVFunctionName, mCallFunctionAdapter, getActivity().getApplicationContext());
        // The list, listener and focus all reach the adapter in this method. Rows are bound in a
        // later layout pass, so they see all three values.
        mCallFunctionAdapter.setConditions(mCallFunctionList);
        mCallFunctionAdapter.setOnPickListener(mOnPickListener);
        mCallFunctionAdapter.setFocusedItem(mFocusedItem);
    }

    /**
     * Fails if called before onCreateView, because the text view is still null.
     */
    public void updateTextView() {
        mTVCallFunction.setText(mCallFunctionName);
    }

    private void addRecyclerView(RecyclerView recyclerView, CallFunctionAdapter adapter, Context context) {

        // Attaches the adapter and a vertical LinearLayoutManager so the names stack one per line.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);// 设置居中
    }

    /**
     * Stored only; shown when init or updateTextView runs.
     */
    public void setCallFunctionName(String callFunctionName) {
        mCallFunctionName = callFunctionName;
    }

    /**
     * Must be set before onCreateView, because init passes the listener to the adapter only once.
     */
    public void setOnPickListener(OnPickListener onPickListener) {
        mOnPickListener = onPickListener;
    }

    public void setCallFunctionList(List<String> callFunctionList) {
        mCallFunctionList = callFunctionList;
    }

    public void setFocusedItem(int mFocusedItem) {
        this.mFocusedItem = mFocusedItem;
    }
}
