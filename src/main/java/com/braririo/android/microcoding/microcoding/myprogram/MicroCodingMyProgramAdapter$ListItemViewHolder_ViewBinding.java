/*
 * Looks up the eight views of a MicroCodingMyProgramAdapter row by id and stores them in the
 * holder's fields. These are the card with its icon and name, its action buttons, and a delete
 * confirmation overlay with its own two buttons. unbind nulls every field and the target, and it
 * throws if it is called a second time.
 */
package com.braririo.android.microcoding.microcoding.myprogram;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MicroCodingMyProgramAdapter$ListItemViewHolder_ViewBinding<T extends MicroCodingMyProgramAdapter.ListItemViewHolder> implements Unbinder {
  protected T target;

  public MicroCodingMyProgramAdapter$ListItemViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mItemLayout = Utils.findRequiredViewAsType(source, R.id.mc_my_program_item_layout, "field 'mItemLayout'", RelativeLayout.class);
    // The icon must be a CircleImageView; any other view class under this id makes the lookup
    // throw.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.mc_my_program_image, "field 'mImage'", CircleImageView.class);
    target.mName = Utils.findRequiredViewAsType(source, R.id.mc_my_program_name, "field 'mName'", TextView.class);
    target.mUpload = Utils.findRequiredViewAsType(source, R.id.mc_my_program_upload, "field 'mUpload'", Button.class);
    target.mDelete = Utils.findRequiredViewAsType(source, R.id.mc_my_program_delete, "field 'mDelete'", Button.class);
    // This is the overlay that the adapter shows after delete is tapped and hides again on yes or
    // no.
    target.mLayoutDelete = Utils.findRequiredViewAsType(source, R.id.layout_delete, "field 'mLayoutDelete'", RelativeLayout.class);
    target.mCiDeleteNo = Utils.findRequiredViewAsType(source, R.id.mc_my_program_delete_no, "field 'mCiDeleteNo'", Button.class);
    target.mCiDeleteYes = Utils.findRequiredViewAsType(source, R.id.mc_my_program_delete_yes, "field 'mCiDeleteYes'", Button.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After unbind, the holder's view fields are null, so the adapter must not use this holder
    // again.
    target.mItemLayout = null;
    target.mImage = null;
    target.mName = null;
    target.mUpload = null;
    target.mDelete = null;
    target.mLayoutDelete = null;
    target.mCiDeleteNo = null;
    target.mCiDeleteYes = null;

    this.target = null;
  }
}
