/*
 * Binds the four views of the new-program screen by id onto the fragment's fields and clears them
 * again on unbind. The constructor needs the inflated layout as its source view, and unbind
 * releases the target and may run only once.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingNewProgramFragment_ViewBinding<T extends MicroCodingNewProgramFragment> implements Unbinder {
  protected T target;

  public MicroCodingNewProgramFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field in that error.
    target.mEtNewProgramName = Utils.findRequiredViewAsType(source, R.id.mc_new_program_name, "field 'mEtNewProgramName'", EditText.class);
    target.mIvNewProgramRename = Utils.findRequiredViewAsType(source, R.id.mc_new_program_rename, "field 'mIvNewProgramRename'", ImageView.class);
    target.mRvNewProgram = Utils.findRequiredViewAsType(source, R.id.rv_mc_new_program, "field 'mRvNewProgram'", RecyclerView.class);
    target.mBtnNewProgramNew = Utils.findRequiredViewAsType(source, R.id.mc_new_program_new, "field 'mBtnNewProgramNew'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // After the first unbind the target is null, so a second call throws here instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mEtNewProgramName = null;
    target.mIvNewProgramRename = null;
    target.mRvNewProgram = null;
    target.mBtnNewProgramNew = null;

    this.target = null;
  }
}
