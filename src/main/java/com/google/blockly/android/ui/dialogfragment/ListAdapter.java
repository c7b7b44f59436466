/*
 * A RecyclerView adapter for a list of strings, each drawn as a ring-and-circle item that shows
 * either an icon or its text. setList copies the strings in, and the other setters supply the
 * colors and optional icon resource ids. Binding draws the ring in the ring color for the selected
 * item and in a fixed white for the others. A click passes the item's string to the listener and
 * moves the selection.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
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

public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder>
        implements View.OnClickListener{

    private static final String TAG = ListAdapter.class.getName();

    private Context mContext;

    /**
     * The adapter keeps its own list: setList copies the caller's items, so later changes to the
     * caller's list are not seen.
     */
    private List<String> mList = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    private int mRingColor;
    private int mCircleColor;
    private int mFocusedItem = 0;

    /**
     * Optional drawable resource ids, indexed like mList; an entry of 0 means that item has no
     * icon.
     */
    private int[] mDrawableId;

    @Override
    public void onClick(View v) {
        // The tag holds the position set in onBindViewHolder. The old and new selections are both
        // rebound after this returns, so both use the updated mFocusedItem.
        int position = (int) v.getTag();
        mOnItemClickListener.onItemClick(mList.get(position));
        notifyItemChanged(mFocusedItem);
        notifyItemChanged(position);
        mFocusedItem = position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout mContainer;
        ImageView mIvIcon;
        TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            mContainer = (RelativeLayout) itemView.findViewById(R.id.layout_list);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_list_icon);
            mTvName = (TextView) itemView.findViewById(R.id.iv_list_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Without a listener, items get no click handler and a tap cannot change the selection.
        if(mOnItemClickListener != null) {
            holder.mContainer.setTag(position);
            holder.mContainer.setOnClickListener(this);
        }

        String item = mList.get(position);

        holder.mTvName.setText(item);
        holder.mContainer.setSelected(mFocusedItem == position);

        // Read after setSelected so the selector returns the layer list for the item's current
        // state; its ring and circle layers are then recolored.
        LayerDrawable layerDrawable = (LayerDrawable) ((StateListDrawable) holder.mContainer.getBackground()).getCurrent();

        GradientDrawable rvRingDrawable = (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.rv_item_ring);


        GradientDrawable rvCircleDrawable = (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.rv_item_circle);

        // The ring width is fixed and only its color depends on selection, so each rebind after a
        // click swaps the old selection back to white.
        rvRingDrawable.setStroke(mContext.getResources().getDimensionPixelSize(R.dimen.layout_list_ring_stroke),
                holder.mContainer.isSelected() ? mRingColor :
                        mContext.getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
        rvCircleDrawable.setColor(mCircleColor);

        // With ids {0, nonzero}, item 0 shows a plain circle-colored drawable with its name, and
        // item 1 shows its icon and hides the name; a null array treats every item as having no
        // icon.
        if(mDrawableId != null && mDrawableId[position] != 0) {
            holder.mIvIcon.setImageDrawable(ContextCompat.getDrawable(mContext, mDrawableId[position]));
            holder.mTvName.setVisibility(View.GONE);
        } else {
            holder.mIvIcon.setImageDrawable(new ColorDrawable(mCircleColor));
            holder.mTvName.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Reports the whole old range as removed and the whole new range as inserted. Going from 3 to
     * 5 items notifies removal of 0 to 2, then insertion of 0 to 4, which keeps the RecyclerView's
     * counts consistent.
     */
    public void setList(List<String> list) {
        int currentSize = mList.size();
        mList.clear();
        mList.addAll(list);
        notifyItemRangeRemoved(0, currentSize);
        notifyItemRangeInserted(0, mList.size());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setRingColor(int ringColor) {
        this.mRingColor = ringColor;
    }

    public void setCircleColor(int circleColor) {
        this.mCircleColor = circleColor;
    }

    /**
     * Sends no notification, so it takes effect on the next bind.
     */
    public void setFocusedItem(int focusedItem) {
        this.mFocusedItem = focusedItem;
    }

    public void setDrawableId(int[] drawableId) {
        this.mDrawableId = drawableId;
    }
}
