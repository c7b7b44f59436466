/*
 * Shows the OAuth login page in a web view and follows its redirects. onStart starts loading the
 * page once. The web view client watches for the login_completed redirect. The first such redirect
 * reloads the auth page through the presenter. The next one makes the presenter save the token and
 * load the profile, and connectListener then moves the activity on. Page callbacks switch between
 * the web view, a progress bar and a retry layout.
 */
package com.braririo.android.microcoding.microcoding.loggin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.lib.nuwaoauthjavaclient.NuwaOAuthWebViewClient;
import com.braririo.lib.nuwaoauthjavaclient.view.NuwaOAuthWebView;

public class MicroCodingLoginFragment extends MicroCodingContract.ScanQrViewBase {
    @BindView(R.id.login_webview)
    NuwaOAuthWebView mWebView;
    @BindView(R.id.login_progressbar)
    ProgressBar mProgressBar;
    @BindView(R.id.retry_layout)
    LinearLayout mRetryLayout;

    public final static String TAG = MicroCodingLoginFragment.class.getSimpleName();
    /**
     * False until the first login_completed redirect, which only triggers a reload. After that,
     * the next redirect is treated as the one carrying the token. The switch-account URL resets it
     * to false.
     */
    private boolean authPageShown;
    /**
     * Keeps onStart from reloading the auth page each time the fragment becomes visible again.
     */
    private boolean loginStarted;

    public static MicroCodingLoginFragment newInstance() {
        MicroCodingLoginFragment fragment = new MicroCodingLoginFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_coding_login;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        getActionBar().hide();
        getToolbarInner().setVisibility(View.GONE);
        getBottomBar().setVisibility(View.GONE);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.loginPageStatusBarBackground));
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!loginStarted) {
            //first
            loginStarted = true;
            presenter.loadAuthPage(webViewClient, mWebView);
        }
    }

    private NuwaOAuthWebViewClient webViewClient = new NuwaOAuthWebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted");
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished");
            // The web view is shown only when a presenter exists and the network is up. Otherwise
            // it is hidden, and the retry layout keeps whatever visibility it had.
            if (presenter != null && presenter.isNetworkAvailable()) {
                mWebView.setVisibility(View.VISIBLE);
                mRetryLayout.setVisibility(View.INVISIBLE);

            } else {
                mWebView.setVisibility(View.INVISIBLE);
            }
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Log.d(TAG, "onReceivedError:" + error);
            // Any resource error hides the page and shows the retry layout.
            mWebView.setVisibility(View.INVISIBLE);
            mRetryLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "redirect url received, length:" + url.length());
            boolean overridingLoading = false;
            // Matching is by substring, so query parameters after the redirect URI do not affect
            // it. Returning true keeps the web view from trying to load the custom-scheme URL.
            if (url.contains("kiwigarden://com.braririo.android.kiwigarden/login_completed")) {
                if (!authPageShown) {
                    authPageShown = true;
                    Log.d(TAG, "Show auth page");
                    presenter.showAuthPage(webViewClient, mWebView);
                } else {
                    Log.d(TAG, "Save OAuth info");
                    presenter.saveOAuthInfo(url);
                    Log.d(TAG, "Load user profile");
                    presenter.loadUserProfile(connectListener);
                }
                overridingLoading = true;
            } else if (url.contains("https://account.xiaomi.com/oauth2/switch-account")) {
                Log.d(TAG, "Switch account");
                // After switching accounts, the next login_completed redirect reloads the auth
                // page again instead of saving a token.
                authPageShown = false;
            }

            // URLs this client does not recognize are passed on to the parent client's decision.
            if (!overridingLoading) {
                overridingLoading = super.shouldOverrideUrlLoading(view, url);
            }
            return overridingLoading;
        }
    };

    /**
     * Passed to loadUserProfile and invoked only after the profile has been stored; it casts the
     * host activity to MicroCodingActivity.
     */
    private MicroCodingContract.ScanQrPresenterBase.OnConnectedCallback connectListener = new MicroCodingContract.ScanQrPresenterBase.OnConnectedCallback() {
        @Override
        public void onConnected() {
            Log.v(TAG, "Forward to ConnectActivity");
            ((MicroCodingActivity) getActivity()).showLoginUserFragment();
        }
    };

    /**
     * Returns true only when the key is BACK and the web view has history to go back to, so the
     * caller can fall back to default back handling otherwise.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode && mWebView.canGoBack()) {
            mWebView.goBack();
            consumed = true;
        }
        return consumed;
    }
}
