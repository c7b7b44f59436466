/*
 * Feeds the sideways topic row on the platform home screen from a list of Subject objects.
 * setItems replaces the list and redraws, and setLoading decides, on the next bind, whether rows
 * receive their titles. Only the title text is written per row; the layout and icon views are
 * bound but left as inflated.
 */
package com.braririo.android.microcoding.microcoding.platform;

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
import com.braririo.lib.microcodingserviceclient.model.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MicroCodingPlatformTopicAdapter extends RecyclerView.Adapter {
    public static final String TAG = MicroCodingPlatformTopicAdapter.class.getSimpleName();

    private List<Subject> items = new ArrayList<>();
    private Context context;
    private boolean loading;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.layout_mc_platform_topic) RelativeLayout rlTopic;
        @BindView(R.id.iv_mc_share_platform_topic_icon) ImageView ivIcon;
        @BindView(R.id.tv_mc_share_platform_topic_name) TextView tvName;

        ItemViewHolder(View v) {
            super(v);
            Log.d(TAG, "ListItemViewHolder");
            ButterKnife.bind(this, v);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mc_share_platform_topic, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // Read before the loading check, so even a placeholder list needs one entry per row.
        Subject subject = getItem(position);
        Log.d(TAG, "onBindViewHolder: position:" + position + " subject:" + subject);
        // The title is set only while loading is false; otherwise the row keeps its
        // previous text.
        if (!loading) {
            itemViewHolder.tvName.setText(subject.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Subject getItem(int position) {
        return items.get(position);
    }

    public void setItems(Collection<? extends Subject> subjects) {
        // Copies the elements into the adapter's own list. An empty collection gives zero rows,
        // and a null one throws in addAll.
        items.clear();
        items.addAll(subjects);
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        // Sends no notification; the flag applies from the next bind, so calling it right after
        // setItems still affects that redraw.
        this.loading = loading;
    }

}
