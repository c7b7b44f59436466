/*
 * Lists named choices, each with an icon, and reports a tap as a program action. Names live in
 * items and icons in iconResIds, and both are read by the same position, so iconResIds needs at
 * least as many entries as there are names. Each row's layout is tagged with its name and an icon
 * index, and onClick passes these on unchanged with action 0.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.myprogram.ProgramActionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MicroCodingNewProgramChoiceAdapter extends RecyclerView.Adapter implements View.OnClickListener{
    private static final String TAG = MicroCodingNewProgramChoiceAdapter.class.getName();

    private List<String> items = new ArrayList<>();

    private Context context;
    private ProgramActionListener listener;
    private int[] iconResIds;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder parent:" + parent + " viewType:" + viewType);
        // onBindViewHolder loads drawables with the context kept here.
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mc_program_choice, parent, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "viewHolder.itemView:" + holder.itemView);
        final ListItemViewHolder viewHolder = (ListItemViewHolder) holder;
        String name = getItem(position);
        viewHolder.mName.setText(name);

        viewHolder.mImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, iconResIds[position]));
        viewHolder.mItemLayout.setOnClickListener(this);
        // The name tag becomes the program name in onClick; with the icon tag below, the first
        // choice sends icon index 4 and the second sends 5.
        viewHolder.mItemLayout.setTag(R.id.layout_mc_my_program_list, name);
        // Choice icons follow the first four icon indexes
        viewHolder.mItemLayout.setTag(R.id.iv_mc_my_program_list_icon, position + 4);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public String getItem(int position) {
        return items.get(position);
    }

    /**
     * Appends rather than replaces, so a caller that refills the list calls clear first, as the
     * fragment does.
     */
    public void addItems(Collection<? extends String> items) {
        this.items.addAll(items);
        notifyDataSetChanged();

    }

    /**
     * Unlike addItems, this does not notify, so the array must be in place before the rows are
     * next bound.
     */
    public void setIconResIds(int[] iconResIds) {
        this.iconResIds = iconResIds;
    }

    /**
     * Does nothing on an empty list; otherwise it reports all size rows, starting at position 0,
     * as removed so RecyclerView drops them.
     */
    public void clear() {
        if (items.size() > 0) {
            Log.d(TAG, "clear");
            int size = items.size();
            items.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    public void setListener(ProgramActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            Log.d(TAG, "onClick v:" + v);
            // Both values come from the tags set in onBindViewHolder, and the listener receives
            // them with action 0.
            listener.onProgramAction((String) v.getTag(R.id.layout_mc_my_program_list), 0, (Integer) v.getTag(R.id.iv_mc_my_program_list_icon));
        }
    }

    public static class ListItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_mc_my_program_list)
        RelativeLayout mItemLayout;

        @BindView(R.id.iv_mc_my_program_list_name)
        TextView mName;

        @BindView(R.id.iv_mc_my_program_list_icon)
        ImageView mImage;

        ListItemViewHolder(View view) {
            super(view);
            Log.d(TAG, "ListItemViewHolder");
            ButterKnife.bind(this, view);
        }
    }
}
