/*
 * Connects MicroCodingPlatformUserFragment's four bound fields to views in its layout. The
 * constructor looks up each id under the given root and casts it, throwing with the field name in
 * the message when a view is missing or of another type. unbind nulls those fields and the target.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingPlatformUserFragment_ViewBinding<T extends MicroCodingPlatformUserFragment> implements Unbinder {
  protected T target;

  public MicroCodingPlatformUserFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mSrlTopic = Utils.findRequiredViewAsType(source, R.id.srl_topic, "field 'mSrlTopic'", SwipeRefreshLayout.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mTvNickname'", TextView.class);
    target.mRvProgram = Utils.findRequiredViewAsType(source, R.id.rv_program, "field 'mRvProgram'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Once target is null, any later unbind throws IllegalStateException instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mSrlTopic = null;
    target.mIvIcon = null;
    target.mTvNickname = null;
    target.mRvProgram = null;

    this.target = null;
  }
}
