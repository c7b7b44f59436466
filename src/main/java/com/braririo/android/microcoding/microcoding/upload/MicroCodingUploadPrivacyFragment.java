/*
 * Shows the upload privacy notice with a remind toggle and an agree button. initView styles the
 * toolbar, hides the more button and the bottom bar, and starts the remind toggle off, telling the
 * presenter. Clicking remind flips its selected state and mirrors it to the presenter. Clicking
 * agree calls presenter.agree, and startUpload hands the given tag and url to the host activity to
 * open the upload detail screen.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;

public class MicroCodingUploadPrivacyFragment extends MicroCodingContract.BasePrivacyFragment {
    public final static String TAG = MicroCodingUploadPrivacyFragment.class.getSimpleName();

    @BindView(R.id.btn_remind) Button mBtnRemind;
    @BindView(R.id.btn_agree) Button mBtnAgree;

    public static MicroCodingUploadPrivacyFragment newInstance() {
        Log.d(TAG, "newInstance");
        return new MicroCodingUploadPrivacyFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_coding_upload_privacy;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        setTitle(getString(R.string.upload_privacy_title));
        getToolbarInner().setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getMoreButton().setVisibility(View.GONE);
        getBottomBar().setVisibility(View.GONE);
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        // Starts unselected, so the presenter's remind flag matches the button from the first
        // frame.
        mBtnRemind.setSelected(false);
        presenter.setRemind(false);
    }

    @OnClick(R.id.btn_remind)
    void clickRemindButton() {
        Log.d(TAG, "clickRemindButton: mBtnRemind.isSelected():" + mBtnRemind.isSelected());
        // The button's own selected state decides the flip. A selected button becomes false in
        // both the view and the presenter, and an unselected one becomes true.
        if (mBtnRemind.isSelected()) {
            mBtnRemind.setSelected(false);
            presenter.setRemind(false);
        } else {
            mBtnRemind.setSelected(true);
            presenter.setRemind(true);
        }
    }

    @OnClick(R.id.btn_agree)
    void clickAgreeButton() {
        // Only notifies the presenter; navigation happens later, when startUpload is called.
        presenter.agree();
    }

    /**
     * The cast requires the host activity to be a MicroCodingActivity.
     */
    @Override
    public void startUpload(String tag, String url) {
        ((MicroCodingActivity)getActivity()).showUploadDetailFragment(tag, url);
    }
}
