/*
 * Binds the three views of a topic list item into the view holder's fields by id, and clears them
 * on unbind. Each lookup throws if the layout lacks the id, naming the field in the message.
 * unbind may run only once: a second call finds target null and throws IllegalStateException.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingUploadTopicAdapter$ListItemViewHolder_ViewBinding<T extends MicroCodingUploadTopicAdapter.ListItemViewHolder> implements Unbinder {
    protected T target;

    public MicroCodingUploadTopicAdapter$ListItemViewHolder_ViewBinding(T target, View view) {
        this.target = target;
        target.mIvBackground = Utils.findRequiredViewAsType(view, R.id.iv_background, "field 'mIvBackground'", ImageView.class);
        target.mTvTopic = Utils.findRequiredViewAsType(view, R.id.tv_topic, "field 'mTvTopic'", TextView.class);
        target.mTvDescription = Utils.findRequiredViewAsType(view, R.id.tv_description, "field 'mTvDescription'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mIvBackground = null;
            target.mTvTopic = null;
            target.mTvDescription = null;
            // Clearing target is what makes a repeated unbind fail.
            this.target = null;
        }
    }
}
