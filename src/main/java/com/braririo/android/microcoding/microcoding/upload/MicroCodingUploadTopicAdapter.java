/*
 * Shows upload topics in a RecyclerView and reports clicks as subject ids to an optional listener.
 * setData replaces the list and redraws every row. Each bind fills in the title and description,
 * tags the background image with the subject id, and replaces the image with a rounded copy
 * cropped to the fixed subject size. A click on the background reads the tag back and passes it to
 * the listener.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.lib.microcodingserviceclient.model.Subject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MicroCodingUploadTopicAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private static final String TAG = MicroCodingUploadTopicAdapter.class.getName();
    private Context context;
    private List<Subject> topics = new ArrayList<>();
    private OnTopicClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder parent:"+parent+" viewType:"+viewType);
        // Overwritten each time a holder is created; binding and cropBitmap read resources through
        // it, which works because a holder is always created before it is bound.
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mc_upload_topic,parent,false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "viewHolder.itemView:"+holder.itemView);
        ListItemViewHolder viewHolder = (ListItemViewHolder)holder;
        Subject topic = getItem(position);
        viewHolder.mTvTopic.setText(topic.getTitle());
        viewHolder.mTvDescription.setText(topic.getDescription());
        // The adapter itself is the click listener for every row; the row's subject id travels in
        // the tag.
        viewHolder.mIvBackground.setOnClickListener(this);
        // A resource id serves as the tag key, and onClick must read the tag with the same key.
        viewHolder.mIvBackground.setTag(R.id.layout_upload_list, topic.getSubjectId());

        // Crops whatever drawable the view holds now. On a reused holder that is the rounded
        // drawable from an earlier bind, which cropBitmap handles by taking its bitmap.
        Bitmap croppedBitmap = cropBitmap(viewHolder.mIvBackground);
        RoundedBitmapDrawable mRoundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), croppedBitmap);
        mRoundedDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(R.dimen.mc_subject_corner));
        viewHolder.mIvBackground.setImageDrawable(mRoundedDrawable);
    }

    // Scales the current image to cover the target size, then crops it horizontally centred.
    private Bitmap cropBitmap(ImageView imageView){
        Drawable drawable = imageView.getDrawable();
        Bitmap ret = null;

        float fit_image_width = context.getResources().getDimensionPixelSize(R.dimen.mc_subject_width);
        float fit_image_height = context.getResources().getDimensionPixelSize(R.dimen.mc_subject_height);

        // A plain colour becomes a bitmap of exactly the target size, filled with that colour.
        if( drawable instanceof ColorDrawable ){
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            ret = Bitmap.createBitmap((int)fit_image_width, (int)fit_image_height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(ret);
            canvas.drawColor(colorDrawable.getColor());
        } else if( drawable instanceof RoundedBitmapDrawable ){
            RoundedBitmapDrawable mCircularBitmap = (RoundedBitmapDrawable) drawable;
            ret = mCircularBitmap.getBitmap();
        } else {
            // Any other drawable is cast to BitmapDrawable, so another type throws
            // ClassCastException and a null drawable fails on getBitmap.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            ret = bitmapDrawable.getBitmap();
        }

        float width_ratio = fit_image_width / ret.getWidth();
        float height_ratio = fit_image_height / ret.getHeight();
        float ratio;
        // Takes the larger ratio so the scaled image covers both target sides. For a 300x200
        // target and a 600x200 source the ratios are 0.5 and 1.0, so the ratio is 1.0 and the
        // image stays 600x200.
        if (width_ratio > height_ratio) {
            ratio = width_ratio;
        } else {
            ratio = height_ratio;
        }
        // max keeps float truncation from leaving the scaled bitmap a pixel smaller than the crop
        // window.
        int destWidth = Math.max((int) fit_image_width, (int) (ret.getWidth() * ratio));
        int destHeight = Math.max((int) fit_image_height, (int) (ret.getHeight() * ratio));
        Bitmap fitBitmap = Bitmap.createScaledBitmap(ret, destWidth, destHeight, false);
        // Centres horizontally: in the example, margin_x = 600*1.0/2 - 300/2 = 150, so columns 150
        // to 449 are kept. Only the width is centred, and the crop always starts at the top row.
        int margin_x = (int) (ret.getWidth() * ratio / 2f - fit_image_width / 2f);

        return Bitmap.createBitmap(fitBitmap, margin_x, 0, (int)fit_image_width, (int)fit_image_height);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public Subject getItem(int position) {
        return topics.get(position);
    }

    public void setData(Collection<? extends Subject> data) {
        Log.d(TAG, "addDataAll: data:"+data);
        // Copies the elements into the adapter's own list, so later changes to the passed
        // collection don't show until setData runs again.
        topics.clear();
        topics.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnTopicClickListener(OnTopicClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(listener != null) {
            Log.d(TAG, "onClick v:"+v);
            // String.valueOf turns a missing tag into the text "null" rather than throwing.
            listener.onTopicClick(String.valueOf(v.getTag(R.id.layout_upload_list)));
        }
    }

    /**
     * ButterKnife fills its three fields from the item layout through the generated binding class.
     */
    public static class ListItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_background)
        ImageView mIvBackground;
        @BindView(R.id.tv_topic)
        TextView mTvTopic;
        @BindView(R.id.tv_description)
        TextView mTvDescription;

        ListItemViewHolder(View itemView) {
            super(itemView);
            Log.d(TAG,"ListItemViewHolder");
            ButterKnife.bind(this, itemView);
        }
    }
}
