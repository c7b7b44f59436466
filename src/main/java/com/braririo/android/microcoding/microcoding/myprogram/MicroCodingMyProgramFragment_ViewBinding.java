/*
 * Looks up the fragment's program RecyclerView by id when the view is bound and nulls it on
 * unbind. A second unbind throws because the target is already null.
 */
package com.braririo.android.microcoding.microcoding.myprogram;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingMyProgramFragment_ViewBinding<T extends MicroCodingMyProgramFragment> implements Unbinder {
  protected T target;

  public MicroCodingMyProgramFragment_ViewBinding(T target, View source) {
    this.target = target;

    // This lookup throws if the layout lacks the id or if that view is not a RecyclerView.
    target.mMyProgramRecycle = Utils.findRequiredViewAsType(source, R.id.mc_my_program_recycle, "field 'mMyProgramRecycle'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mMyProgramRecycle = null;

    this.target = null;
  }
}
