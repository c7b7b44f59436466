/*
 * Binds the privacy fragment's remind and agree buttons. Each is looked up, cast into the
 * fragment's field, and wired through a debouncing listener to clickRemindButton or
 * clickAgreeButton. Both views are kept so that unbind can detach their listeners. unbind then
 * nulls the fields and the target, so a second call throws IllegalStateException.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingUploadPrivacyFragment_ViewBinding<T extends MicroCodingUploadPrivacyFragment> implements Unbinder {
  protected T target;

  private View remindView;

  private View agreeView;

  public MicroCodingUploadPrivacyFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws when btn_remind is absent from the layout, naming the field and method that need it.
    view = Utils.findRequiredView(source, R.id.btn_remind, "field 'mBtnRemind' and method 'clickRemindButton'");
    target.mBtnRemind = Utils.castView(view, R.id.btn_remind, "field 'mBtnRemind'", Button.class);
    remindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickRemindButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_agree, "field 'mBtnAgree' and method 'clickAgreeButton'");
    target.mBtnAgree = Utils.castView(view, R.id.btn_agree, "field 'mBtnAgree'", Button.class);
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickAgreeButton();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means these bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnRemind = null;
    target.mBtnAgree = null;

    // Listeners are removed before the references are dropped, so the buttons stop pointing at the
    // fragment.
    remindView.setOnClickListener(null);
    remindView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;

    this.target = null;
  }
}
