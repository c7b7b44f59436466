/*
 * Shows a dialog with a title, a name line and a five-column grid backed by a caller-supplied
 * adapter. Callers set the title, name and adapter before the view is created, because
 * onCreateView finds the views and runs init at once. init styles the layout, writes both texts,
 * sets the adapter's ring and circle colors and attaches the grid.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;

public class RvListView extends MCLayoutView {
    private static final String TAG = RvListView.class.getName();
    protected TextView mTvListTitle;
    protected TextView mTvListContent;
    protected View mRvListView;
    protected RecyclerView mRvList;
    private ListAdapter mListAdapter;
    private String mName;
    private String mListTitle;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Inflated with no parent, so no container applies the root's XML layout params.
        mRvListView = layoutInflater.inflate(R.layout.dialog_fragment_list, null);
        mRootLayout = (RelativeLayout) mRvListView.findViewById(R.id.layout_root);
        mTopLayout = (RelativeLayout) mRvListView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mRvListView.findViewById(R.id.layout_bottom);
        mBtnConfirm = (Button) mRvListView.findViewById(R.id.button);
        mTvListTitle = (TextView) mRvListView.findViewById(R.id.tv_list_title);
        mTvListContent = (TextView) mRvListView.findViewById(R.id.tv_list_content);
        mRvList = (RecyclerView) mRvListView.findViewById(R.id.rv_list);
        // Runs during view creation, unlike the record dialog, so setListAdapter, setListTitle and
        // setName must precede showing; the adapter is used at once for its colors.
        init();
        return mRvListView;
    }

    private void init() {
        initLayoutView(this);
        updateTextView();
        mListAdapter.setRingColor(mTopLayoutColor);
        // Circle color is the top color blended halfway toward the blender background.
        mListAdapter.setCircleColor(ColorUtils.blendARGB(mTopLayoutColor, getActivity().getResources().getColor(R.color.blockly_blender_bg), 0.5f));
        addRecyclerView(getActivity(), mRvList, 5);
    }

    /**
     * Lays the adapter's items out in a grid; init passes five columns.
     */
    private void addRecyclerView(Context context, RecyclerView recyclerView, int columns) {
        recyclerView.setAdapter(mListAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    public void setListTitle(String listTitle) {
        mListTitle = listTitle;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setListAdapter(ListAdapter listAdapter) {
        mListAdapter = listAdapter;
    }

    /**
     * Can be called again after creation to refresh both texts from the stored fields.
     */
    public void updateTextView() {
        mTvListTitle.setText(mListTitle);
        mTvListContent.setText(mName);
    }
}
