/*
 * Registers click listeners on the fragment's two login layouts and its extra button and forwards
 * each click to the fragment's annotated method. It keeps the views so unbind can remove the
 * listeners and drop the references.
 */
package com.braririo.android.microcoding.microcoding.loggin;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingPreLoginFragment_ViewBinding<T extends MicroCodingPreLoginFragment> implements Unbinder {
    protected T target;

    private View loginXiaomiView;
    private View loginGoogleView;
    private View nothingView;

    public MicroCodingPreLoginFragment_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.layout_login_xiaomi, "method 'clickLoginButton'");
        loginXiaomiView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap starts one login flow, not two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Both login views forward to the same method, which tells them apart by the
                // clicked view's id.
                target.clickLoginButton(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_login_google, "method 'clickLoginButton'");
        loginGoogleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickLoginButton(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ib_nothing, "method 'clickNothingButton'");
        nothingView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickNothingButton();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Listeners are removed before the references are dropped, so the views no longer call
        // back into the fragment after unbinding.
        loginXiaomiView.setOnClickListener(null);
        loginXiaomiView = null;
        loginGoogleView.setOnClickListener(null);
        loginGoogleView = null;
        nothingView.setOnClickListener(null);
        nothingView = null;

        this.target = null;
    }
}
