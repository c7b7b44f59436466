/*
 * Shows the coding home screen with three image buttons that lead to the level, new-program and
 * my-program screens, plus toolbar close and connect buttons and share and user icons. All
 * navigation casts the host activity to MicroCodingActivity, so the fragment only works when
 * hosted there. Each main button logs an analytics event, calls the matching blocklyUtils play
 * method, then asks the activity to switch screens. The user icon goes through the presenter,
 * which calls back onContactSelected or onConnectionChanged depending on the stored login state.
 */
package com.braririo.android.microcoding.microcoding.home;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.analytics.AnalyticsTracker;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;

public class MicroCodingHomeFragment extends MicroCodingContract.MicroCodingContactFragment {

    private static final String TAG = MicroCodingHomeFragment.class.getSimpleName();

    @BindView(R.id.mc_home_level)
    ImageButton mHomeLevel;

    @BindView(R.id.mc_home_new_program)
    ImageButton mNewProgram;

    @BindView(R.id.mc_home_my_program)
    ImageButton mMyProgram;

    public static MicroCodingHomeFragment newInstance() {
        Log.d(TAG, "newInstance");
        return new MicroCodingHomeFragment();
    }

    @Override
    protected int getLayoutId() {
        Log.d(TAG, "getLayoutResource");
        return R.layout.fragment_micro_coding;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewInit");
        // Binds both the three fields and the two @OnClick handlers, and must run before
        // setupClickListeners reads the fields.
        ButterKnife.bind(this, view);
        setTitle(getString(R.string.micro_coding_actionbar_home_title));
        // Restyles the shared toolbar for this screen: the back button gets a close icon, and the
        // more button is made visible so setupClickListeners can turn it into the connect button.
        getToolbarInner().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_close);
        getMoreButton().setVisibility(View.VISIBLE);
        getBottomBar().setVisibility(View.GONE);
        setupClickListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    private void setupClickListeners() {

        // Each of the three button handlers follows the same order: log, record the analytics
        // event, call the blocklyUtils play method, then navigate through the activity.
        mHomeLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mHomeLevel");
                AnalyticsTracker.logEvent("mc_home_btn_level");
                Log.d(TAG, "onClick playBtnLevel");
                blocklyUtils.playBtnLevel();
                playLevel();
            }
        });

        mNewProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mNewProgram");
                AnalyticsTracker.logEvent("mc_home_btn_new_program");
                Log.d(TAG, "onClick playBtnNewProgram");
                blocklyUtils.playBtnNewProgram();
                playNewProgram();
            }
        });

        mMyProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "mMyProgram");
                AnalyticsTracker.logEvent("mc_home_btn_my_program");
                Log.d(TAG, "onClick playBtnMyProgram");
                blocklyUtils.playBtnMyProgram();
                playMyProgram();
            }
        });

        // The close icon set in initView still acts as back and passes the press to the activity.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Makes the more button a connect button that opens the activity's robot connection
        // dialog.
        getMoreButton().setBackgroundResource(R.drawable.btn_action_connect);
        getMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MicroCodingActivity) getActivity()).showRobotConnectionDialog();
            }
        });
    }

    /**
     * Each of these three helpers assumes the host is MicroCodingActivity; any other host fails
     * with a ClassCastException.
     */
    private void playLevel() {
        ((MicroCodingActivity) getActivity()).showLevelFragment();
    }

    private void playNewProgram() {
        ((MicroCodingActivity) getActivity()).showNewProgramChoiceFragment();
    }

    private void playMyProgram() {
        ((MicroCodingActivity) getActivity()).showMyProgramFragment();
    }

    /**
     * Wired by the binding class through a debouncing listener, so a burst of quick taps on the
     * icon does not trigger it repeatedly.
     */
    @OnClick(R.id.iv_mc_home_share_platform)
    void onClickSharePlatform() {
        ((MicroCodingActivity) getActivity()).showPlatformHomeFragment();
    }

    @OnClick(R.id.iv_mc_home_user)
    void clickUser() {
        // The presenter picks the next screen from stored settings and calls back one of the two
        // methods below.
        presenter.handleSettingsChange();
    }

    /**
     * Called from the presenter's handleSettingsChange when the logged-in flag is not set; opens
     * the pre-login screen.
     */
    @Override
    public void onConnectionChanged() {
        ((MicroCodingActivity) getActivity()).showPreLoginFragment();
    }

    /**
     * Called with the stored user when already logged in. The contact itself is not used; the
     * activity just opens the user screen.
     */
    @Override
    public void onContactSelected(Contact contact) {
        ((MicroCodingActivity) getActivity()).showUserFragment();
    }
}
