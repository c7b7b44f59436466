/*
 * Screen that lists upload topics horizontally and moves on to the privacy step when one is
 * picked. initView binds the views, styles the toolbar, hides the more button and bottom bar, and
 * builds the list. onStart asks the presenter for topics, and showTopics pushes the result into
 * the adapter. Topic clicks go from the adapter straight to the presenter, which calls openPage to
 * show the privacy fragment in the host activity.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.analytics.AnalyticsTracker;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.lib.microcodingserviceclient.model.Subject;

import java.util.List;

public class MicroCodingUploadTopicFragment extends MicroCodingContract.BaseTopicFragment {

    private static final String TAG = MicroCodingUploadTopicFragment.class.getSimpleName();

    @BindView(R.id.rv_topic)
    RecyclerView mRvTopic;

    private MicroCodingUploadTopicAdapter adapter;

    public static MicroCodingUploadTopicFragment newInstance() {
        Log.d(TAG, "newInstance");
        return new MicroCodingUploadTopicFragment();
    }

    @Override
    protected int getLayoutId() {
        Log.d(TAG, "getLayoutResource");
        return R.layout.fragment_micro_coding_upload_topic;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewInit");
        ButterKnife.bind(this,view);
        setTitle(getString(R.string.upload_topic_title));
        getToolbarInner().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getMoreButton().setVisibility(View.GONE);
        getBottomBar().setVisibility(View.GONE);

        initRecyclerView();
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads the list from the service.
        presenter.loadTopics();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Logs an analytics event without parameters each time the fragment is destroyed.
        AnalyticsTracker.logEventWithoutParams("mc_home_btn_my_program");
        super.onDestroy();
    }

    private void initRecyclerView(){
        Log.d(TAG, "initRecyclerView");
        adapter = new MicroCodingUploadTopicAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvTopic.setLayoutManager(layoutManager);
        mRvTopic.setAdapter(adapter);
        // Casts the inherited presenter to the topic presenter, so this fragment works only with
        // that type; clicks then bypass the fragment.
        adapter.setOnTopicClickListener((MicroCodingUploadTopicPresenter)presenter);
    }

    @Override
    public void showTopics(List<Subject> topics) {
        Log.d(TAG, "add Adapter Item :");
        adapter.setData(topics);
    }

    /**
     * Needs the host activity to be a MicroCodingActivity, or the cast throws.
     */
    @Override
    public void openPage(String subjectId, String userId){
        ((MicroCodingActivity)getActivity()).showUploadPrivacyFragment(subjectId,userId);
    }

}
