/*
 * Connects the three views of one topic row to MicroCodingPlatformTopicAdapter.ItemViewHolder,
 * found by ButterKnife.bind through the dollar-sign name of the inner class. Each lookup throws,
 * naming the field, if the id is missing or the view has another type.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingPlatformTopicAdapter$ItemViewHolder_ViewBinding<T extends MicroCodingPlatformTopicAdapter.ItemViewHolder> implements Unbinder {
  protected T target;

  public MicroCodingPlatformTopicAdapter$ItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.rlTopic = Utils.findRequiredViewAsType(source, R.id.layout_mc_platform_topic, "field 'rlTopic'", RelativeLayout.class);
    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.iv_mc_share_platform_topic_icon, "field 'ivIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_mc_share_platform_topic_name, "field 'tvName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rlTopic = null;
    target.ivIcon = null;
    target.tvName = null;

    this.target = null;
  }
}
