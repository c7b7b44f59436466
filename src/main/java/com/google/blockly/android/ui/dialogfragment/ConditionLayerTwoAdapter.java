/*
 * Draws each row as a ring around an inner circle and shows the row's name only for condition type
 * 1. On bind, the ring stroke takes mRingColor for the focused row and white for the others. The
 * inner circle layer is replaced by the drawable at that position in mDrawable, or by a solid oval
 * in mRingColor when no array is set. Clicking a row sends its string to the OnItemClickListener
 * and moves the focus. The setters do not notify, so the values must be set before rows are bound.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;

import java.util.ArrayList;
import java.util.List;

public class ConditionLayerTwoAdapter  extends RecyclerView.Adapter<ConditionLayerTwoAdapter.ViewHolder>
        implements View.OnClickListener {
    /**
     * Only the value 1 makes rows show their name; any other value hides it.
     */
    private int mConditionType;
    private static final String TAG = ConditionLayerTwoAdapter.class.getName();
    private final List<String> mConditionList = new ArrayList<>();
    private Context mContext;

    private int mRingColor;
    /**
     * Indexed by row position, so when set it needs at least as many entries as the list, or
     * binding throws ArrayIndexOutOfBoundsException.
     */
    private Drawable[] mDrawable;
    private OnItemClickListener mOnPickListener;
    /**
     * Starts at 0, so the first row's ring is colored until another is picked.
     */
    private int mFocusedItem = 0;

    @Override
    public ConditionLayerTwoAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                                  int viewType) {
        mContext = parent.getContext();
        final LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        final View view = layoutInflater.inflate(R.layout.item_condition_layer_two, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ConditionLayerTwoAdapter.ViewHolder holder,
                                              final int position) {

        // Click handling is attached only when a listener exists at bind time; the tag holds the
        // row position.
        if (mOnPickListener != null) {
            holder.mContainer.setTag(position);
            holder.mContainer.setOnClickListener(this);
        }

        // Updating the selected state first refreshes the drawable state, so getCurrent returns
        // the layer for this state.
        holder.mContainer.setSelected(mFocusedItem == position);

        // Requires a StateListDrawable background whose current item is a LayerDrawable with a
        // GradientDrawable ring layer; otherwise a cast throws.
        final LayerDrawable layerDrawable = (LayerDrawable) ((StateListDrawable)
                holder.mContainer.getBackground()).getCurrent();
        final GradientDrawable gradient1 = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.rv_item_ring);

        // The stroke width comes from the same dimension resource as the layer-one adapter, in
        // pixels.
        final int strokeWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.fragment_condition_layer_one_stroke_width);
        final int strokeColor = ContextCompat.getColor(mContext, R.color.white);

        // Every ring keeps the same width; only its color changes, for example mRingColor on the
        // focused row and white on the others.
        gradient1.setStroke(strokeWidth, holder.mContainer.isSelected() ? mRingColor : strokeColor);

        // A caller-supplied icon replaces the inner circle layer for this position.
        if (mDrawable != null) {
            layerDrawable.setDrawableByLayerId(R.id.rv_item_circle, mDrawable[position]);
        } else {
            // With no drawables, each bind creates a new solid oval in mRingColor for the inner
            // layer.
            GradientDrawable gradient2 = new GradientDrawable();
            gradient2.setShape(GradientDrawable.OVAL);
            gradient2.setColor(mRingColor);
            layerDrawable.setDrawableByLayerId(R.id.rv_item_circle, gradient2);
        }

        // 只有类型1显示条件名称
        if (mConditionType == 1) {
            holder.mName.setVisibility(View.VISIBLE);
            holder.mName.setText(mConditionList.get(position));
        } else {
            holder.mName.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mConditionList.size();
    }

    /**
     * Reports the old rows removed and the new rows inserted, both from index 0. A null list makes
     * addAll throw.
     */
    public void setConditions(List<String> conditionList) {
        int oldSize = mConditionList.size();
        mConditionList.clear();
        mConditionList.addAll(conditionList);
        notifyItemRangeRemoved(0, oldSize);
        notifyItemRangeInserted(0, mConditionList.size());
    }

    public void setOnPickListener(OnItemClickListener onPickListener) {
        mOnPickListener = onPickListener;
    }

    @Override
    public void onClick(View v) {
        // The old and new focused rows are marked changed before mFocusedItem moves, so both
        // rebind later with the new value.
        final int position = (int) v.getTag();
        mOnPickListener.onItemClick(mConditionList.get(position));
        notifyItemChanged(mFocusedItem);
        notifyItemChanged(position);
        mFocusedItem = position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout mContainer;
        TextView mName;
        ImageView mImageView;

        ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.layout_list);
            mImageView = itemView.findViewById(R.id.iv_list_icon);
            mName = itemView.findViewById(R.id.iv_list_name);
        }
    }

    /**
     * Read only during binding; rows already on screen keep their old colors until they are bound
     * again.
     */
    public void setRingColor(int mRingColor) {
        this.mRingColor = mRingColor;
    }

    public void setDrawable(Drawable[] drawable) {
        this.mDrawable = drawable;
    }

    public void setFocusedItem(int mFocusedItem) {
        this.mFocusedItem = mFocusedItem;
    }

    /**
     * Set this before binding; the value 1 shows names, and any other value hides them.
     */
    public void setConditionType(int mConditionType) {
        this.mConditionType = mConditionType;
    }
}
