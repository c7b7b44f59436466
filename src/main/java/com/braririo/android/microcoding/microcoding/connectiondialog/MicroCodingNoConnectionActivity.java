/*
 * Full-screen host activity that shows MicroCodingNoConnectionDialogFragment over a frame that
 * finishes the activity when tapped. The coding-player and quit hooks inherited from
 * HomeKeyAwareActivity are left empty here.
 */
package com.braririo.android.microcoding.microcoding.connectiondialog;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.HomeKeyAwareActivity;

public class MicroCodingNoConnectionActivity extends HomeKeyAwareActivity {

    @BindView(R.id.fl_no_connection)
    FrameLayout flNoConnection;

    MicroCodingNoConnectionDialogFragment dialogFragment;

    /**
     * Tapping the fl_no_connection frame finishes the activity.
     */
    @OnClick(R.id.fl_no_connection)
    void performClick() {
        finish();
    }

    @Override
    protected void startCodingPlayer() {

    }

    @Override
    protected void sendQuitCommand() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro_coding_no_connection);
        ButterKnife.bind(this);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // After recreation the fragment manager restores a dialog fragment it was showing, so
        // looking it up by tag first keeps a second copy from being shown; a new one is created
        // only when none is found.
        dialogFragment = (MicroCodingNoConnectionDialogFragment) getSupportFragmentManager().findFragmentByTag("NoConnectionDialog");
        if (dialogFragment == null) {
            dialogFragment = new MicroCodingNoConnectionDialogFragment();
            dialogFragment.show(getSupportFragmentManager(),"NoConnectionDialog");
        }
    }
}
