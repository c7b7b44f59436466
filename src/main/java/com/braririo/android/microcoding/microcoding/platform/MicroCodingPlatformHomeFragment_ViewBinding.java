/*
 * Connects MicroCodingPlatformHomeFragment's three bound fields to views in its layout and clears
 * them again. The constructor looks up each id under the given root and casts it, throwing with
 * the field name in the message when a view is missing or of another type. unbind nulls the fields
 * and the stored target, so a second unbind throws IllegalStateException.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingPlatformHomeFragment_ViewBinding<T extends MicroCodingPlatformHomeFragment> implements Unbinder {
  protected T target;

  public MicroCodingPlatformHomeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mSrlTopic = Utils.findRequiredViewAsType(source, R.id.srl_topic, "field 'mSrlTopic'", SwipeRefreshLayout.class);
    target.mRvTopic = Utils.findRequiredViewAsType(source, R.id.rv_mc_share_platform_topic, "field 'mRvTopic'", RecyclerView.class);
    target.mRvProgram = Utils.findRequiredViewAsType(source, R.id.rv_mc_share_platform_program, "field 'mRvProgram'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSrlTopic = null;
    target.mRvTopic = null;
    target.mRvProgram = null;

    this.target = null;
  }
}
