/*
 * A RecyclerView adapter that draws one colored swatch for each entry of an int color array and
 * tracks which swatch is selected. Each bind sets the swatch's selected state, sizes its height by
 * its index and recolors a layer inside its selector background. A click reports the swatch's
 * color to the listener and moves the selection. setLightColor must be called before the adapter
 * is attached, since the item count and the colors come from that array.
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

import com.google.blockly.android.R;

public class LightAdapter extends RecyclerView.Adapter<LightAdapter.ViewHolder>
        implements View.OnClickListener {

    private static final String TAG = LightAdapter.class.getName();

    private Context mContext;

    private int[] mLightColor;

    private OnLightItemClickListener mOnPickListener;
    /**
     * Index of the selected swatch: the first one at the start, then moved by clicks or by
     * setFocusedItem.
     */
    private int mFocusedItem = 0;

    @Override
    public LightAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cached for onBindViewHolder, which reads dimensions and colors from it; RecyclerView
        // creates a holder before binding it, so it is set by then.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_light, parent, false);
        return new LightAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LightAdapter.ViewHolder holder, int position) {

        // The position goes into the view's tag so the shared onClick can find the color; without
        // a listener no click handler is attached.
        if(mOnPickListener != null) {
            holder.mContainer.setTag(position);
            holder.mContainer.setOnClickListener(this);
        }

        // Must come before getCurrent below, because the selector picks its current drawable from
        // the view's selected state.
        holder.mContainer.setSelected(mFocusedItem == position);

        Log.d(TAG, "holder.mContainer.isSelected():" + holder.mContainer.isSelected()
                + " position:" + position);

        ViewGroup.LayoutParams viewGroup = holder.mContainer.getLayoutParams();

        // The base height is divided by index plus one: index 0 keeps the full height, index 1
        // gets half and index 3 a quarter.
        viewGroup.height = mContext.getResources().getDimensionPixelSize(R.dimen.fragment_light_item_height) / (position + 1);
        holder.mContainer.setLayoutParams(viewGroup);

        StateListDrawable selectorDrawable= (StateListDrawable) holder.mContainer.getBackground();

        LayerDrawable layerDrawable = (LayerDrawable) selectorDrawable.getCurrent();
        GradientDrawable lightDrawable = (GradientDrawable)
                layerDrawable.findDrawableByLayerId(R.id.light_color);

        // Only index 7 gets a visible stroke. Every other swatch has its stroke cleared, which
        // matters because recycled holders may still carry the stroke from an earlier position.
        if(position != 7) {
            lightDrawable.setStroke(0, 0);
        } else {
            lightDrawable.setStroke(
                    mContext.getResources().getDimensionPixelSize(R.dimen.fragment_light_item_stroke_width),
                    mContext.getResources().getColor(R.color.blockly_mc_light_black));
        }
        lightDrawable.setColor(mLightColor[position]);
    }

    @Override
    public int getItemCount() {
        return mLightColor.length;
    }

    public void setOnPickListener(OnLightItemClickListener onPickListener) {
        this.mOnPickListener = onPickListener;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        mOnPickListener.onLightItemClick(mLightColor[position]);
        // Both the old and the new position are marked for rebinding; the rebinding happens after
        // this method returns, so both see mFocusedItem already updated.
        notifyItemChanged(mFocusedItem);
        notifyItemChanged(position);
        mFocusedItem = position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View mContainer;
        ViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.light_container);
        }
    }

    public void setLightColor(int[] lightColor) {

        for (int i = 0; i < lightColor.length; i++) {
            Log.d(TAG, "setLightColor lightColor[i]:" + lightColor[i]);
        }

        this.mLightColor = lightColor;
    }

    public void setFocusedItem(int focusedItem) {
        this.mFocusedItem = focusedItem;
    }
}
