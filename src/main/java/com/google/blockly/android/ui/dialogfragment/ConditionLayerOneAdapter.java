/*
 * Lists strings, one row each, and draws the focused row with a colored outline. Each row's
 * background is a state list whose current layer drawable holds a shape layer. On bind, that shape
 * always gets the unselected fill color, and it gets a stroke in the selected color only when the
 * row is focused. Clicking a row sends its string to the OnItemClickListener and moves the focus.
 * The colors must be set before rows are bound.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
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

public class ConditionLayerOneAdapter extends RecyclerView.Adapter<ConditionLayerOneAdapter.ViewHolder>
        implements View.OnClickListener{
    private static final String TAG = ConditionLayerOneAdapter.class.getName();
    /**
     * The adapter's own copy of the rows, refilled by setConditions.
     */
    private final List<String> mConditionList = new ArrayList<>();
    private Context mContext;

    private OnItemClickListener mOnPickListener;
    /**
     * Starts at 0, so the first row is outlined until another is picked.
     */
    private int mFocusedItem = 0;
    /**
     * Colors used at bind time; if never set they stay 0, which is fully transparent as an Android
     * color int.
     */
    private int selectedColor;
    private int unSelectedColor;

    @Override
    public ConditionLayerOneAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                                  int viewType) {
        mContext = parent.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.item_condition_layer_one, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ConditionLayerOneAdapter.ViewHolder holder,
                                              final int position) {
        final String staff = mConditionList.get(position);
        holder.mName.setText(staff);
        // Click handling is attached only when a listener was set before binding; the tag holds
        // the row position.
        if (mOnPickListener != null) {
            holder.mContainer.setTag(position);
            holder.mContainer.setOnClickListener(this);
        }
        // Setting the selected state first refreshes the drawable state, so getCurrent below
        // returns the layer for the new state.
        holder.mContainer.setSelected(mFocusedItem == position);
        // The casts require the background to be a StateListDrawable whose current item is a
        // LayerDrawable with a GradientDrawable layer of this id; any other background throws
        // ClassCastException.
        LayerDrawable layerDrawable = (LayerDrawable) ((StateListDrawable) holder.mContainer.getBackground()).getCurrent();
        GradientDrawable selectedDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.condition_layer_1_item_brick);
        // Only the stroke changes: a focused row gets the dimension-sized outline in
        // selectedColor, any other row gets width 0. The fill is unSelectedColor either way.
        if (holder.mContainer.isSelected()) {
            selectedDrawable.setStroke(mContext.getResources().getDimensionPixelOffset(R.dimen.fragment_condition_layer_one_stroke_width), selectedColor);
            selectedDrawable.setColor(unSelectedColor);
        } else {
            selectedDrawable.setStroke(0, unSelectedColor);
            selectedDrawable.setColor(unSelectedColor);
        }
    }

    @Override
    public int getItemCount() {
        return mConditionList.size();
    }

    /**
     * Clears the list and reports the removal before adding the new rows and reporting the
     * insertion. A null list makes addAll throw.
     */
    public void setConditions(List<String> conditionList) {
        Log.d(TAG, "setConditions");
        int oldSize = mConditionList.size();
        mConditionList.clear();
        Log.d(TAG, "setConditions mConditionList:" + mConditionList);
        notifyItemRangeRemoved(0, oldSize);
        mConditionList.addAll(conditionList);
        Log.d(TAG, "setConditions mConditionList:" + mConditionList);
        notifyItemRangeInserted(0, mConditionList.size());
    }

    public void setOnPickListener(OnItemClickListener onPickListener) {
        mOnPickListener = onPickListener;
    }

    /**
     * Does not notify, so rows on screen keep their old outline until they are bound again.
     */
    public void setFocusedItem(int mFocusedItem) {
        this.mFocusedItem = mFocusedItem;
    }

    @Override
    public void onClick(View v) {
        // Position comes from the tag set in onBindViewHolder. The old and new focused rows are
        // marked changed before mFocusedItem moves, and both rebind later with the new value.
        final int position = (int) v.getTag();
        mOnPickListener.onItemClick(mConditionList.get(position));
        notifyItemChanged(mFocusedItem);
        notifyItemChanged(position);
        mFocusedItem = position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mContainer;
        TextView mName;

        ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.motion_container);
            mName = itemView.findViewById(R.id.tv_item_condition_1);
        }
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public void setUnSelectedColor(int unSelectedColor) {
        this.unSelectedColor = unSelectedColor;
    }
}
