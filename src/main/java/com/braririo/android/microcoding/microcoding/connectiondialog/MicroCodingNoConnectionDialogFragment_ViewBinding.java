/*
 * Binds the no-connection dialog's three buttons to MicroCodingNoConnectionDialogFragment. Each
 * required view is stored in its field and given a debounced click listener: the later and close
 * buttons both call performOut and the confirm button calls performConfirm. The view references
 * are kept so unbind can remove the listeners.
 */
package com.braririo.android.microcoding.microcoding.connectiondialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingNoConnectionDialogFragment_ViewBinding<T extends MicroCodingNoConnectionDialogFragment> implements Unbinder {
  protected T target;

  private View robotLaterView;

  private View confirmView;

  private View closeView;

  public MicroCodingNoConnectionDialogFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_mc_more_connect_robot_later, "field 'mTvMcMoreConnectRobotLater' and method 'performOut'");
    target.mTvMcMoreConnectRobotLater = Utils.castView(view, R.id.tv_mc_more_connect_robot_later, "field 'mTvMcMoreConnectRobotLater'", TextView.class);
    robotLaterView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // first, so a double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.performOut(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_mc_more_connection_confirm, "field 'mTvMcMoreConnectionConfirm' and method 'performConfirm'");
    target.mTvMcMoreConnectionConfirm = Utils.castView(view, R.id.tv_mc_more_connection_confirm, "field 'mTvMcMoreConnectionConfirm'", TextView.class);
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.performConfirm(v);
      }
    });
    // The close button shares performOut with the later button, so both leave the dialog the same
    // way.
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'mBtnClose' and method 'performOut'");
    target.mBtnClose = Utils.castView(view, R.id.btn_close, "field 'mBtnClose'", Button.class);
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.performOut(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Because target is cleared at the end, a second unbind throws here instead of touching views
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTvMcMoreConnectRobotLater = null;
    target.mTvMcMoreConnectionConfirm = null;
    target.mBtnClose = null;

    robotLaterView.setOnClickListener(null);
    robotLaterView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
