/*
 * Screen where the user picks a starting choice for a new program from a horizontal list. initView
 * binds the views, sets up the toolbar and creates the adapter; onStart then refills the adapter
 * from the presenter each time the fragment starts, so the list shows the presenter's current
 * choice names and icons. Taps go to the presenter, used as a ProgramActionListener.
 * openProgramWithMode packs the chosen title, the workspace file and the presenter's icon index
 * into a ModeInfo and launches MicroCodingNewProgramActivity with it.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.os.Bundle;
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
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.android.microcoding.microcoding.model.ModeInfo;
import com.braririo.android.microcoding.microcoding.myprogram.ProgramActionListener;

public class MicroCodingNewProgramChoiceFragment extends MicroCodingContract.BaseFragment {

    private static final String TAG = MicroCodingNewProgramChoiceFragment.class.getSimpleName();
    private MicroCodingNewProgramChoiceAdapter adapter;

    @BindView(R.id.rv_mc_my_program_choice)
    RecyclerView mRvMyProgramChoice;

    /**
     * No arguments are set on the fragment; all of its data comes from the presenter.
     */
    public static MicroCodingNewProgramChoiceFragment newInstance() {
        Log.d(TAG, "MicroCodingNewProgramFragment");
        MicroCodingNewProgramChoiceFragment instance = new MicroCodingNewProgramChoiceFragment();

        return instance;
    }

    @Override
    protected int getLayoutId() {
        Log.d(TAG, "getLayoutResource");
        return R.layout.fragment_micro_coding_new_program_choice;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewInit");
        ButterKnife.bind(this, view);
        setTitle(getString(R.string.micro_coding_actionbar_new_program_title));
        getToolbarInner().setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getMoreButton().setVisibility(View.GONE);

        getBottomBar().setVisibility(View.GONE);

        setupRecyclerView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refilling on every start clears the old rows first, so returning to this screen does not
        // duplicate the choices.
        addAdapterItems();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The analytics event is logged when the fragment is destroyed, not when it opens.
        AnalyticsTracker.logEventWithoutParams("mc_home_btn_new_program");
        super.onDestroy();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvMyProgramChoice.setLayoutManager(layoutManager);
        adapter = new MicroCodingNewProgramChoiceAdapter();
        mRvMyProgramChoice.setAdapter(adapter);
        // The back button only forwards to the activity's own back handling.
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Order matters: clear first so names are not appended twice, then the names, then the icons,
     * then the listener. The presenter must implement both BaseMicroCodingPresenter and
     * ProgramActionListener, or these casts throw ClassCastException.
     */
    public void addAdapterItems() {
        Log.d(TAG, "add Adapter Item :");
        adapter.clear();
        adapter.addItems(((MicroCodingContract.BaseMicroCodingPresenter) presenter).getChoiceNames());
        adapter.setIconResIds(presenter.getChoiceIcons());
        adapter.setListener((ProgramActionListener) presenter);
    }

    @Override
    public void onProgramsUpdated() {
        ((MicroCodingActivity)getActivity()).showNewProgramFragment();
    }

    @Override
    public void openProgramWithMode(String title, String workspaceFile) {
        // The ModeInfo reaches the new activity under the extra key "mc_mode_info", with the fixed
        // folder name "mc_default_program_folder" and the icon index read from the presenter at
        // launch time.
        AnalyticsTracker.logEvent("mc_my_program_list_click");
        ModeInfo modeInfo = new ModeInfo();
        modeInfo.setTitle(title)
                .setInitWorkspaceFile(workspaceFile)
                .setProgramFileFolder("mc_default_program_folder")
                .setIconResourceId(presenter.getIconIndex());
        ActivityLauncher launcher = getBaseActivity().createLauncher(MicroCodingNewProgramActivity.class);
        launcher.putExtra("mc_mode_info", modeInfo);
        launcher.setAnimated(true).start();
    }

}
