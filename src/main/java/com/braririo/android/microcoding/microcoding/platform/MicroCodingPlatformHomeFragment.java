/*
 * Shows the sharing platform's home screen: a sideways row of topics above a two-column grid of
 * programs, both filled by the presenter held in the base class. initView binds the views, styles
 * the toolbar, wires pull-to-refresh and the two adapters, then creates the progress dialog. Each
 * onResume first asks the presenter to check login and push placeholder rows, then to load topics
 * and programs. The presenter answers through showTopics, showPrograms, hideRefreshing,
 * hideActionButton and the download dialog methods, while pull-to-refresh repeats only the two
 * loads.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BlockLevelViewBase;
import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;
import com.braririo.lib.microcodingserviceclient.model.Subject;

import java.util.List;

public class MicroCodingPlatformHomeFragment extends BlockLevelViewBase implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = MicroCodingPlatformHomeFragment.class.getSimpleName();

    /**
     * Filled by ButterKnife.bind in initView and null before it.
     */
    @BindView(R.id.srl_topic) SwipeRefreshLayout mSrlTopic;
    @BindView(R.id.rv_mc_share_platform_topic) RecyclerView mRvTopic;
    @BindView(R.id.rv_mc_share_platform_program) RecyclerView mRvProgram;
    /**
     * Created in setupLists, and showTopics and showPrograms write into them, so presenter
     * callbacks need initView to have run first.
     */
    private MicroCodingPlatformTopicAdapter topicAdapter;
    private MicroCodingPlatformProgramAdapter programAdapter;
    private ProgressDialog progressDialog;

    public static MicroCodingPlatformHomeFragment newInstance() {
        Log.d(TAG, "newInstance: ");
        return new MicroCodingPlatformHomeFragment();
    }

    @Override
    protected int getLayoutId() {
        Log.d(TAG, "getLayoutResource: ");
        return R.layout.fragment_micro_coding_share_platform;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewInit: ");
        // Binding must come before setupRefresh and setupLists, which use the bound views.
        ButterKnife.bind(this, view);
        setTitle(getString(R.string.platform_title));
        getToolbar().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getUserButton().setBackgroundResource(R.drawable.btn_action_user);
        getUserButton().setVisibility(View.VISIBLE);
        getExtraButton().setVisibility(View.GONE);
        setupRefresh();
        setupLists();

        // The dialog is created once per view and reused by showDownloading and hideDownloadProgress,
        // so neither may run before initView.
        progressDialog = new ProgressDialog(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This sequence runs on every resume, not only the first: placeholder lists are pushed
        // before the real loads are started.
        presenter.checkLogin();
        presenter.showPlaceholderTopics();
        presenter.showPlaceholderPrograms();
        presenter.loadTopics();
        presenter.loadPrograms();
    }

    private void setupRefresh() {
        mSrlTopic.setOnRefreshListener(this);
        mSrlTopic.setProgressBackgroundColorSchemeResource(R.color.colorMCPrimary);
        mSrlTopic.setColorSchemeResources(R.color.white);
    }

    private void setupLists() {
        LinearLayoutManager topicLayoutManager = new LinearLayoutManager(getContext());
        // Topics scroll sideways in a single row, while the programs below use a grid of two
        // columns.
        topicLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topicAdapter = new MicroCodingPlatformTopicAdapter();
        mRvTopic.setLayoutManager(topicLayoutManager);
        mRvTopic.setAdapter(topicAdapter);

        GridLayoutManager programLayoutManager = new GridLayoutManager(getContext(), 2);
        programAdapter = new MicroCodingPlatformProgramAdapter();
        // The presenter must also implement ProgramActionHandler or this cast throws during view
        // setup; download taps in the grid are forwarded to it.
        programAdapter.setActionListener((ProgramActionHandler) presenter);
        mRvProgram.setLayoutManager(programLayoutManager);
        mRvProgram.setAdapter(programAdapter);

        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The user button opens the user screen through the host activity, which must be a
        // MicroCodingActivity for the cast inside to succeed.
        getUserButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MicroCodingActivity) getActivity()).showPlatformUserFragment();
            }
        });
    }

    @Override
    public void showTopics(List<Subject> subjects, boolean loading) {
        topicAdapter.setItems(subjects);
        topicAdapter.setLoading(loading);
    }

    @Override
    public void showPrograms(List<ProjectSummary> programs, boolean loading) {
        programAdapter.setItems(programs);
        programAdapter.setLoading(loading);
    }

    @Override
    public void onRefresh() {
        // The spinner stays until the presenter calls hideRefreshing; unlike onResume, a pull
        // reloads without pushing placeholders first.
        mSrlTopic.setRefreshing(true);
        presenter.loadTopics();
        presenter.loadPrograms();
    }

    @Override
    public void hideRefreshing() {
        mSrlTopic.setRefreshing(false);
    }

    @Override
    public void hideActionButton() {
        getUserButton().setVisibility(View.GONE);
    }

    @Override
    public void showDownloading() {
        // Touches outside the dialog do not close it; only hideDownloadProgress does.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.platform_downloading));
        progressDialog.show();
    }

    @Override
    public void hideDownloadProgress() {
        // Dismisses the single dialog created in initView and shown by showDownloading.
        progressDialog.dismiss();
    }

}
