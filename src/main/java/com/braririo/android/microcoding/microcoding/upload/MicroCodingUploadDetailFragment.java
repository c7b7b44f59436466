/*
 * Shows the upload form for a program and forwards the user's choices to the presenter. initView
 * styles the toolbar, hides the more button and the bottom bar, and starts with "public" selected,
 * telling the presenter so. onStart asks the presenter to load the program, which comes back
 * through showProgram. The public and private buttons form a two-way toggle whose state is
 * mirrored to the presenter, and the agree button starts the upload. The upload-state callbacks
 * restyle the agree button, and the success dialog pops back to the my-programs entry in the back
 * stack.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.model.MCProgram;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.android.microcoding.microcoding.myprogram.MicroCodingMyProgramFragment;

public class MicroCodingUploadDetailFragment extends MicroCodingContract.ProgramViewBase {
    public final static String TAG = MicroCodingUploadDetailFragment.class.getSimpleName();

    @BindView(R.id.iv_picture) ImageView mIvScreenshot;
    @BindView(R.id.iv_icon) ImageView mIvIcon;
    @BindView(R.id.tv_program_name_content) TextView mTvName;
    @BindView(R.id.tv_nickname_content) TextView mTvNickname;
    @BindView(R.id.btn_public) Button mBtnPublic;
    @BindView(R.id.btn_private) Button mBtnPrivate;
    @BindView(R.id.btn_agree) Button mBtnAgree;

    public static MicroCodingUploadDetailFragment newInstance() {
        Log.d(TAG, "newInstance");
        return new MicroCodingUploadDetailFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_micro_coding_upload_program;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        setTitle(getString(R.string.upload_program_title));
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

        // Public is the default, so the presenter holds "public" even if neither button is ever
        // clicked.
        mBtnPublic.setSelected(true);
        mBtnPrivate.setSelected(false);
        presenter.setUploadType("public");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the fields are filled again each time the fragment becomes
        // visible.
        presenter.loadProgram();
    }

    @OnClick({R.id.btn_public, R.id.btn_private})
    void clickUploadType(View view) {
        // Both buttons share this handler and are told apart by view id. Selecting one clears the
        // other, and the presenter receives the matching string.
        if (view.getId() == R.id.btn_public) {
            mBtnPublic.setSelected(true);
            mBtnPrivate.setSelected(false);
            presenter.setUploadType("public");
        } else if (view.getId() == R.id.btn_private) {
            mBtnPublic.setSelected(false);
            mBtnPrivate.setSelected(true);
            presenter.setUploadType("private");
        }
    }

    @OnClick(R.id.btn_agree)
    void clickUpload() {
        presenter.uploadProgram();
    }

    @Override
    public void showProgram(MCProgram program) {
        // The screenshot comes from the presenter, not from the program object.
        mIvScreenshot.setImageDrawable(presenter.getScreenshot());
        mTvName.setText(program.getName());
        // Reads the nickname from the stored user setting, so a user entry must exist under
        // SettingKey.user.
        mTvNickname.setText(presenter.getSettings().get(SettingKey.user).getNickName());
        // Rebuilds the toggle from the private button. If private is selected, public becomes
        // false and private stays true. If it is not, public becomes true and private false.
        // Either way the pair ends up opposite.
        mBtnPublic.setSelected(!mBtnPrivate.isSelected());
        mBtnPrivate.setSelected(!mBtnPublic.isSelected());
    }

    public void navigateToMyPrograms() {
        // Flags 0 pops the entries above the one named after MicroCodingMyProgramFragment's simple
        // name and leaves that entry on top.
        getFragmentManager().popBackStack(MicroCodingMyProgramFragment.class.getSimpleName(),0);
    }

    @Override
    public void showUploading(){
        // Disabled while uploading, so extra taps cannot start a second upload.
        mBtnAgree.setVisibility(View.VISIBLE);
        mBtnAgree.setBackgroundResource(R.drawable.btn_corner_33_green);
        mBtnAgree.setText(getString(R.string.upload_program_uploading));
        mBtnAgree.setEnabled(false);
    }

    @Override
    public void showUploadHint() {
        // The button is hidden but also reset to its idle look and enabled, so showing it again
        // needs only a visibility change.
        mBtnAgree.setVisibility(View.GONE);
        mBtnAgree.setBackgroundResource(R.drawable.btn_corner_33);
        mBtnAgree.setText(getString(R.string.upload_program_upload));
        mBtnAgree.setEnabled(true);
        // Final so that both click listeners can dismiss this same dialog instance.
        final  UploadSuccessDialogFragment uploadSuccessDialog = new UploadSuccessDialogFragment();
        uploadSuccessDialog.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMyPrograms();
                uploadSuccessDialog.dismiss();
            }
        });
        // Returns to my programs first and then asks the activity for the platform home screen.
        // The cast requires the host to be a MicroCodingActivity.
        uploadSuccessDialog.setPlatformClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToMyPrograms();
                ((MicroCodingActivity)getActivity()).showPlatformHomeFragment();
                uploadSuccessDialog.dismiss();
            }
        });
        uploadSuccessDialog.show(getFragmentManager(),"upload_hint");
    }

    @Override
    public void resetUploadButton(){
        // Leaves the button in the same idle style and text that showUploadHint sets, but visible
        // and clickable.
        mBtnAgree.setVisibility(View.VISIBLE);
        mBtnAgree.setBackgroundResource(R.drawable.btn_corner_33);
        mBtnAgree.setText(getString(R.string.upload_program_upload));
        mBtnAgree.setEnabled(true);
    }
}
