/*
 * The screen for choosing a login provider. Each provider click sends its code to the presenter,
 * which calls back showLoginPage or openLoginPage. Those switch the host activity to the matching
 * login fragment. The extra button acts like the back key.
 */
package com.braririo.android.microcoding.microcoding.loggin;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;

public class MicroCodingPreLoginFragment extends MicroCodingContract.BasePreLoginFragment {

    public static MicroCodingPreLoginFragment newInstance() {
        MicroCodingPreLoginFragment fragment = new MicroCodingPreLoginFragment();
        return fragment;
    }

    @Override
    public void showLoginPage() {
        ((MicroCodingActivity) getActivity()).showLoginFragment();
    }

    @Override
    public void openLoginPage() {
        ((MicroCodingActivity) getActivity()).showLoginGoogleFragment();
    }

    @Override
    public void onSkipLogin() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_coding_pre_login;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        getActionBar().hide();
        getToolbarInner().setVisibility(View.GONE);
        getBottomBar().setVisibility(View.GONE);
    }

    @OnClick({R.id.layout_login_xiaomi, R.id.layout_login_google})
    void clickLoginButton(View view) {
        // 17: Xiaomi login, 19: Google login
        if (view.getId() == R.id.layout_login_xiaomi)
            presenter.onLoginAction(17);
        else if (view.getId() == R.id.layout_login_google)
            presenter.onLoginAction(19);
    }

    @OnClick({R.id.ib_nothing})
    void clickNothingButton() {
        // Delegates to the activity's back handling, the same as pressing back.
        getActivity().onBackPressed();
    }
}
