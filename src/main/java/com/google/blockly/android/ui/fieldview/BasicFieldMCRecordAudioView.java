/*
 * Makes a block field open a record-audio dialog when the block or any of its labels is clicked,
 * and keeps that dialog in step with the field's recording, playback and transfer state. setField
 * registers one shared click listener on this view and on the block's labels when the block is
 * editable. A click runs showDialogFragment, which wires the dialog's buttons and list to the
 * field and registers this view as the field's RecordStateListener. The field then reports state
 * changes through the listener callbacks, and each callback moves to the UI thread before updating
 * the field's flags and the dialog's buttons.
 */
package com.google.blockly.android.ui.fieldview;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.ListAdapter;
import com.google.blockly.android.ui.dialogfragment.OnItemClickListener;
import com.google.blockly.android.ui.dialogfragment.RecordAudioView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCRecordAudio;
import com.google.blockly.utils.PlayButtonController;

/**
 * Perform click action on {@link FieldMCRecordAudio}
 */
public class BasicFieldMCRecordAudioView extends RelativeLayout implements FieldView, RecordStateListener {
    private final static String TAG = BasicFieldMCRecordAudioView.class.getName();

    /**
     * mContext and mActivity hold the same object, so the context given to a constructor must be
     * an AbstractBlocklyActivity.
     */
    protected Context mContext;
    protected AbstractBlocklyActivity mActivity;
    protected FieldMCRecordAudio mFieldMCRecordAudio = null;
    protected RecordAudioView mRecordAudioView;
    /**
     * A single adapter is reused every time the dialog opens; each opening replaces its click
     * listener, list, focus and images.
     */
    protected ListAdapter mListAdapter = new ListAdapter();

    public BasicFieldMCRecordAudioView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldMCRecordAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldMCRecordAudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBlockView(context);
    }

    /**
     * Shared by this view and every label, and it checks editability again at click time, so a
     * block that becomes read-only after registration no longer opens the dialog.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getField().getBlock().isEditable()) {
                showDialogFragment();
            }
        }
    };

    /**
     * The cast throws ClassCastException when the context is not an AbstractBlocklyActivity.
     */
    private void initBlockView(Context context) {
        Log.d(TAG, "initBlockView");
        mContext = context;
        mActivity = (AbstractBlocklyActivity) mContext;
        // The dialog fragment is created once here and shown again on every click, not rebuilt
        // each time.
        mRecordAudioView = new RecordAudioView();
    }

    private void setClickListener() {
        setOnClickListener(mClickListener);
        // Every entry from getFieldLabels is cast to FieldLabel, so that list must contain only
        // labels.
        for (Field labelLabel : getField().getBlock().getFieldLabels()) {
            ((FieldLabel) labelLabel).setOnClickListener(mClickListener);
        }
    }

    /**
     * Shows the dialog and then sets it up from the field's current state: colours, button states,
     * selected name, the list of recordings, and handlers for record, play, back and dismiss.
     */
    private void showDialogFragment() {
        Log.d(TAG, "showDialogFragment start");
        // Registering here is what routes the field's state reports to the callbacks below while
        // the dialog is open.
        mFieldMCRecordAudio.setRecordStateListener(this);
        mFieldMCRecordAudio.setContext(mContext);
        mRecordAudioView.show(mActivity.getSupportFragmentManager(), "mc_record_audio_view");
        mRecordAudioView.setTopLayoutColor(mFieldMCRecordAudio.getBlock().getColor());
        mRecordAudioView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
        // Closing the dialog stops playback, recording and transfer, and drops the preference
        // listener, so nothing keeps running against a dialog that is gone.
        mRecordAudioView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");
                mFieldMCRecordAudio.unregisterOnSharedPreferenceChangeListenerIsPlaying();

                mFieldMCRecordAudio.stopPlayingAudio();
                mFieldMCRecordAudio.stopRecordingAudio();
                mFieldMCRecordAudio.stopTransferring();
            }
        });
        // The play button is selected only when a temporary recording exists, and the update
        // button only when the field says it is updatable.
        mRecordAudioView.setBtnPlaySelected(mFieldMCRecordAudio.isTempRecordedAudioExist());
        mRecordAudioView.setBtnUpdateSelected(mFieldMCRecordAudio.isUpdatable());
        mRecordAudioView.setName(mFieldMCRecordAudio.getSelectedDisplayName());
        // Picking an item selects it in the field, plays the audio for that selection, refreshes
        // the shown name and resets the buttons through notTransferring.
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                Log.d(TAG, "onItemClick:" + item);
                mFieldMCRecordAudio.setSelectedDisplayName(item);
                // getSelectedValue is read after setSelectedDisplayName, so it gives the value of
                // the item just picked.
                mFieldMCRecordAudio.startPlayingAudio(mFieldMCRecordAudio.getSelectedValue(), false);
                mRecordAudioView.setName(item);
                mRecordAudioView.updateTextView();
                notTransferring();
            }
        });
        mListAdapter.setList(mFieldMCRecordAudio.getDisplayNames());
        // Highlights the item that is already selected, so the list opens on the current choice.
        mListAdapter.setFocusedItem(mFieldMCRecordAudio.getSelectedIndex());
        mListAdapter.setDrawableId(loadDesImgArrayFromResource(mFieldMCRecordAudio.getDrawableIdArray()));
        mRecordAudioView.setListAdapter(mListAdapter);

        // The back button prepares an update of the audio and plays the update sound cue.
        mRecordAudioView.setBtnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFieldMCRecordAudio.prepUpdateAudio();

                //play audio
                Log.d(TAG, "setBtnBackClickListener playBtnUpdateFile");
                PlayButtonController.getInstance(getContext()).setUpdateFile();
            }
        });
        mRecordAudioView.setCpbOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "record onClick");
                // Without RECORD_AUDIO this click only requests it with request code 100;
                // prepRecordAudio runs on a later click once the permission is granted.
                if(ContextCompat.checkSelfPermission(mActivity,
                        Manifest.permission.RECORD_AUDIO)
                        !=PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(mActivity,new String[]{Manifest.permission.RECORD_AUDIO},100);
                }else{
                    mFieldMCRecordAudio.prepRecordAudio();
                }
            }
        });
        mRecordAudioView.setBtnPlayClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "play onClick");
                mFieldMCRecordAudio.prepPreviewAudio();
            }
        });
        // The dialog is told whether the activity currently reports a connection.
        mRecordAudioView.setConnected(mActivity.checkConnect());
        Log.d(TAG, "showDialogFragment end");
    }

    /**
     * Turns an array resource into its resource ids. An id of 0 returns null, and an entry that is
     * not a resource gives 0. For example, an array of three drawables gives three ids. The
     * TypedArray is recycled after reading.
     */
    private int[] loadDesImgArrayFromResource(int id) {
        int[] imgId = null;
        if (id != 0) {
            TypedArray typedArray = mActivity.getResources().obtainTypedArray(id);
            imgId = new int[typedArray.length()];
            for (int i = 0; i < typedArray.length(); i++) {
                imgId[i] = typedArray.getResourceId(i, 0);
            }
            typedArray.recycle();
        }
        return imgId;
    }

    /**
     * Field callback for when recording ends. It clears the recording flag and restores the play
     * and update buttons to match what now exists.
     */
    @Override
    public void notRecording(){
        // The state callbacks all post through runOnUiThread because views may only be changed on
        // the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "notRecording");
                mFieldMCRecordAudio.setRecording(false);
                mRecordAudioView.setBtnPlaySelected(mFieldMCRecordAudio.isTempRecordedAudioExist());
                mRecordAudioView.setBtnUpdateSelected(mFieldMCRecordAudio.isUpdatable());
                mRecordAudioView.OnNormal();
            }
        });
    }

    @Override
    public void recording(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "recording");
                mFieldMCRecordAudio.setRecording(true);
                mRecordAudioView.OnRecording();
            }
        });
    }

    @Override
    public void notPlaying(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "notPlaying");
                mFieldMCRecordAudio.setPlaying(false);
                mRecordAudioView.setBtnPlaySelected(mFieldMCRecordAudio.isTempRecordedAudioExist());
                mRecordAudioView.setBtnUpdateSelected(mFieldMCRecordAudio.isUpdatable());
                mRecordAudioView.OnNormal();
            }
        });
    }

    @Override
    public void playing(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "playing");
                mFieldMCRecordAudio.setPlaying(true);
                mRecordAudioView.OnPlaying();
            }
        });
    }

    @Override
    public void notTransferring(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "notTransferring");
                mRecordAudioView.setBtnPlaySelected(mFieldMCRecordAudio.isTempRecordedAudioExist());
                mRecordAudioView.setBtnUpdateSelected(mFieldMCRecordAudio.isUpdatable());
                mRecordAudioView.OnNormal();
            }
        });
    }

    @Override
    public void transferring(final float progress){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "transferring");
                if(mFieldMCRecordAudio.isTempAction())
                    mRecordAudioView.setCpbPlay(progress);
                else
                    mRecordAudioView.setCpbUpdate(progress);
                mRecordAudioView.OnTransferring(mFieldMCRecordAudio.isTempAction());
            }
        });
    }

    @Override
    public Field getField() {
        return mFieldMCRecordAudio;
    }

    @Override
    public void setField(Field field) {
        if(field!=null && field.getBlock().isEditable()) {
            setClickListener();
        }
    }

    @Override
    public void unlinkField() {
        setField(null);
    }
}
