/*
 * Connects a choice row's layout, name text and icon to
 * MicroCodingNewProgramChoiceAdapter.ListItemViewHolder, and unbind clears all three fields.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.braririo.android.microcoding.R;

public class MicroCodingNewProgramChoiceAdapter$ListItemViewHolder_ViewBinding<T extends MicroCodingNewProgramChoiceAdapter.ListItemViewHolder> implements Unbinder {
  protected T target;

  public MicroCodingNewProgramChoiceAdapter$ListItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mItemLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_mc_my_program_list, "field 'mItemLayout'", RelativeLayout.class);
    target.mName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_mc_my_program_list_name, "field 'mName'", TextView.class);
    target.mImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_mc_my_program_list_icon, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws IllegalStateException, because the first call leaves target
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemLayout = null;
    target.mName = null;
    target.mImage = null;

    this.target = null;
  }
}
