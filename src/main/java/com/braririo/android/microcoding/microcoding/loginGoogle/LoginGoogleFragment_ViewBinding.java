/*
 * Finds the login progress bar in a view tree and assigns it to a LoginGoogleFragment's field,
 * then nulls that field again on unbind.
 */
package com.braririo.android.microcoding.microcoding.loginGoogle;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class LoginGoogleFragment_ViewBinding<T extends LoginGoogleFragment> implements Unbinder {
    protected T target;

    public LoginGoogleFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mLoginProgressBar = Utils.findRequiredViewAsType(source, R.id.login_progressbar, "field 'mLoginProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mLoginProgressBar = null;

        this.target = null;
    }
}
