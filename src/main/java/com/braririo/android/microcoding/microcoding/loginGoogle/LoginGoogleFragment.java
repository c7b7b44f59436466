/*
 * Starts Google sign-in through the presenter every time the screen resumes, and shows a progress
 * bar while it runs, on a full-screen layout with no toolbar or bottom bar. startGoogleLogin
 * checks the network and the loginInProgress flag before it calls presenter.startSignIn. The
 * presenter answers with hideLoading on success or onLoginFail on failure. onLoginFail clears the
 * flag, shows a toast and sends the host MicroCodingActivity back to the pre-login screen.
 */
package com.braririo.android.microcoding.microcoding.loginGoogle;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.android.microcoding.utils.NetworkUtils;
import com.braririo.lib.crypto.Logger;

public class LoginGoogleFragment extends MicroCodingContract.MicroCodingBaseFragment2 {
    public static final String TAG = LoginGoogleFragment.class.getSimpleName();

    /**
     * Set when a sign-in starts and cleared only in onLoginFail, so repeated resumes cannot start
     * overlapping sign-ins.
     */
    private boolean loginInProgress = false;

    @BindView(R.id.login_progressbar)
    ProgressBar mLoginProgressBar;

    public static LoginGoogleFragment newInstance() {
        return new LoginGoogleFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_coding_login_google;
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // mLoginProgressBar stays null until this bind runs, and startGoogleLogin, hideLoading and
        // onLoginFail all use it.
        ButterKnife.bind(this, rootView);
    }

    @Override
    protected boolean hasToolbar() {
        return false;
    }

    @Override
    protected boolean hasBottomBar() {
        return false;
    }

    @Override
    protected boolean isFullscreen() {
        return true;
    }

    private void startGoogleLogin() {
        if (isNetworkAvailable()) {
            if (!loginInProgress) {
                loginInProgress = true;
                mLoginProgressBar.setVisibility(View.VISIBLE);
                presenter.startSignIn();
            } else {
                Logger.warn("Waiting login finish retry later");
            }
        } else {
            // With no connection, no sign-in is tried: a toast key is shown and the host activity
            // switches to the pre-login fragment. The host must be a MicroCodingActivity or these
            // casts throw.
            Log.e(TAG, "No net");
            Log.d(TAG, "" + getActivity().getPackageName());
            ((MicroCodingActivity) getActivity()).showToast("mc_toast_google_internet_unconnected");
            ((MicroCodingActivity) getActivity()).showPreLoginFragment();
        }
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(getContext());
    }

    @Override
    public void hideLoading() {
        mLoginProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoginFail(String message) {
        Log.e(TAG, "onLoginFail:" + message);
        loginInProgress = false;
        mLoginProgressBar.setVisibility(View.GONE);
        ((MicroCodingActivity)getActivity()).showToast("mc_toast_google_login_failed");
        ((MicroCodingActivity) getActivity()).showPreLoginFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the sign-in activity resumes this fragment and calls this again;
        // loginInProgress turns that second call into a logged warning.
        startGoogleLogin();
    }
}
