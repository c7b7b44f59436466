/*
 * Connects MicroCodingLoginFragment's annotated fields to views looked up by id in the inflated
 * layout, and clears them again in unbind.
 */
package com.braririo.android.microcoding.microcoding.loggin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;
import com.braririo.lib.nuwaoauthjavaclient.view.NuwaOAuthWebView;

public class MicroCodingLoginFragment_ViewBinding<T extends MicroCodingLoginFragment> implements Unbinder {
  protected T target;

  public MicroCodingLoginFragment_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup fails when the layout lacks the id or the view is not of the given type.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.login_webview, "field 'mWebView'", NuwaOAuthWebView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.login_progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.mRetryLayout = Utils.findRequiredViewAsType(source, R.id.retry_layout, "field 'mRetryLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mWebView = null;
    target.mProgressBar = null;
    target.mRetryLayout = null;

    this.target = null;
  }
}
