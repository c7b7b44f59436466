/*
 * Shows a dialog with three round buttons (update, record, play), a status line and a grid list,
 * and switches them between idle, recording, playing and transferring looks on request. Callers
 * configure it through setters (type, name, adapter, click listeners, button flags, state
 * listener) before it starts. onCreateView only inflates the layout and finds the views; onStart
 * runs init, which applies colors, fills the grid, enters the idle look and attaches the stored
 * click listeners. The On* state methods redraw icons, progress bars and labels for the current
 * type, then fix which buttons are selected and enabled. The record bar is driven by a five second
 * countdown, while transfer progress comes from one stored value.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.fieldview.RecordStateListener;

public class RecordAudioView extends MCLayoutView {
    private static final String TAG = RecordAudioView.class.getName();
    protected TextView mTvStatusContent;
    protected TextView mTvListTitle;
    protected TextView mTvListContent;
    protected View mRvListView;
    protected RecyclerView mRvList;
    private ListAdapter mListAdapter;
    protected ImageView mIvUpdate;
    protected ImageView mIvRecord;
    protected ImageView mIvPlay;
    protected TextView mTvUpdate;
    protected TextView mTvRecord;
    protected TextView mTvPlay;
    protected ProgressBar mPbUpdate;
    protected ProgressBar mPbRecord;
    protected ProgressBar mPbPlay;
    protected RelativeLayout mCpbUpdate;
    protected RelativeLayout mCpbRecord;
    protected RelativeLayout mCpbPlay;
    /**
     * Last transfer progress, written by both setCpbPlay and setCpbUpdate and shown only when
     * OnTransferring runs, so the two setters share this one value.
     */
    private int mProgress;
    /**
     * Stored by setConnected and only written to the log in setState; it does not affect which
     * buttons are enabled.
     */
    private boolean isConnected;
    private String mName;
    /**
     * Selected and enabled state for the update and play buttons in the idle look; OnNormal reads
     * these, so set them before it runs.
     */
    private boolean btnUpdateSelected;
    private boolean btnPlaySelected;
    private View.OnClickListener mOnCircularSeekBarChangeListener;
    private View.OnClickListener mBtnBackClickListener;
    private View.OnClickListener mBtnPlayClickListener;
    /**
     * Chooses titles, icons and colors; the switches handle audio, picture and video, and any
     * other value matches no case, leaving those views as they were.
     */
    private String type = "audio";
    /**
     * Counts down five seconds with a tick every 10 ms, filling the record bar from 0 to 100.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(5000, 10) {
        @Override
        public void onTick(long l) {
            // Maps remaining milliseconds to percent filled: 5000 gives 100 - 100 = 0, 2500 gives
            // 50, and anything under 50 ms gives 100 by integer division.
            mPbRecord.setProgress((int) (100 - l / 50));
        }

        @Override
        public void onFinish() {
            // Leaves the bar full; OnNormal and OnPlaying also call this method directly to show a
            // full record bar.
            mPbRecord.setProgress(100);
        }
    };
    /**
     * Told notPlaying each time the dialog starts; may stay null.
     */
    private RecordStateListener recordStateListener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.d(TAG, "RvListView onCreateView");
        // Window features must be requested before the dialog gets its content, which is why this
        // runs while the view is being created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Inflated with no parent, so no container applies the root's XML layout params.
        mRvListView = layoutInflater.inflate(R.layout.dialog_fragment_record, null);
        // Base-class fields, assigned here so they exist before onStart calls init.
        mRootLayout = (RelativeLayout) mRvListView.findViewById(R.id.layout_root);
        mTopLayout = (RelativeLayout) mRvListView.findViewById(R.id.layout_top);
        mBottomLayout = (RelativeLayout) mRvListView.findViewById(R.id.layout_bottom);
        mBtnConfirm = (Button) mRvListView.findViewById(R.id.button);
        mTvStatusContent = (TextView) mRvListView.findViewById(R.id.tv_record_status);
        mTvListTitle = (TextView) mRvListView.findViewById(R.id.tv_list_title);
        mTvListContent = (TextView) mRvListView.findViewById(R.id.tv_list_content);
        mRvList = (RecyclerView) mRvListView.findViewById(R.id.rv_list);
        mCpbUpdate = (RelativeLayout) mRvListView.findViewById(R.id.cpb_update);
        mCpbRecord = (RelativeLayout) mRvListView.findViewById(R.id.cpb_record);
        mCpbPlay = (RelativeLayout) mRvListView.findViewById(R.id.cpb_play);
        mPbUpdate = (ProgressBar) mRvListView.findViewById(R.id.cpb_pb_update);
        mPbRecord = (ProgressBar) mRvListView.findViewById(R.id.cpb_pb_record);
        mPbPlay = (ProgressBar) mRvListView.findViewById(R.id.cpb_pb_play);
        mIvUpdate = (ImageView) mRvListView.findViewById(R.id.cpb_iv_update);
        mIvRecord = (ImageView) mRvListView.findViewById(R.id.cpb_iv_record);
        mIvPlay = (ImageView) mRvListView.findViewById(R.id.cpb_iv_play);
        mTvUpdate = (TextView) mRvListView.findViewById(R.id.cpb_tv_update);
        mTvRecord = (TextView) mRvListView.findViewById(R.id.cpb_tv_record);
        mTvPlay = (TextView) mRvListView.findViewById(R.id.cpb_tv_play);
        return mRvListView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        // init runs after super.onStart on every start rather than once in onCreateView, so views
        // are restyled and listeners reattached each time the dialog is shown again.
        super.onStart();
        init();
        if (recordStateListener != null) {
            // Reports the not-playing state to the owner each time the dialog starts.
            recordStateListener.notPlaying();
        }
    }

    /**
     * Requires setListAdapter to have been called first; the adapter is used at once for its
     * colors.
     */
    private void init() {
        Log.d(TAG, "RvListView init");
        initLayoutView(this);
        updateTextView();
        mListAdapter.setRingColor(mTopLayoutColor);
        // Circle color is the top color mixed half-and-half with the blender background, so each
        // channel lands midway between the two.
        mListAdapter.setCircleColor(ColorUtils.blendARGB(mTopLayoutColor, getActivity().getResources().getColor(R.color.blockly_blender_bg), 0.5f));
        addRecyclerView(getActivity(), mRvList, 5);
        // Puts the buttons in the idle look; the click listeners stored by the setters are
        // attached afterwards, so set them before the dialog starts.
        OnNormal();
        mCpbUpdate.setOnClickListener(mBtnBackClickListener);
        mCpbRecord.setOnClickListener(mOnCircularSeekBarChangeListener);
        mCpbPlay.setOnClickListener(mBtnPlayClickListener);

    }

    /**
     * Lays the adapter's items out in a grid with the given column count, five when called from
     * init.
     */
    private void addRecyclerView(Context context, RecyclerView recyclerView, int columns) {
        recyclerView.setAdapter(mListAdapter);
        recyclerView.setLayoutManager(new GridLayoutManager(context, columns));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    }

    public void setName(String name) {
        mName = name;
    }

    public void setListAdapter(ListAdapter listAdapter) {
        mListAdapter = listAdapter;
    }

    /**
     * Title comes from type and content from mName; init calls this once on each start, so set
     * both beforehand or call this again to refresh.
     */
    public void updateTextView() {
        switch (type) {
            case "audio":
                mTvListTitle.setText(R.string.block_dialog_record_record);
                break;
            case "picture":
                mTvListTitle.setText(R.string.block_dialog_camera_photo);
                break;
            case "video":
                mTvListTitle.setText(R.string.block_dialog_camera_video);
                break;
        }
        mTvListContent.setText(mName);
    }

    /**
     * Stored for the record button and attached in init, so a call after the dialog has started
     * takes effect only on the next start.
     */
    public void setCpbOnClickListener(View.OnClickListener OnCircularSeekBarChangeListener) {
        mOnCircularSeekBarChangeListener = OnCircularSeekBarChangeListener;
    }

    /**
     * Stored for the update button, with the same timing as the record listener.
     */
    public void setBtnBackClickListener(View.OnClickListener OnCircularSeekBarChangeListener) {
        mBtnBackClickListener = OnCircularSeekBarChangeListener;
    }

    /**
     * Stored for the play button, with the same timing as the record listener.
     */
    public void setBtnPlayClickListener(View.OnClickListener OnCircularSeekBarChangeListener) {
        mBtnPlayClickListener = OnCircularSeekBarChangeListener;
    }

    private void setTextViewState(int statusVisibility, int titleVisibility, int contentVisibility) {
        mTvStatusContent.setVisibility(statusVisibility);
        mTvListTitle.setVisibility(titleVisibility);
        mTvListContent.setVisibility(contentVisibility);
    }

    /**
     * Each flag sets both selected and enabled on its button, so a button can be tapped only while
     * it is drawn as selected.
     */
    private void setState(boolean update, boolean record, boolean play) {
        Log.d(TAG, "setCpbState isConnected:" + isConnected);
        Log.d(TAG, "setCpbState updateSelected:" + update + " recordSelected:" + record + " playSelected:" + play);
        mCpbUpdate.setSelected(update);
        mCpbRecord.setSelected(record);
        mCpbPlay.setSelected(play);
        mCpbUpdate.setEnabled(update);
        mCpbRecord.setEnabled(record);
        mCpbPlay.setEnabled(play);
    }

    /**
     * Idle look: status line hidden, title and name shown, icons shown without bars or labels, and
     * the record bar set to full.
     */
    public void OnNormal() {
        Log.d(TAG, "OnNormal");
        // Skipped when the fragment has no dialog, so calling this after dismissal changes
        // nothing.
        if (getDialog() != null) {
            setTextViewState(View.GONE, View.VISIBLE, View.VISIBLE);
            mPbUpdate.setVisibility(View.GONE);
            mPbRecord.setVisibility(View.GONE);
            mPbPlay.setVisibility(View.GONE);
            mIvUpdate.setVisibility(View.VISIBLE);
            mIvRecord.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            mTvUpdate.setVisibility(View.GONE);
            mTvRecord.setVisibility(View.GONE);
            mTvPlay.setVisibility(View.GONE);
            mCountDownTimer.onFinish();
            switch (type) {
                case "audio":
                    mIvUpdate.setImageResource(R.drawable.selector_cpb_update);
                    mIvRecord.setImageResource(R.drawable.selector_cpb_record);
                    mIvPlay.setImageResource(R.drawable.selector_cpb_play);
                    break;
                case "picture":
                    mIvUpdate.setImageResource(R.drawable.selector_cpb_update_camera);
                    mIvRecord.setImageResource(R.drawable.selector_cpb_record_camera);
                    mIvPlay.setImageResource(R.drawable.selector_cpb_play_camera);
                    break;
                case "video":
                    mIvUpdate.setImageResource(R.drawable.selector_cpb_update_camera);
                    mIvRecord.setImageResource(R.drawable.selector_cpb_record_video);
                    mIvPlay.setImageResource(R.drawable.selector_cpb_play_camera);
                    break;
            }
            // Record is always enabled here; update and play follow the flags from
            // setBtnUpdateSelected and setBtnPlaySelected.
            setState(btnUpdateSelected, true, btnPlaySelected);
        }
    }

    /**
     * Playing look: status text replaces the title and name, and only the play icon changes; the
     * other icons keep what the last OnNormal set.
     */
    public void OnPlaying() {
        Log.d(TAG, "OnPlaying");
        if (getDialog() != null) {
            mTvStatusContent.setText(getString(R.string.block_dialog_record_playing));
            setTextViewState(View.VISIBLE, View.GONE, View.GONE);
            mPbUpdate.setVisibility(View.GONE);
            mPbRecord.setVisibility(View.GONE);
            mPbPlay.setVisibility(View.GONE);
            mIvUpdate.setVisibility(View.VISIBLE);
            mIvRecord.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            mTvUpdate.setVisibility(View.GONE);
            mTvRecord.setVisibility(View.GONE);
            mTvPlay.setVisibility(View.GONE);
            mCountDownTimer.onFinish();
            switch (type) {
                case "audio":
                    mIvPlay.setImageResource(R.drawable.ic_stop_recorded);
                    break;
                case "picture":
                case "video":
                    mIvPlay.setImageResource(R.drawable.ic_stop_camera);
                    break;
            }
            // Only play stays selected and enabled.
            setState(false, false, true);
        }
    }

    /**
     * Recording look: shows the record bar over the record button and swaps only the record icon.
     */
    public void OnRecording() {
        Log.d(TAG, "OnRecording");
        if (getDialog() != null) {
            mTvStatusContent.setText(getString(R.string.block_dialog_record_recording));
            setTextViewState(View.VISIBLE, View.GONE, View.GONE);
            mPbUpdate.setVisibility(View.GONE);
            mPbRecord.setVisibility(View.VISIBLE);
            mPbPlay.setVisibility(View.GONE);
            mIvUpdate.setVisibility(View.VISIBLE);
            mIvRecord.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(View.VISIBLE);
            mTvUpdate.setVisibility(View.GONE);
            mTvRecord.setVisibility(View.GONE);
            mTvPlay.setVisibility(View.GONE);
            // Starts the five second fill of the record bar shown above.
            mCountDownTimer.start();
            switch (type) {
                case "audio":
                    mIvRecord.setImageResource(R.drawable.ic_recording);
                    break;
                case "picture":
                case "video":
                    mIvRecord.setImageResource(R.drawable.ic_recording_camera);
                    break;
            }
            // Only record stays selected and enabled.
            setState(false, true, false);
        }
    }

    /**
     * isPlay picks which transfer is shown: true shows the play bar and label and hides the play
     * icon, false does the same for update; for example, true keeps the update icon and fills
     * mPbPlay to mProgress.
     */
    public void OnTransferring(boolean isPlay) {
        Log.d(TAG, "OnTransferring");
        if (getDialog() != null) {
            mTvStatusContent.setText(getString(R.string.block_dialog_record_transferring));
            setTextViewState(View.VISIBLE, View.GONE, View.GONE);
            mPbUpdate.setVisibility(isPlay ? View.GONE : View.VISIBLE);
            mPbRecord.setVisibility(View.GONE);
            mPbPlay.setVisibility(isPlay ? View.VISIBLE : View.GONE);
            mIvUpdate.setVisibility(isPlay ? View.VISIBLE : View.GONE);
            mIvRecord.setVisibility(View.VISIBLE);
            mIvPlay.setVisibility(isPlay ? View.GONE : View.VISIBLE);
            mTvUpdate.setVisibility(isPlay ? View.GONE : View.VISIBLE);
            mTvRecord.setVisibility(View.GONE);
            mTvPlay.setVisibility(isPlay ? View.VISIBLE : View.GONE);
            switch (type) {
                case "audio":
                    mPbUpdate.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_progress_bar));
                    mPbPlay.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_progress_bar));
                    mTvUpdate.setTextColor(ContextCompat.getColor(getContext(), R.color.mc_dialog_fragment_record_color));
                    mTvPlay.setTextColor(ContextCompat.getColor(getContext(), R.color.mc_dialog_fragment_record_color));
                    break;
                case "picture":
                case "video":
                    mPbUpdate.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_camera_progress_bar));
                    mPbPlay.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.record_camera_progress_bar));
                    mTvUpdate.setTextColor(ContextCompat.getColor(getContext(), R.color.mc_dialog_fragment_camera_color));
                    mTvPlay.setTextColor(ContextCompat.getColor(getContext(), R.color.mc_dialog_fragment_camera_color));
                    break;
            }
            // Progress is whatever setCpbPlay or setCpbUpdate last stored, so set it first;
            // calling this again is how the shown value advances.
            if (isPlay) mPbPlay.setProgress(mProgress);
            else mPbUpdate.setProgress(mProgress);
            // All three buttons are disabled while a transfer is shown.
            setState(false, false, false);
        }
    }

    public void setBtnUpdateSelected(boolean btnUpdateSelected) {
        this.btnUpdateSelected = btnUpdateSelected;
    }

    public void setBtnPlaySelected(boolean btnPlaySelected) {
        this.btnPlaySelected = btnPlaySelected;
    }

    /**
     * The cast truncates toward zero, so 42.9 becomes 42.
     */
    public void setCpbPlay(float progress) {
        mProgress = (int) progress;
    }

    /**
     * Writes the same field as setCpbPlay; whichever was called last is what OnTransferring shows.
     */
    public void setCpbUpdate(float progress) {
        mProgress = (int) progress;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    /**
     * Read by updateTextView and the On* methods; set it before the dialog starts so the title and
     * idle icons match.
     */
    public void setType(String s) {
        type = s;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.recordStateListener = listener;
    }
}
