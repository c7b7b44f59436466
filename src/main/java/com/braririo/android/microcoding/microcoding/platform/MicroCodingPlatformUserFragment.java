/*
 * Shows uploaded programs in a two-column grid with pull-to-refresh, driven by the presenter held
 * in the base class. initView binds the views, styles the toolbar with only the back button shown,
 * wires refresh and the grid, then creates the progress dialog used by showDownloading and
 * hideDownloading. Each onResume asks the presenter for placeholder rows and then the uploaded
 * programs. The presenter answers through showPrograms and hideRefreshing, and calls
 * showMoreOptions to offer a delete action.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BlockLevelPresenterBase;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.MicroCodingPresenterBase;
import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;

import java.util.List;

public class MicroCodingPlatformUserFragment extends BlockLevelPresenterBase implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = MicroCodingPlatformUserFragment.class.getSimpleName();

    /**
     * Bound in initView by ButterKnife.bind and null before it.
     */
    @BindView(R.id.srl_topic) SwipeRefreshLayout mSrlTopic;
    @BindView(R.id.iv_icon) ImageView mIvIcon;
    @BindView(R.id.tv_nickname) TextView mTvNickname;
    @BindView(R.id.rv_program) RecyclerView mRvProgram;
    /**
     * Created in setupList; showPrograms writes to it, so presenter callbacks need initView to
     * have run first.
     */
    private MicroCodingPlatformUserProgramAdapter programAdapter;
    private ProgressDialog progressDialog;

    public static MicroCodingPlatformUserFragment newInstance() {
        Log.d(TAG, "newInstance: ");
        return new MicroCodingPlatformUserFragment();
    }

    @Override
    protected int getLayoutId() {
        Log.d(TAG, "getLayoutResource: ");
        return R.layout.fragment_micro_coding_share_platform_my_project;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewInit: ");
        // Binding comes first because setupRefresh and setupList use the bound views.
        ButterKnife.bind(this, view);
        setTitle(getString(R.string.platform_user_title));
        getToolbar().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        // The user button stays hidden on this screen, so setupList gives a listener only to the
        // back button.
        getUserButton().setVisibility(View.GONE);
        getExtraButton().setVisibility(View.GONE);
        setupRefresh();
        setupList();

        // One dialog per view, reused by showDownloading and hideDownloading, so neither may run
        // before initView.
        progressDialog = new ProgressDialog(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume: placeholders are pushed first, then the real load starts.
        presenter.showLoadingPlaceholders();
        presenter.loadUploadedPrograms();
    }

    private void setupRefresh() {
        mSrlTopic.setOnRefreshListener(this);
        mSrlTopic.setProgressBackgroundColorSchemeResource(R.color.colorMCPrimary);
        mSrlTopic.setColorSchemeResources(R.color.white);
    }

    private void setupList() {
        GridLayoutManager programLayoutManager = new GridLayoutManager(getContext(), 2);
        programAdapter = new MicroCodingPlatformUserProgramAdapter();
        // The presenter must implement ProgramActionHandler or the cast throws during view setup;
        // the adapter reports row actions to it.
        programAdapter.setListener((ProgramActionHandler) presenter);
        mRvProgram.setLayoutManager(programLayoutManager);
        mRvProgram.setAdapter(programAdapter);

        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void showPrograms(List<ProjectSummary> microCodings, boolean emptyCompleted) {
        programAdapter.setPrograms(microCodings);
        programAdapter.setHidden(emptyCompleted);
    }

    @Override
    public void onRefresh() {
        // The spinner stays until the presenter calls hideRefreshing; a pull reloads without
        // pushing placeholders.
        mSrlTopic.setRefreshing(true);
        presenter.loadUploadedPrograms();
    }

    @Override
    public void hideRefreshing() {
        mSrlTopic.setRefreshing(false);
    }

    @Override
    public void showMoreOptions() {
        // A new dialog is built on every call, so the delete listener below always dismisses the
        // same instance it was attached to.
        final ProgramMoreMenuDialog moreMenuDialog = new ProgramMoreMenuDialog();
        // Delete goes to the presenter, which must be a MicroCodingPresenterBase or the cast throws.
        // The dialog is dismissed after the call returns.
        moreMenuDialog.setDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: delete");
                ((MicroCodingPresenterBase) presenter).delete();
                moreMenuDialog.dismiss();
            }
        });
        // Shown through the fragment manager under the tag user_more.
        moreMenuDialog.show(getFragmentManager(), "user_more");
    }

    @Override
    public void showDownloading() {
        // Touches outside the dialog cannot close it; only hideDownloading does.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.platform_downloading));
        progressDialog.show();
    }

    @Override
    public void hideDownloading() {
        progressDialog.dismiss();
    }

}
