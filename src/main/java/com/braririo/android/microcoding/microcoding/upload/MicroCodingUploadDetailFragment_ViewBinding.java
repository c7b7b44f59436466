/*
 * Binds the upload detail fragment's views. Four display views are looked up and cast into the
 * fragment's fields. The public, private and agree buttons are bound both as fields and as click
 * sources. Public and private share clickUploadType, which receives the clicked view so it can
 * tell them apart by id, and agree calls clickUpload. Each button is also kept in a private field
 * so that unbind can remove its listener. unbind nulls every bound field, detaches the three
 * listeners and clears the target, so a second call throws IllegalStateException.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingUploadDetailFragment_ViewBinding<T extends MicroCodingUploadDetailFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can reach the view whose listener it must clear.
   */
  private View publicView;

  private View privateView;

  private View agreeView;

  public MicroCodingUploadDetailFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when its id is missing or the view is not of the expected type,
    // so a layout mismatch fails at bind time.
    target.mIvScreenshot = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIvScreenshot'", ImageView.class);
    target.mIvIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'mIvIcon'", ImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_program_name_content, "field 'mTvName'", TextView.class);
    target.mTvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname_content, "field 'mTvNickname'", TextView.class);
    // The error text names both the field and the method, because this one view serves as both.
    view = Utils.findRequiredView(source, R.id.btn_public, "field 'mBtnPublic' and method 'clickUploadType'");
    target.mBtnPublic = Utils.castView(view, R.id.btn_public, "field 'mBtnPublic'", Button.class);
    publicView = view;
    // The debouncing listener ignores further clicks until the current one has been handled and a
    // re-enabling post has run on the main thread, so a double tap calls the target once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through; clickUploadType relies on its id to pick public or
        // private.
        target.clickUploadType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_private, "field 'mBtnPrivate' and method 'clickUploadType'");
    target.mBtnPrivate = Utils.castView(view, R.id.btn_private, "field 'mBtnPrivate'", Button.class);
    privateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickUploadType(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_agree, "field 'mBtnAgree' and method 'clickUpload'");
    target.mBtnAgree = Utils.castView(view, R.id.btn_agree, "field 'mBtnAgree'", Button.class);
    agreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Takes no argument, because clickUpload does not need to know which view was clicked.
        target.clickUpload();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvScreenshot = null;
    target.mIvIcon = null;
    target.mTvName = null;
    target.mTvNickname = null;
    target.mBtnPublic = null;
    target.mBtnPrivate = null;
    target.mBtnAgree = null;

    // Each listener is removed before the reference is dropped, so the buttons no longer hold the
    // fragment through their listeners.
    publicView.setOnClickListener(null);
    publicView = null;
    privateView.setOnClickListener(null);
    privateView = null;
    agreeView.setOnClickListener(null);
    agreeView = null;

    this.target = null;
  }
}
