/*
 * Shows a list of ProjectSummary rows in a RecyclerView and forwards button taps to a
 * ProgramActionHandler. setPrograms replaces the backing list and triggers a rebind;
 * onCreateViewHolder inflates a row and records the parent's Context, which onBindViewHolder then
 * uses for strings and image loading. Binding stores each row's position as a view tag on the more
 * button and the download icon, and the adapter itself is their click listener, so onClick reads
 * the tag back to pick the item and passes it on with an action code.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class MicroCodingPlatformUserProgramAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    public static final String TAG = MicroCodingPlatformUserProgramAdapter.class.getSimpleName();
    /**
     * The adapter's own list; setPrograms clears and refills it rather than keeping the caller's
     * collection.
     */
    private List<ProjectSummary> programs = new ArrayList<ProjectSummary>();
    /**
     * Must be set through setListener before any row is tapped, since onClick calls it without a
     * check.
     */
    private ProgramActionHandler listener;
    private Context context;
    /**
     * When true, onBindViewHolder writes nothing, so a recycled holder keeps whatever a previous
     * bind put in it.
     */
    private boolean hidden;

    @Override
    public void onClick(View view) {
        // action 1: download, action 2: more
        switch (view.getId()) {
            case R.id.iv_program_info_2_download:
                // The tag is the position written in onBindViewHolder, used as an index into
                // programs; the download icon sends code 1.
                int position = (int) view.getTag(R.id.iv_program_info_2_download);
                listener.handleAction(programs.get(position), 1);
                break;
            case R.id.btn_more:
                // Same lookup for the more button, sent with code 2.
                position = (int) view.getTag(R.id.btn_more);
                listener.handleAction(programs.get(position), 2);
                break;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_program_info_1_icon)
        ImageView ivInfo1Icon;
        @BindView(R.id.tv_program_info_1_title)
        TextView tvInfo1Title;
        @BindView(R.id.tv_program_info_1_type)
        TextView tvInfo1Type;
        @BindView(R.id.btn_more)
        Button btnMore;

        @BindView(R.id.iv_program_info_2_background)
        ImageView ivInfo2Image;
        @BindView(R.id.iv_program_info_2_like)
        ImageView ivInfo2Like;
        @BindView(R.id.iv_program_info_2_download)
        ImageView ivInfo2Download;
        @BindView(R.id.pb_program_info_2_download)
        ProgressBar pbInfo2Download;

        @BindView(R.id.tv_program_info_3_like)
        TextView tvInfo3Like;
        @BindView(R.id.tv_program_info_3_view)
        TextView tvInfo3View;
        @BindView(R.id.tv_program_info_3_time)
        TextView tvInfo3Time;
        @BindView(R.id.iv_program_info_3_like)
        ImageView ivInfo3Like;
        @BindView(R.id.iv_program_info_3_view)
        ImageView ivInfo3View;
        @BindView(R.id.iv_program_info_3_time)
        ImageView ivInfo3Time;

        ItemViewHolder(View root) {
            super(root);
            Log.d(TAG, "ListItemViewHolder");
            ButterKnife.bind(this, root);
        }
    }

    public MicroCodingPlatformUserProgramAdapter() {

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        // Kept for onBindViewHolder, which needs a Context for getString and Glide; RecyclerView
        // creates a holder before binding it, so it is set by then.
        context = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_mc_share_platform_user_program, viewGroup, false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder ivh = (ItemViewHolder) viewHolder;
        ProjectSummary microCoding = getItem(position);
        Log.d(TAG, "onBindViewHolder: position:" + position + " microCoding:" + microCoding);
        if (!hidden) {
            ivh.ivInfo1Icon.setImageResource(R.drawable.btn_mc_project_new_1);
            ivh.tvInfo1Title.setText(microCoding.getTitle());
            // Type mapping: "public" gives platform_public, "private" gives platform_privacy, and
            // any other value, null included, falls back to platform_public; equals is called on
            // the literal so a null type does not throw.
            if ("public".equals(microCoding.getType())) {
                ivh.tvInfo1Type.setText(context.getString(R.string.platform_public));
            } else  if ("private".equals(microCoding.getType())) {
                ivh.tvInfo1Type.setText(context.getString(R.string.platform_privacy));
            } else {
                ivh.tvInfo1Type.setText(context.getString(R.string.platform_public));
            }
            // Tag keyed by the button's own id, which onClick uses to read it back.
            ivh.btnMore.setTag(R.id.btn_more, position);
            ivh.btnMore.setOnClickListener(this);

            // Loads the screenshot into the background image, center-cropped, with a color
            // placeholder while loading and both source and transformed results cached on disk.
            Glide.with(context).load(microCoding.getScreenshotFile()).centerCrop().placeholder(R.color.colorMCAccent).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false from both callbacks lets Glide go on with its default
                    // handling, so the listener changes nothing.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(ivh.ivInfo2Image);

            ivh.ivInfo2Download.setTag(R.id.iv_program_info_2_download, position);
            ivh.ivInfo2Download.setOnClickListener(this);

            ivh.tvInfo3View.setText(String.valueOf(microCoding.getViewCount()));
            // Shows the first ten characters of updatedAt; a shorter string makes substring throw
            // StringIndexOutOfBoundsException.
            ivh.tvInfo3Time.setText(microCoding.getUpdatedAt().substring(0,10));
        }
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public ProjectSummary getItem(int position) {
        return programs.get(position);
    }

    /**
     * An empty collection leaves zero rows; notifyDataSetChanged then rebinds every visible row,
     * refreshing the position tags.
     */
    public void setPrograms(Collection<? extends ProjectSummary> programs) {
        this.programs.clear();
        this.programs.addAll(programs);
        notifyDataSetChanged();
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setListener(ProgramActionHandler defaultActionHandler) {
        this.listener = defaultActionHandler;
    }
}
