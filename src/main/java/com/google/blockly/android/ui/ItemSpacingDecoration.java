/*
 * Gives each RecyclerView item a fixed 10-pixel margin on the left, top and right, and a bottom
 * margin only to the adapter's last item, so neighbouring items are separated by a single margin.
 */
package com.google.blockly.android.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int mBlockMargin = 10; //pixel

    private RecyclerView.Adapter mAdapter;

    public ItemSpacingDecoration(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {

        int itemPosition = parent.getChildAdapterPosition(view);
        // This uses the adapter's current count, so with 5 items only position 4 gets the bottom
        // margin.
        if (itemPosition == mAdapter.getItemCount() - 1) {
            outRect.set(mBlockMargin, mBlockMargin, mBlockMargin, mBlockMargin);
        } else {
            outRect.set(mBlockMargin, mBlockMargin, mBlockMargin, 0);
        }
    }
}
