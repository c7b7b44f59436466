/*
 * Feeds the program grid on the platform home screen from a list of ProjectSummary objects. A
 * caller replaces the whole list through setItems and toggles a loading flag that decides whether
 * bound rows receive data. Each row shows title, name, screenshot, view count and the first ten
 * characters of the update time. Taps on a row's download icon come back to this adapter, which
 * maps the stored position to its item and hands it to the ProgramActionHandler set by
 * setActionListener.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.braririo.android.microcoding.R;
import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MicroCodingPlatformProgramAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public static final String TAG = MicroCodingPlatformProgramAdapter.class.getSimpleName();

    /**
     * The adapter's own list; getItemCount, getItem and onClick all index into it.
     */
    private List<ProjectSummary> items = new ArrayList<>();
    /**
     * Null until setActionListener runs, and onClick calls it without a check, so it must be set
     * before any download icon is tapped.
     */
    private ProgramActionHandler actionListener;
    /**
     * Taken from the parent in onCreateViewHolder, which always precedes a bind of that holder,
     * and used later for the Glide loads.
     */
    private Context context;
    /**
     * While true, onBindViewHolder writes nothing into rows; it starts as false.
     */
    private boolean loading;

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_program_info_1_icon) ImageView ivInfo1Icon;
        @BindView(R.id.tv_program_info_1_title) TextView tvInfo1Title;
        @BindView(R.id.tv_program_info_1_nickname) TextView tvInfo1NickName;
        @BindView(R.id.iv_program_info_2_background) ImageView ivInfo2Image;
        @BindView(R.id.iv_program_info_2_like) ImageView ivInfo2Like;
        @BindView(R.id.iv_program_info_2_download) ImageView ivInfo2Download;
        @BindView(R.id.pb_program_info_2_download) ProgressBar pbInfo2Download;
        @BindView(R.id.tv_program_info_3_like) TextView tvInfo3Like;
        @BindView(R.id.tv_program_info_3_view) TextView tvInfo3View;
        @BindView(R.id.tv_program_info_3_time) TextView tvInfo3Time;
        @BindView(R.id.iv_program_info_3_like) ImageView ivInfo3Like;
        @BindView(R.id.iv_program_info_3_view) ImageView ivInfo3View;
        @BindView(R.id.iv_program_info_3_time) ImageView ivInfo3Time;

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
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mc_share_platform_program, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The item is read before the loading check, so the list needs an entry at this position
        // even while placeholders are shown; getItemCount keeps positions within range.
        ProjectSummary microCoding = getItem(position);
        Log.d(TAG, "onBindViewHolder: position:" + position + " microCoding:" + microCoding);

        // Row content is filled in only while loading is false. When it is true, the
        // holder keeps whatever it showed before.
        if (!loading) {
            // Info-1
            itemViewHolder.ivInfo1Icon.setImageResource(R.drawable.btn_mc_project_new_1);
            itemViewHolder.tvInfo1Title.setText(microCoding.getTitle());
            itemViewHolder.tvInfo1NickName.setText(microCoding.getName());

            // Info-2
            Glide.with(context)
                    .load(microCoding.getScreenshotFile())
                    .centerCrop()
                    .placeholder(R.color.colorMCAccent)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both callbacks return false, so Glide keeps its default handling and
                        // sets the loaded image or the placeholder on the view itself; the
                        // listener changes nothing.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(itemViewHolder.ivInfo2Image);

            // Info-3
            itemViewHolder.tvInfo3View.setText(String.valueOf(microCoding.getViewCount()));
            // Keeps characters 0 to 9 only, so the update time must be at least ten characters
            // long or substring throws.
            itemViewHolder.tvInfo3Time.setText(microCoding.getUpdatedAt().substring(0,10));

            // Action
            itemViewHolder.ivInfo2Download.setTag(R.id.iv_program_info_2_download, position);
            // The position is stored as a tag under the button's own id so that the single onClick
            // can tell which item was tapped; a recycled holder gets a fresh tag on each bind.
            itemViewHolder.ivInfo2Download.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_program_info_2_download:
                // Reads back the position saved at bind time; the item at that index goes to the
                // handler together with the constant action value 1.
                int position = (int) v.getTag(R.id.iv_program_info_2_download);
                actionListener.handleAction(items.get(position), 1);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ProjectSummary getItem(int position) {
        return items.get(position);
    }

    public void setItems(Collection<? extends ProjectSummary> microCodings) {
        // Clears and then copies, so the caller's collection is not kept. An empty collection
        // leaves zero rows, and a null one throws in addAll.
        items.clear();
        items.addAll(microCodings);
        // Redraws every row, because no finer-grained change notices are sent.
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        // Sends no notification itself; the flag takes effect on the next bind, such as the one
        // that the preceding setItems call triggers.
        this.loading = loading;
    }

    public void setActionListener(ProgramActionHandler actionListener) {
        this.actionListener = actionListener;
    }

}
