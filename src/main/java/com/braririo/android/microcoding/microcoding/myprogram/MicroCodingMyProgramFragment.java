/*
 * Shows the user's saved programs in a vertical list and hands row actions to the presenter.
 * initView binds the views, styles the toolbar, hides the more button and the bottom bar, and
 * creates the adapter. onStart refills the adapter from the presenter and sets the listener.
 * onProgramsUpdated refills it without setting the listener again. The presenter must implement
 * both BaseProgramListPresenter and ProgramActionListener, and the host activity must be a
 * MicroCodingActivity for upload and login requests.
 */
package com.braririo.android.microcoding.microcoding.myprogram;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.ActivityLauncher;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.analytics.AnalyticsTracker;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BaseMicroCodingFragment;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BaseProgramListPresenter;
import com.braririo.android.microcoding.microcoding.model.ModeInfo;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramActivity;

public class MicroCodingMyProgramFragment extends BaseMicroCodingFragment {

    private static final String TAG = MicroCodingMyProgramFragment.class.getSimpleName();
    @BindView(R.id.mc_my_program_recycle)
    RecyclerView mMyProgramRecycle;

    private MicroCodingMyProgramAdapter adapter;

    public MicroCodingMyProgramFragment() {
        // Requires empty public constructor
    }

    public static MicroCodingMyProgramFragment newInstance() {
        Log.d(TAG,"newInstance");
        return new MicroCodingMyProgramFragment();
    }

    @Override
    protected int getLayoutId() {
        Log.d(TAG,"getLayoutResource");
        return R.layout.fragment_micro_coding_my_program;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateViewInit");
        ButterKnife.bind(this, view);

        setTitle(getString(R.string.micro_coding_actionbar_my_program_title));
        getToolbarInner().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getMoreButton().setVisibility(View.GONE);
        getBottomBar().setVisibility(View.GONE);

        initRecyclerView();

        // Back goes through the activity's onBackPressed, so the activity decides what leaving
        // this screen does.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the list is rebuilt from the presenter each time the fragment
        // becomes visible again.
        setupAdapterItems();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        // This event is logged when the fragment is destroyed, not when it is opened.
        AnalyticsTracker.logEventWithoutParams("mc_home_btn_my_program");
        super.onDestroy();
    }

    private void initRecyclerView() {
        Log.d(TAG,"initRecyclerView");
        mMyProgramRecycle.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter exists only after initView. setupAdapterItems and onProgramsUpdated would
        // throw before that.
        adapter = new MicroCodingMyProgramAdapter();
        mMyProgramRecycle.setAdapter(adapter);
    }

    public void setupAdapterItems() {
        Log.d(TAG, "add Adapter Item :");
        // Clears before adding because addPrograms appends; without the clear, each program would
        // appear twice after a restart.
        adapter.clear();
        adapter.addPrograms(((BaseProgramListPresenter) presenter).getPrograms());
        // The cast throws unless the presenter implements ProgramActionListener.
        adapter.setListener((ProgramActionListener) presenter);
    }

    @Override
    public void onProgramsUpdated() {
        Log.d(TAG, "update Adapter Item :");
        adapter.clear();
        adapter.addPrograms(((BaseProgramListPresenter) presenter).getPrograms());
    }

    @Override
    public void uploadProgram(String messeage) {
        ((MicroCodingActivity) getActivity()).showUploadTopicFragment(messeage);
    }

    @Override
    public void requireLogin() {
        ((MicroCodingActivity) getActivity()).showPreLoginFragment();
    }

    @Override
    public void openProgram(String programName, int iconIndex) {
        AnalyticsTracker.logEvent("mc_my_program_list_click");
        // The title and the workspace file both take the program name, and the icon index is
        // passed to setIconResourceId as given. The activity receives the result under the extra
        // key mc_mode_info.
        ModeInfo modeInfo = new ModeInfo();
        modeInfo.setTitle(programName)
                .setInitWorkspaceFile(programName)
                .setIconResourceId(iconIndex);
        ActivityLauncher launcher = getBaseActivity().createLauncher(MicroCodingNewProgramActivity.class);
        launcher.putExtra("mc_mode_info", modeInfo);
        launcher.setAnimated(true).start();
    }
}
