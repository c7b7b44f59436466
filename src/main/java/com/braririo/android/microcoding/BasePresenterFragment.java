/*
 * Builds each screen's view from one shared frame: onCreateView inflates the frame, keeps
 * references to its toolbar parts and bottom bar, inflates the subclass's getLayoutId layout into
 * the content area, applies the hasToolbar, hasBottomBar and isFullscreen hooks, and only then
 * calls initView. The getters return null, and setTitle throws, until onCreateView has run.
 */
package com.braririo.android.microcoding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * View side of a screen: a toolbar (back, title, extra, user and more buttons), the screen's own
 * layout and a bottom bar. The presenter is set by BasePresenter.attachView.
 */
public abstract class BasePresenterFragment<P> extends Fragment {
    protected P presenter;

    private View toolbar;
    private View toolbarInner;
    private TextView titleView;
    private View backButton;
    private View moreButton;
    private View userButton;
    private View extraButton;
    private View bottomBar;

    /**
     * Inflated with attachToRoot true into the frame's content area, so its views can be found
     * from the root passed to initView.
     */
    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    /**
     * These three hooks are read once per onCreateView; changing their result later has no effect
     * until the view is created again.
     */
    protected boolean hasToolbar() {
        return true;
    }

    protected boolean hasBottomBar() {
        return true;
    }

    protected boolean isFullscreen() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_base_presenter, container, false);
        toolbar = root.findViewById(R.id.toolbar);
        toolbarInner = root.findViewById(R.id.toolbar_inner);
        titleView = root.findViewById(R.id.tv_toolbar_title);
        backButton = root.findViewById(R.id.btn_toolbar_back);
        moreButton = root.findViewById(R.id.btn_toolbar_more);
        userButton = root.findViewById(R.id.btn_toolbar_user);
        extraButton = root.findViewById(R.id.btn_toolbar_extra);
        bottomBar = root.findViewById(R.id.layout_bottom_bar);
        ViewGroup content = root.findViewById(R.id.layout_base_content);
        inflater.inflate(getLayoutId(), content, true);
        toolbar.setVisibility(hasToolbar() ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(hasBottomBar() ? View.VISIBLE : View.GONE);
        if (isFullscreen()) {
            // Assumes the content area sits in a RelativeLayout; removing its BELOW and ABOVE
            // rules stops it being placed between its sibling views, so it can take the full
            // height.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) content.getLayoutParams();
            params.removeRule(RelativeLayout.BELOW);
            params.removeRule(RelativeLayout.ABOVE);
        }
        // Runs last, so the subclass sees its own layout already inflated and every toolbar
        // reference already set.
        initView(root, savedInstanceState);
        return root;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public View getToolbar() {
        return toolbar;
    }

    public View getToolbarInner() {
        return toolbarInner;
    }

    public View getBackButton() {
        return backButton;
    }

    public View getMoreButton() {
        return moreButton;
    }

    public View getUserButton() {
        return userButton;
    }

    public View getExtraButton() {
        return extraButton;
    }

    public View getBottomBar() {
        return bottomBar;
    }

    /**
     * Casts the host, so the fragment must live in an AppCompatActivity; while detached,
     * getActivity is null and this call throws.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }
}
