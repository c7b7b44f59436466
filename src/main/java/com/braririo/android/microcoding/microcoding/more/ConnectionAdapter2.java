/*
 * Shows a device list with an extra first row that starts QR scanning. Row 0 is the scan entry and
 * device i sits at row i + 1, so the item count is the list size plus one. onBindViewHolder
 * chooses the scan look or the device look by position and tags each row with its position.
 * onClick reads that tag and does one of two things: for row 0 it either starts ScanQRActivity or
 * shows a message when no authorization is stored; for any other row it moves the highlight.
 * getSelectedPosition exposes the highlighted adapter index.
 */
package com.braririo.android.microcoding.microcoding.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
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

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.connectiondialog.ConnectionDialogFragment;
import com.braririo.android.microcoding.microcoding.scanqr.ScanQRActivity;
import com.braririo.lib.net.ConnectableDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Connection Adapter2 (with barcode scan item)
 */
public class ConnectionAdapter2 extends RecyclerView.Adapter implements View.OnClickListener {
    public static final String TAG = ConnectionAdapter2.class.getSimpleName();

    /**
     * Must be a FragmentActivity, because onClick casts it to reach the Application and to start
     * the scanner. The message dialog is also built on it.
     */
    private Context context;
    private Context viewContext;
    private List<ConnectableDevice> connections = new ArrayList<>();
    /**
     * Holds an adapter index, not a list index. Clicks on row 0 never set it, so the start value 0
     * means no device row is highlighted.
     */
    private int selectedPosition = 0;

    private final int itemMode = 1;

    public ConnectionAdapter2(Context context, ConnectionDialogFragment connectionDialog) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder parent:" + parent + " viewType:" + viewType);
        viewContext = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mc_connection_2, parent, false);
        ConnectionAdapter2.ListItemViewHolder viewHolder = new ConnectionAdapter2.ListItemViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Log.d(TAG, "viewHolder.itemView:" + viewHolder.itemView);
        final ConnectionAdapter2.ListItemViewHolder holder = (ConnectionAdapter2.ListItemViewHolder) viewHolder;
        // Row 0 is never drawn as selected. Other rows read the device at position - 1; for
        // example, with devices [A, B], row 2 shows B.
        if (position == 0) {
            holder.mName.setText(R.string.connect_robot_qr_sweep);
            holder.mQrImage.setVisibility(View.VISIBLE);
            holder.mItemLayout.setSelected(false);
        } else {
            holder.mQrImage.setVisibility(View.GONE);
            holder.mName.setText(connections.get(position - 1).getId());
            holder.mItemLayout.setSelected(selectedPosition == position);
        }
        holder.mItemLayout.setTag(R.id.layout_mc_connection, position);
        holder.mItemLayout.setOnClickListener(this);
    }

    public void setConnections(List<ConnectableDevice> list) {
        connections.clear();
        connections.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the scan entry, so an empty device list still shows one row.
        return connections.size() + 1;
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag(R.id.layout_mc_connection);
        if (position == 0) {
            Log.d(TAG, "showBarcodeScan");
            KGApplication kgApp = (KGApplication) ((FragmentActivity) context).getApplication();
            // With no authorization setting, a non-cancelable message with a single OK button is
            // shown and the scanner is not started.
            if (kgApp.getSettings().get(SettingKey.authorization) == null) {
                // Queues the dialog creation on the main thread, so it runs after this click
                // handler has returned.
                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog mAlertDialog = new AlertDialog.Builder(context)
                                .setMessage(R.string.connect_robot_please_login)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                Log.d(TAG, "yes onClick");
                                                dialog.dismiss();
                                            }
                                        })
                                .setCancelable(false).create();
                        mAlertDialog.dismiss();
                        mAlertDialog.show();
                    }
                });
            } else {
                Intent qrIntent = new Intent();
                // The scanner is started through the activity, so the result with request code
                // 1003 is delivered to that activity's onActivityResult.
                qrIntent.setClass(((FragmentActivity) context), ScanQRActivity.class);
                ((FragmentActivity) context).startActivityForResult(qrIntent, 1003);
            }
        } else {
            //needed during the selection change of some row
            notifyItemChanged(selectedPosition);
            // The old and new rows redraw in a later layout pass, after selectedPosition has been
            // set.
            notifyItemChanged(position);
            selectedPosition = position;
        }
    }

    public static class ListItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_mc_connection)
        RelativeLayout mItemLayout;
        @BindView(R.id.tv_mc_connection)
        TextView mName;
        @BindView(R.id.iv_mc_connection)
        ImageView mImage;
        @BindView(R.id.iv_mc_qr_connection)
        ImageView mQrImage;

        ListItemViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "ListItemViewHolder");
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Returns an adapter index, so the chosen device is at index value - 1 of the last list passed
     * to setConnections. A value of 0 means no device row has been clicked yet.
     */
    public int getSelectedPosition() {
        return selectedPosition;
    }
}
