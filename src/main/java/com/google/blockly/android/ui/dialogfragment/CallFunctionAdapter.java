/*
 * Lists strings, one row each, and highlights one focused row by setting its container to the
 * selected state. Clicking a row sends its string to the OnPickListener and moves the highlight to
 * that row. mFocusedItem links binding and clicks: onBindViewHolder reads it, and the click
 * handler updates it after asking both affected rows to redraw.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;

import java.util.ArrayList;
import java.util.List;

public class CallFunctionAdapter extends RecyclerView.Adapter<CallFunctionAdapter.ViewHolder> {

    private static final String TAG = CallFunctionView.class.getName();

    /**
     * The adapter's own copy of the rows; setConditions replaces its contents, while the field
     * itself never changes.
     */
    private final List<String> mConditionList = new ArrayList<>();
    private Context mContext;

    private OnPickListener mOnPickListener;
    /**
     * Starts at 0, so the first row is highlighted until another is picked.
     */
    private int mFocusedItem = 0;

    @Override
    public CallFunctionAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.item_call_function, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CallFunctionAdapter.ViewHolder holder, final int position) {
        final String staff = mConditionList.get(position);
        holder.mTvFunctionName.setText(staff);

        // The container's selected state is what marks the focused row.
        holder.mContainer.setSelected(mFocusedItem == position);

        // Click handling is attached only when a listener exists at bind time. The tag stores the
        // row position for the click handler.
        if (mOnPickListener != null) {
            holder.mContainer.setTag(position);
            holder.mContainer.setOnClickListener(mOnClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mConditionList.size();
    }

    /**
     * Reports every old row removed, then every new row inserted; for example, 3 old and 5 new
     * rows give remove(0, 3) and then insert(0, 5). A null list makes addAll throw.
     */
    void setConditions(List<String> conditionList) {
        int oldSize = mConditionList.size();
        Log.d(TAG, "conditionList:" + conditionList);
        mConditionList.clear();
        mConditionList.addAll(conditionList);
        notifyItemRangeRemoved(0, oldSize);
        notifyItemRangeInserted(0, mConditionList.size());
    }

    void setOnPickListener(OnPickListener onPickListener) {
        mOnPickListener = onPickListener;
    }

    /**
     * Does not notify, so rows already on screen keep their old highlight until they are bound
     * again.
     */
    public void setFocusedItem(int mFocusedItem) {
        this.mFocusedItem = mFocusedItem;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mContainer;
        TextView mTvFunctionName;

        ViewHolder(View itemView) {
            super(itemView);

            mContainer = itemView.findViewById(R.id.layout_call_function);
            mTvFunctionName = itemView.findViewById(R.id.tv_function_name);
        }
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the position saved in the tag at bind time. Both the old and the new focused
            // rows are marked changed; they rebind in a later layout pass, by which time
            // mFocusedItem already holds the new index.
            final int position = (int) v.getTag();
            mOnPickListener.onPick(mConditionList.get(position));
            notifyItemChanged(mFocusedItem);
            notifyItemChanged(position);
            mFocusedItem = position;
        }
    };
}
