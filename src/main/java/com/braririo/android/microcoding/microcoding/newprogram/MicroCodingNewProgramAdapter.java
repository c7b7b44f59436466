/*
 * Shows one selectable row per icon resource id and turns a tap into a program action. Rows are
 * bound by position: the position is stored as a tag under both view ids, the icon comes from
 * iconResIds at that position, and the row is drawn selected when its position equals
 * selectedPosition, which starts at 0. The tap handler reads those tags back, reports the action,
 * and rebinds the old and new selected rows.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.myprogram.ProgramActionListener;

public class MicroCodingNewProgramAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private static final String TAG = MicroCodingNewProgramAdapter.class.getName();

    private Context context;
    private int selectedPosition = 0;
    private ProgramActionListener listener;
    private int[] iconResIds;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder parent:" + parent + " viewType:" + viewType);
        // onBindViewHolder loads drawables with the context kept here, so binding relies on a
        // holder having been created first.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mc_new_program, parent, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "viewHolder.itemView:" + holder.itemView);
        final ListItemViewHolder viewHolder = (ListItemViewHolder) holder;
        viewHolder.mItemLayout.setTag(R.id.layout_mc_my_program_list, position);
        viewHolder.mItemLayout.setTag(R.id.iv_mc_my_program_list_icon, position);
        viewHolder.mItemLayout.setOnClickListener(this);

        viewHolder.mImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, iconResIds[position]));
        viewHolder.mItemLayout.setSelected(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        // The icon array is the only data source, so setIconResIds must be called before the list
        // is laid out; a null array throws here.
        return iconResIds.length;
    }

    public void setIconResIds(int[] iconResIds) {
        this.iconResIds = iconResIds;
        notifyDataSetChanged();
    }

    public void setListener(ProgramActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            Log.d(TAG, "onClick v:" + v);
            // The position is sent as the name, in text form, and again as the icon index, with
            // action 0. Example: a tap on position 2 while 0 is selected sends ("2", 0, 2),
            // rebinds rows 0 and 2, and makes 2 the selected row.
            listener.onProgramAction(String.valueOf(v.getTag(R.id.layout_mc_my_program_list)), 0, (Integer) v.getTag(R.id.iv_mc_my_program_list_icon));
            int currentPosition = (int) v.getTag(R.id.layout_mc_my_program_list);
            notifyItemChanged(selectedPosition);
            notifyItemChanged(currentPosition);
            selectedPosition = currentPosition;
        }
    }

    public static class ListItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_mc_my_program_list)
        RelativeLayout mItemLayout;

        @BindView(R.id.iv_mc_my_program_list_icon)
        ImageView mImage;

        ListItemViewHolder(View view) {
            super(view);
            Log.d(TAG, "ListItemViewHolder");
            ButterKnife.bind(this, view);
        }
    }
}
