/*
 * Connects a list row's views to MicroCodingNewProgramAdapter.ListItemViewHolder: the constructor
 * finds the item layout and the icon in the inflated row and stores them on the holder, and unbind
 * clears them again.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.braririo.android.microcoding.R;

public class MicroCodingNewProgramAdapter$ListItemViewHolder_ViewBinding<T extends MicroCodingNewProgramAdapter.ListItemViewHolder> implements Unbinder {
  protected T target;

  public MicroCodingNewProgramAdapter$ListItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mItemLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_mc_my_program_list, "field 'mItemLayout'", RelativeLayout.class);
    target.mImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_mc_my_program_list_icon, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws IllegalStateException, because the first one left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mItemLayout = null;
    target.mImage = null;

    this.target = null;
  }
}
