/*
 * Shows the signed-in user's profile and switches between read-only and edit modes. The toolbar's
 * more button enters edit mode. The bottom button either sends the edited form to
 * presenter.updateUser or logs out and leaves, depending on editMode. UserLogoutPresenter's
 * updateUser calls toggleEditMode and refreshViews on its view after a successful save, which
 * returns the screen to read-only with the server's values.
 */
package com.braririo.android.microcoding.microcoding.user;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.android.microcoding.utils.KeyboardUtils;
import com.braririo.lib.crypto.Logger;

import java.util.Calendar;

public class MicroCodingUserFragment extends MicroCodingContract.BaseUserInfoFragment {

    public static final String TAG = MicroCodingUserFragment.class.getSimpleName();

    @BindView(R.id.iv_picture)
    ImageView mIvPicture;
    @BindView(R.id.et_nickname)
    EditText mEtNickname;
    @BindView(R.id.btn_boy)
    Button mBtnBoy;
    @BindView(R.id.btn_girl)
    Button mBtnGirl;
    @BindView(R.id.tv_birthday_date)
    TextView mTvBirthday;
    @BindView(R.id.btn_logout)
    Button mBtnLogout;
    /**
     * This is true while the fields accept input. It is set in initView and flipped by
     * toggleEditMode, and clickBuildButton reads it to choose between saving and logging out.
     */
    private boolean editMode = false;

    public static MicroCodingUserFragment newInstance() {
        Log.d(TAG, "newInstance: ");
        return new MicroCodingUserFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_coding_user;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        ButterKnife.bind(this, view);
        setTitle(getString(R.string.user_title));
        getToolbarInner().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getMoreButton().setBackgroundResource(R.drawable.btn_user_edit);
        getMoreButton().setVisibility(View.VISIBLE);
        getBottomBar().setVisibility(View.GONE);

        // Toggling from edit mode leaves the screen in read-only mode
        editMode = true;
        toggleEditMode();

        setupListeners();
    }

    private void setupListeners() {
        Log.d(TAG, "initView: ");
        // The more button is visible only in read-only mode, so in practice this click always
        // enters edit mode.
        getMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        // Fills the form from the cached contact before any server data is shown.
        refreshViews();
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void refreshViews() {
        mEtNickname.setText(presenter.getContact().getNickName());
        // A stored gender other than "male" or "female" leaves the buttons' selection untouched.
        if(presenter.getContact().getGender().equals("male")){
            mBtnBoy.setSelected(true);
            mBtnGirl.setSelected(false);
        }else if(presenter.getContact().getGender().equals("female")){
            mBtnBoy.setSelected(false);
            mBtnGirl.setSelected(true);
        }
        mTvBirthday.setText(presenter.getContact().getBirthday());
    }

    @OnClick(R.id.tv_birthday_date)
    void clickBirthday() {
        showDatePicker();
    }


    private void showDatePicker() {
        Logger.debug("Show picker");
        KeyboardUtils.hideKeyboard(getActivity());
        // The picker opens on today's date rather than on the birthday already displayed.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //獲取當前年份
        int month = c.get(Calendar.MONTH);      //獲取當前月份
        int day = c.get(Calendar.DAY_OF_MONTH);  //獲取當日期

        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {  //選完日期後會執行下列，呈現使用者選的日期。
                // The month is zero-based, so 1 is added: 1 December 1999 arrives as month 11 and
                // is shown as "1999-12-1".
                mTvBirthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, year, month, day).show();  //預設呈現年月日
    }

    @OnClick({R.id.btn_boy, R.id.btn_girl})
    void clickGenderButton(View view) {
        // In read-only mode the buttons are not clickable, so this runs only in edit mode.
        if (view.getId() == R.id.btn_boy) {
            mBtnBoy.setSelected(true);
            mBtnGirl.setSelected(false);
        } else if (view.getId() == R.id.btn_girl) {
            mBtnBoy.setSelected(false);
            mBtnGirl.setSelected(true);
        }
    }

    @Override
    public void toggleEditMode() {
        // Traced from initView: editMode is set true, this call makes it false, shows the more
        // button and labels the bottom button with the logout text.
        if (editMode) {
            editMode = false;
            getMoreButton().setVisibility(View.VISIBLE);
            mBtnLogout.setText(getString(R.string.user_logout));
        } else {
            editMode = true;
            getMoreButton().setVisibility(View.GONE);
            mBtnLogout.setText(getString(R.string.user_edit_done));
        }

        // Both focus flags are needed for a touch to put the cursor in the field. While they are
        // false the nickname cannot be edited.
        mEtNickname.setFocusable(editMode);
        mEtNickname.setFocusableInTouchMode(editMode);
        mBtnBoy.setClickable(editMode);
        mBtnGirl.setClickable(editMode);
        mEtNickname.setClickable(editMode);
        // Making the birthday view unclickable keeps the date picker from opening in read-only
        // mode.
        mTvBirthday.setClickable(editMode);
    }

    @OnClick(R.id.btn_logout)
    void clickBuildButton() {
        Log.d(TAG, "clickBuildButton: ");
        if (editMode) {
            Contact contact = new Contact();
            contact.setNickName(mEtNickname.getText().toString());
            // Unlike the login screen, any state other than boy selected, including neither button
            // selected, is sent as "female".
            contact.setGender(mBtnBoy.isSelected() ? "male" : "female");
            contact.setBirthday(mTvBirthday.getText().toString());
            // editMode stays true until the presenter's success callback calls toggleEditMode. If
            // the call fails, the form stays editable.
            presenter.updateUser(contact);
        } else {
            // The stored session is cleared first, and then the screen is closed.
            presenter.logout();
            getActivity().onBackPressed();
        }
    }

}
