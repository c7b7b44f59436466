/*
 * Looks up the four row views of a ConnectionAdapter2 item, including the QR icon that only the
 * first row shows, and stores them in the holder's fields. unbind nulls them and the target, and
 * it throws if it is called a second time.
 */
package com.braririo.android.microcoding.microcoding.more;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class ConnectionAdapter2$ListItemViewHolder_ViewBinding<T extends ConnectionAdapter2.ListItemViewHolder> implements Unbinder {
  protected T target;

  public ConnectionAdapter2$ListItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.layout_mc_connection, "field 'mItemLayout'", RelativeLayout.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.tv_mc_connection, "field 'mName'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.iv_mc_connection, "field 'mImage'", ImageView.class);
    // This lookup throws an exception if the row layout has no view with this id or if that view
    // is not an ImageView.
    target.mQrImage = Utils.findRequiredViewAsType(source, R.id.iv_mc_qr_connection, "field 'mQrImage'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemLayout = null;
    target.mName = null;
    target.mImage = null;
    target.mQrImage = null;

    this.target = null;
  }
}
