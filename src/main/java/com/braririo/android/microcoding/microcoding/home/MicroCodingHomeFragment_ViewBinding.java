/*
 * Connects the home fragment's three button fields to their views and attaches debounced click
 * listeners to the share-platform and user icons, which call the fragment's annotated methods. The
 * two icon views are kept so unbind can remove their listeners. unbind then clears the fields and
 * the target, and a second call throws IllegalStateException.
 */
package com.braririo.android.microcoding.microcoding.home;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braririo.android.microcoding.R;

public class MicroCodingHomeFragment_ViewBinding<T extends MicroCodingHomeFragment> implements Unbinder {
    protected T target;

    /**
     * Kept only so unbind can detach the listeners set in the constructor.
     */
    private View sharePlatformView;
    private View userView;

    /**
     * target is final because the anonymous listeners below capture it.
     */
    public MicroCodingHomeFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.mHomeLevel = Utils.findRequiredViewAsType(source, R.id.mc_home_level, "field 'mHomeLevel'", ImageButton.class);
        target.mNewProgram = Utils.findRequiredViewAsType(source, R.id.mc_home_new_program, "field 'mNewProgram'", ImageButton.class);
        target.mMyProgram = Utils.findRequiredViewAsType(source, R.id.mc_home_my_program, "field 'mMyProgram'", ImageButton.class);
        View view;
        // findRequiredView throws if the id is absent from source, naming the handler method in
        // the message.
        view = Utils.findRequiredView(source, R.id.iv_mc_home_share_platform, "method 'onClickSharePlatform'");
        sharePlatformView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickSharePlatform();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_mc_home_user, "method 'clickUser'");
        userView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickUser();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mHomeLevel = null;
        target.mNewProgram = null;
        target.mMyProgram = null;

        // Removing the listeners drops their captured reference to the fragment before the target
        // itself is released.
        sharePlatformView.setOnClickListener(null);
        sharePlatformView = null;
        userView.setOnClickListener(null);
        userView = null;

        this.target = null;
    }
}
