/*
 * Shows connectable devices as rows, each with the device's id as its text, and keeps one row
 * highlighted. setConnections copies a new list in and redraws everything. A click reads the
 * position stored in the row's tag, redraws the old and new rows and moves selectedPosition.
 * onBindViewHolder compares each row against selectedPosition to set its selected state.
 */
package com.braririo.android.microcoding.microcoding.more;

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
import com.braririo.lib.net.ConnectableDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection Adapter
 */
public class ConnectionAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public static final String TAG = ConnectionAdapter.class.getSimpleName();

    private Context context;
    private List<ConnectableDevice> connections = new ArrayList<>();
    /**
     * Starts at 0, so the first row is highlighted until another row is clicked.
     */
    private int selectedPosition = 0;

    public ConnectionAdapter() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder parent:" + parent + " viewType:" + viewType);
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mc_connection, parent, false);
        ConnectionAdapter.ListItemViewHolder viewHolder = new ConnectionAdapter.ListItemViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Log.d(TAG, "viewHolder.itemView:" + viewHolder.itemView);
        final ConnectionAdapter.ListItemViewHolder holder = (ConnectionAdapter.ListItemViewHolder) viewHolder;
        holder.mName.setText(connections.get(position).getId());
        holder.mItemLayout.setSelected(selectedPosition == position);
        // onClick unboxes this Integer, so a row can only be clicked after it has been bound here.
        holder.mItemLayout.setTag(R.id.layout_mc_connection, position);
        holder.mItemLayout.setOnClickListener(this);
    }

    /**
     * Clears before adding, so the adapter keeps its own list. selectedPosition is left as it is,
     * so the same index stays highlighted in the new list.
     */
    public void setConnections(List<ConnectableDevice> list) {
        connections.clear();
        connections.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return connections.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.layout_mc_connection);

        //needed during the selection change of some row
        notifyItemChanged(selectedPosition);
        // Rebinding happens in a later layout pass, by which time selectedPosition already holds
        // the new value. Example: row 0 is selected and row 2 is tapped; rows 0 and 2 redraw, row
        // 0 as unselected and row 2 as selected.
        notifyItemChanged(position);
        selectedPosition = position;
    }

    public static class ListItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_mc_connection)
        RelativeLayout mItemLayout;
        @BindView(R.id.tv_mc_connection)
        TextView mName;
        @BindView(R.id.iv_mc_connection)
        ImageView mImage;

        ListItemViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ListItemViewHolder");
            ButterKnife.bind(this, itemView);
        }
    }
}
