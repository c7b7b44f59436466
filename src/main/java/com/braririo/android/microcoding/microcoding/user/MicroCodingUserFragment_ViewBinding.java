/*
 * Connects MicroCodingUserFragment's annotated fields and click handlers to the views under a root
 * view. For each id, the constructor assigns the field and, for clickable views, keeps the view
 * and installs a DebouncingOnClickListener that calls the fragment's method. unbind clears the
 * fields, detaches each listener and nulls the target, so a second call throws.
 */
package com.braririo.android.microcoding.microcoding.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingUserFragment_ViewBinding<T extends MicroCodingUserFragment> implements Unbinder {
  protected T target;

  private View btnBoyView;

  private View btnGirlView;

  private View birthdayView;

  /**
   * The logout button is kept here so unbind can detach its listener after target.mBtnLogout has
   * been nulled.
   */
  private View btnLogoutView;

  public MicroCodingUserFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of the wrong type throws, naming the field in the message.
    target.mIvPicture = Utils.findRequiredViewAsType(source, R.id.iv_picture, "field 'mIvPicture'", ImageView.class);
    target.mEtNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'mEtNickname'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_boy, "field 'mBtnBoy' and method 'clickGenderButton'");
    target.mBtnBoy = Utils.castView(view, R.id.btn_boy, "field 'mBtnBoy'", Button.class);
    btnBoyView = view;
    // Clicks that arrive before the main thread has handled the previous one are dropped, so one
    // tap gives one toggle.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickGenderButton(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_girl, "field 'mBtnGirl' and method 'clickGenderButton'");
    target.mBtnGirl = Utils.castView(view, R.id.btn_girl, "field 'mBtnGirl'", Button.class);
    btnGirlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickGenderButton(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_birthday_date, "field 'mTvBirthday' and method 'clickBirthday'");
    target.mTvBirthday = Utils.castView(view, R.id.tv_birthday_date, "field 'mTvBirthday'", TextView.class);
    birthdayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBirthday();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "field 'mBtnLogout' and method 'clickBuildButton'");
    // The logout button is both a field, whose label toggleEditMode changes, and the trigger for
    // clickBuildButton.
    target.mBtnLogout = Utils.castView(view, R.id.btn_logout, "field 'mBtnLogout'", Button.class);
    btnLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickBuildButton();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since the views below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvPicture = null;
    target.mEtNickname = null;
    target.mBtnBoy = null;
    target.mBtnGirl = null;
    target.mTvBirthday = null;
    target.mBtnLogout = null;

    btnBoyView.setOnClickListener(null);
    btnBoyView = null;
    btnGirlView.setOnClickListener(null);
    btnGirlView = null;
    birthdayView.setOnClickListener(null);
    birthdayView = null;
    // Detaching every listener removes the view-to-fragment references created in the constructor.
    btnLogoutView.setOnClickListener(null);
    btnLogoutView = null;

    this.target = null;
  }
}
