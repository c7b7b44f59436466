/*
 * Binds MicroCodingNoConnectionActivity's no-connection frame to its flNoConnection field and
 * sends debounced clicks on it to performClick, which finishes the activity; unbind undoes both.
 */
package com.braririo.android.microcoding.microcoding.connectiondialog;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingNoConnectionActivity_ViewBinding<T extends MicroCodingNoConnectionActivity> implements Unbinder {
  protected T target;

  private View flNoConnectionView;

  public MicroCodingNoConnectionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The required lookup fails with the quoted field and method names if the layout lacks
    // fl_no_connection.
    view = Utils.findRequiredView(source, R.id.fl_no_connection, "field 'flNoConnection' and method 'performClick'");
    target.flNoConnection = Utils.castView(view, R.id.fl_no_connection, "field 'flNoConnection'", FrameLayout.class);
    flNoConnectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.performClick();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind clears target, so a second call finds it null and throws instead of unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flNoConnection = null;

    flNoConnectionView.setOnClickListener(null);
    flNoConnectionView = null;

    this.target = null;
  }
}
