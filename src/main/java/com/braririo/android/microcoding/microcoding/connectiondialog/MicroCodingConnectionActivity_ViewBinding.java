/*
 * Binds MicroCodingConnectionActivity's connection frame. The constructor looks up the required
 * view, stores it in the target's flConnection field and routes debounced clicks to performClick;
 * unbind clears both and works only once.
 */
package com.braririo.android.microcoding.microcoding.connectiondialog;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingConnectionActivity_ViewBinding<T extends MicroCodingConnectionActivity> implements Unbinder {
  protected T target;

  private View flConnectionView;

  public MicroCodingConnectionActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, instead of
    // leaving the field null.
    view = Utils.findRequiredView(source, R.id.fl_connection, "field 'flConnection' and method 'performClick'");
    target.flConnection = Utils.castView(view, R.id.fl_connection, "field 'flConnection'", FrameLayout.class);
    flConnectionView = view;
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
    // unbind clears target at its end, so a second call finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.flConnection = null;

    flConnectionView.setOnClickListener(null);
    flConnectionView = null;

    this.target = null;
  }
}
