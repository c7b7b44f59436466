package com.braririo.android.microcoding.microcoding.newprogram;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.braririo.android.microcoding.ActivityLauncher;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.analytics.AnalyticsTracker;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BaseMicroCodingFragment2;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BaseNewProgramPresenter;
import com.braririo.android.microcoding.microcoding.model.ModeInfo;
import com.braririo.android.microcoding.microcoding.myprogram.ProgramActionListener;

import java.util.Calendar;

/**
 *
 * Get program name
 * Set program icon
 * Start the new program
 */
public class MicroCodingNewProgramFragment extends BaseMicroCodingFragment2 {
    static final String TAG = MicroCodingNewProgramFragment.class.getName();

    @BindView(R.id.mc_new_program_name)
    EditText mEtNewProgramName;
    @BindView(R.id.mc_new_program_rename)
    ImageView mIvNewProgramRename;
    @BindView(R.id.rv_mc_new_program)
    RecyclerView mRvNewProgram;
    @BindView(R.id.mc_new_program_new)
    Button mBtnNewProgramNew;

    private MicroCodingNewProgramAdapter adapter;
    /**
     * Cleared when a Start tap is accepted and set again in openProgramEditor or showEmptyNameToast, so the back
     * button does nothing while the name is being resolved and the program saved.
     */
    boolean canNavigateBack = true;

    public static MicroCodingNewProgramFragment newInstance() {
        Log.d(TAG, "MicroCodingNewProgramFragment");
        return new MicroCodingNewProgramFragment();
    }

    @Override
    protected int getLayoutId() {
        Log.d(TAG, "getLayoutResource");
        return R.layout.fragment_micro_coding_new_program;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateViewInit");
        ButterKnife.bind(this, view);

        setTitle(getString(R.string.micro_coding_actionbar_new_program_title));
        getToolbarInner().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.blockly_actionbar_bg));
        getBackButton().setBackgroundResource(R.drawable.btn_action_back);
        getMoreButton().setVisibility(View.GONE);
        getBottomBar().setVisibility(View.GONE);

        setupListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
        addAdapterItems();
        // Runs on every onStart after the adapter is filled, so returning to this screen replaces
        // the typed name with a new random one.
        fillRandomName();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Logged once each time the fragment is destroyed, not when the button is tapped.
        AnalyticsTracker.logEventWithoutParams("mc_home_btn_new_program");
        super.onDestroy();
    }

    private void setupListeners() {

        mIvNewProgramRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillRandomName();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRvNewProgram.setLayoutManager(layoutManager);
        adapter = new MicroCodingNewProgramAdapter();
        mRvNewProgram.setAdapter(adapter);
        (presenter).setIconIndex(0);

        // Debounced so that a quick double tap cannot submit the same name twice and create two
        // programs.
        mBtnNewProgramNew.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AnalyticsTracker.logEvent("mc_new_program_start_btn");
                // Cleared before submitting; openProgramEditor and showEmptyNameToast set it back
                // to true.
                canNavigateBack = false;
                Log.d(TAG, "onClick playBtnStartNewProgram");
                blocklyUtils.prepareNewProgram();
                ((BaseNewProgramPresenter) presenter).onNameSubmitted(String.valueOf(mEtNewProgramName.getText()));
            }
        });

        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is ignored while a submission is in progress.
                if (canNavigateBack)
                    getActivity().onBackPressed();
            }
        });
    }

    private void fillRandomName() {
        // The presenter combines one entry from each array, so both arrays must be non-empty.
        mEtNewProgramName.setText(presenter.randomName(getStringArrayRes(R.array.mc_new_program_name_fruit), getStringArrayRes(R.array.mc_new_program_name_animal)));
    }

    private String[] getStringArrayRes(int textResArray) {
        return getResources().getStringArray(textResArray);
    }

    public void addAdapterItems() {
        Log.d(TAG, "add Adapter Item :");
        adapter.setIconResIds(getResourceIds(R.array.img_mc_program_choice_new));
        // The presenter must implement ProgramActionListener, or this cast throws
        // ClassCastException.
        adapter.setListener((ProgramActionListener) presenter);
    }

    /**
     * Convenience method for loading a list of resource IDs from a typed array
     * resource. Entries that are no resource reference yield 0.
     *
     * @return A list of resource ids in the order of the array, or null for 0.
     */
    public int[] getResourceIds(int resArray) {
        return loadResourceIds(resArray);
    }

    /**
     * Helper method to load a list of resource IDs.
     *
     * @param resArray The id of a typed array whose entries reference resources.
     * @return A list of resource IDs in the order in which they appear in the array.
     */
    private int[] loadResourceIds(int resArray) {
        // A resource id of 0 gives null instead of an exception.
        if (resArray == 0) {
            // This is allowed.
            return null;
        }
        TypedArray typedArray = getResources()
                .obtainTypedArray(resArray);
        int[] result = new int[typedArray.length()];

        for (int i = 0; i < typedArray.length(); ++i) {
            // Entries that are not resource references become 0.
            result[i] = typedArray.getResourceId(i, /* default value= */0);
        }
        // The TypedArray is recycled after reading and must not be used afterwards.
        typedArray.recycle();
        return result;
    }

    @Override
    public void showEmptyNameToast() {
        Toast.makeText(getActivity(), getString(R.string.micro_coding_toast_new_program_empty), Toast.LENGTH_SHORT).show();
        canNavigateBack = true;
    }

    @Override
    public void openProgramEditor(String name) {
        ModeInfo modeInfo = new ModeInfo();
        modeInfo.setTitle(name)
                .setIconResourceId(presenter.getIconIndex());

        ActivityLauncher activityLauncher = getBaseActivity().createLauncher(MicroCodingNewProgramActivity.class);
        activityLauncher.putExtra("mc_mode_info", modeInfo);
        activityLauncher.setAnimated(true).start();
        // Back navigation is allowed again only once the editor activity has been started.
        canNavigateBack = true;
    }

    /**
     * Click listener that ignores clicks following the last accepted one within one second.
     */
    public abstract class DebouncedClickListener implements View.OnClickListener {
        private final long DEFAULT_INTERVAL_MS = 1000;
        private long lastClickTime = 0;

        @Override
        public void onClick(View v) {
            // Wall-clock time, so a clock moved backwards can block clicks until it passes the
            // stored time again.
            long clickTime = Calendar.getInstance().getTimeInMillis();
            // Strictly greater: a click exactly 1000 ms after the last accepted one is ignored.
            // The starting value of 0 lets the first click through, and ignored clicks do not move
            // the window.
            if (clickTime - lastClickTime > DEFAULT_INTERVAL_MS) {
                lastClickTime = clickTime;
                onDebouncedClick(v);
            }
        }

        public abstract void onDebouncedClick(View v);
    }
}
