/*
 * Dialog with later, close and confirm buttons whose actions depend on the host activity. Inside
 * MicroCodingActivity, later and close just dismiss, and confirm opens that activity's robot
 * connection dialog. In any other host, later and close finish the activity, and confirm moves on
 * to MicroCodingConnectionActivity. Views are bound with ButterKnife in onCreateView and released
 * in onDestroyView.
 */
package com.braririo.android.microcoding.microcoding.connectiondialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;

public class MicroCodingNoConnectionDialogFragment extends DialogFragment {
    public static final String TAG = MicroCodingNoConnectionDialogFragment.class.getSimpleName();
    private View rootView;
    /**
     * Set by ButterKnife.bind in onCreateView and used once in onDestroyView to release the bound
     * views.
     */
    Unbinder unbinder;

    @BindView(R.id.tv_mc_more_connect_robot_later)
    TextView mTvMcMoreConnectRobotLater;
    @BindView(R.id.tv_mc_more_connection_confirm)
    TextView mTvMcMoreConnectionConfirm;
    @BindView(R.id.btn_close)
    Button mBtnClose;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them, for example
     * after a configuration change.
     */
    public MicroCodingNoConnectionDialogFragment() {
    }

    /**
     * Bound to both the later and close buttons. The host's local class name is compared, so only
     * inside MicroCodingActivity does the activity keep running with the dialog dismissed.
     */
    @OnClick(R.id.tv_mc_more_connect_robot_later)
    void performOut(View view) {
        if(this.getActivity().getLocalClassName().compareTo("microcoding.MicroCodingActivity") == 0 ) {
            dismiss();
        }
        else {
            getActivity().finish();
        }
    }

    @OnClick(R.id.tv_mc_more_connection_confirm)
    void performConfirm(View view) {
        Log.d(TAG,"yes onClick");
        // Any host other than MicroCodingActivity is cast to MicroCodingNoConnectionActivity, so
        // this fragment must be shown only from one of those two; there confirm goes on through
        // startAndFinish.
        if(this.getActivity().getLocalClassName().compareTo("microcoding.MicroCodingActivity") == 0 ) {
            ((MicroCodingActivity)this.getActivity()).showRobotConnectionDialog();
        }
        else {
            ((MicroCodingNoConnectionActivity)getActivity()).startAndFinish(MicroCodingConnectionActivity.class,true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated with a null parent, so onResume sets the window size from dimension resources
        // instead of the layout's own.
        rootView = inflater.inflate(R.layout.dialog_fragment_micro_coding_no_connect, null);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        getDialog().setCanceledOnTouchOutside(false);

        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = getResources().getDimensionPixelSize(R.dimen.mc_menu_outer_width);
        int height = getResources().getDimensionPixelSize(R.dimen.mc_menu_outer_height);
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Removes any earlier add of this fragment before showing it, and prints rather than throws
     * any failure, leaving the dialog unshown.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            fragmentManager.beginTransaction().remove(this).commit();
            super.show(fragmentManager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super.onDestroyView clears the bound view fields; the binding throws if
        // unbind runs a second time.
        unbinder.unbind();
    }
}
