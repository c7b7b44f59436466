/*
 * Looks up the three row views of a ConnectionAdapter item by id and stores them in the holder's
 * fields. unbind nulls those fields and the target again, and a second unbind throws because the
 * target is already null.
 */
package com.braririo.android.microcoding.microcoding.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class ConnectionAdapter$ListItemViewHolder_ViewBinding<T extends ConnectionAdapter.ListItemViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws an exception if the row layout lacks the id or holds another view class
   * there.
   */
  public ConnectionAdapter$ListItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.layout_mc_connection, "field 'mItemLayout'", RelativeLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_mc_connection, "field 'mName'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.iv_mc_connection, "field 'mImage'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemLayout = null;
    target.mName = null;
    target.mImage = null;

    this.target = null;
  }
}
