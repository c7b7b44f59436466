/*
 * Looks up the topic RecyclerView by id and stores it in the fragment's field, throwing with the
 * field name if the layout lacks it. unbind clears the field and its own target, so a second
 * unbind throws IllegalStateException.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingUploadTopicFragment_ViewBinding<T extends MicroCodingUploadTopicFragment> implements Unbinder {
    protected T target;

    public MicroCodingUploadTopicFragment_ViewBinding(T target, View view) {
        this.target = target;
        target.mRvTopic = Utils.findRequiredViewAsType(view, R.id.rv_topic, "field 'mRvTopic'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target.mRvTopic = null;
            this.target = null;
        }
    }
}
