/*
 * Finds the choice RecyclerView in the inflated layout and stores it on the fragment; unbind
 * clears the field, and a second unbind throws because target is already null.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.braririo.android.microcoding.R;

public class MicroCodingNewProgramChoiceFragment_ViewBinding<T extends MicroCodingNewProgramChoiceFragment> implements Unbinder {
  protected T target;

  public MicroCodingNewProgramChoiceFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mRvMyProgramChoice = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rv_mc_my_program_choice, "field 'mRvMyProgramChoice'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRvMyProgramChoice = null;

    this.target = null;
  }
}
