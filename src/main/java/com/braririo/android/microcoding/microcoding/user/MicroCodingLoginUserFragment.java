/*
 * Shows the profile form a user fills in at sign-up: a nickname, a boy/girl toggle and a birthday
 * picked from a date dialog. initView binds the widgets, styles the shared toolbar and fills the
 * form from the presenter's stored contact. onStart then asks the presenter to refresh from the
 * server, and the presenter calls refreshViews again if a profile comes back. The build button
 * turns the form into a Contact and passes it to presenter.saveUser. On success the presenter
 * calls goBack, which clears the back stack.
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

public class MicroCodingLoginUserFragment extends MicroCodingContract.BaseUserFragment {
    public static final String TAG = MicroCodingLoginUserFragment.class.getSimpleName();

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

    public static MicroCodingLoginUserFragment newInstance() {
        Log.d(TAG, "newInstance: ");
        return new MicroCodingLoginUserFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_coding_login_user;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {

        // Binding has to come first, because setupListeners calls refreshViews, which writes into
        // the bound fields.
        ButterKnife.bind(this, view);
        setTitle(getString(R.string.login_title));
        getToolbarInner().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getMoreButton().setVisibility(View.GONE);
        getBottomBar().setVisibility(View.GONE);

        // setupListeners calls refreshViews, so the form shows the cached contact at once, before
        // any server reply arrives.
        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs each time the fragment starts. When the server returns a non-null profile, the
        // presenter caches it and calls refreshViews back on the main thread.
        presenter.refreshUser();
    }

    private void setupListeners() {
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
        // These are the same two strings that clickBuildButton writes. Any other gender value
        // leaves both buttons in whatever selected state they already had.
        if (presenter.getContact().getGender().equals("male")) {
            mBtnBoy.setSelected(true);
            mBtnGirl.setSelected(false);
        } else if (presenter.getContact().getGender().equals("female")) {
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
        // Hides the soft keyboard that the nickname field may have opened, so the dialog is not
        // covered by it.
        KeyboardUtils.hideKeyboard(getActivity());
        // The dialog always opens on today's date, not on the birthday already shown in the field.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //獲取當前年份
        int month = c.get(Calendar.MONTH);      //獲取當前月份
        int day = c.get(Calendar.DAY_OF_MONTH);  //獲取當日期

        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {  //選完日期後會執行下列，呈現使用者選的日期。
                // DatePicker months are zero-based, so 1 is added. Picking 5 March 2010 gives
                // month 2, which is written as "2010-3-5" with no zero padding.
                mTvBirthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
            }
        }, year, month, day).show();  //預設呈現年月日
    }

    @OnClick({R.id.btn_boy, R.id.btn_girl})
    void clickGenderButton(View view) {
        // The two buttons act as a radio pair: after a click exactly one is selected, and that
        // selection is what clickBuildButton reads.
        if (view.getId() == R.id.btn_boy) {
            mBtnBoy.setSelected(true);
            mBtnGirl.setSelected(false);
        } else if (view.getId() == R.id.btn_girl) {
            mBtnBoy.setSelected(false);
            mBtnGirl.setSelected(true);
        }
    }

    @OnClick(R.id.btn_build)
    void clickBuildButton() {
        Log.d(TAG, "clickBuildButton: ");
        // A new Contact is built only from the form, so no id is set here. If neither button is
        // selected, setGender is never called.
        Contact contact = new Contact();
        contact.setNickName(mEtNickname.getText().toString());
        if (mBtnBoy.isSelected()) {
            contact.setGender("male");
        } else if (mBtnGirl.isSelected()) {
            contact.setGender("female");
        }
        contact.setBirthday(mTvBirthday.getText().toString());
        // The save runs asynchronously, and navigation happens only when the presenter calls
        // goBack after a successful reply.
        presenter.saveUser(contact);
    }

    @Override
    public void goBack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the fragment back stack,
        // not just this screen.
        getFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
