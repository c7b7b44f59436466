/*
 * Shows a block's camera-picture field as a clickable layout that opens a RecordAudioView dialog
 * for taking, previewing, uploading or choosing a picture. setField stores the
 * FieldMCCameraPicture and, for editable blocks, wires one click listener onto this view and the
 * block's labels. A click runs showDialogFragment, which makes this view the RecordStateListener
 * of both the field and the dialog, fills the list adapter and attaches the button handlers. The
 * field then reports recording, playing and transfer changes back through the listener methods,
 * and each one moves onto the UI thread before refreshing the dialog. The view must be built with
 * an AbstractBlocklyActivity as its context.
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
import com.google.blockly.model.FieldMCCameraPicture;
import com.google.blockly.utils.PlayButtonController;

public class BasicFieldMCCameraPictureView extends RelativeLayout implements FieldView, RecordStateListener {

    private static final String TAG = BasicFieldMCCameraPictureView.class.getName();

    /**
     * Null until setField runs, so the click listener and dialog code depend on a field having
     * been set first.
     */
    protected FieldMCCameraPicture mFieldMCCameraPicture = null;
    protected Context mContext;
    protected AbstractBlocklyActivity mActivity;
    protected RecordAudioView mRecordAudioView;
    /**
     * A single adapter is reused for every opening of the dialog; showDialogFragment replaces its
     * list, focus, icons and item listener each time.
     */
    protected ListAdapter mListAdapter = new ListAdapter();

    public BasicFieldMCCameraPictureView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldMCCameraPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldMCCameraPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBlockView(context);
    }

    private void initBlockView(Context context) {
        Log.d(TAG, "initBlockView");
        mContext = context;
        // Throws ClassCastException if the context is not an AbstractBlocklyActivity, such as a
        // wrapped context, so inflating this view elsewhere fails at construction.
        mActivity = (AbstractBlocklyActivity) context;
        // One dialog instance is created per view and handed to the activity, then reused for
        // every click.
        mRecordAudioView = new RecordAudioView();
        mActivity.setRecordAudioView(mRecordAudioView);
    }

    private void setClickListener() {
        setOnClickListener(mClickListener);
        // Each label of the owning block is cast to FieldLabel and gets the same listener, so
        // tapping a label opens the dialog just as tapping this view does.
        for (Field field : getField().getBlock().getFieldLabels()) {
            ((FieldLabel) field).setOnClickListener(mClickListener);
        }
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Editability is checked again at click time, because a block may become read-only
            // after its listeners were installed.
            if (getField().getBlock().isEditable()) {
                showDialogFragment();
            }
        }
    };

    private void showDialogFragment() {
        Log.d(TAG, "showDialogFragment start");
        // The field needs this listener and the context before the dialog starts any action,
        // because its state callbacks come back to this view.
        mFieldMCCameraPicture.setRecordStateListener(this);
        mFieldMCCameraPicture.setContext(mContext);
        mRecordAudioView.show(mActivity.getSupportFragmentManager(), "mc_record_audio_view");
        mRecordAudioView.setRecordStateListener(this);
        mRecordAudioView.setTopLayoutColor(mFieldMCCameraPicture.getBlock().getColor());
        mRecordAudioView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
        mRecordAudioView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss");
                // On dismissal the field stops preference listening, playback and any transfer, so
                // nothing keeps running once the dialog is closed.
                mFieldMCCameraPicture.unregisterOnSharedPreferenceChangeListenerIsPlaying();
                mFieldMCCameraPicture.stopPlayingPicture();
                mFieldMCCameraPicture.stopTransferring();
            }
        });
        //设置初始UI状态
        mRecordAudioView.setBtnPlaySelected(mFieldMCCameraPicture.isTempRecordedPictureExist());
        // The play and update buttons start selected only when the field reports a temporary
        // picture or an updatable state.
        mRecordAudioView.setBtnUpdateSelected(mFieldMCCameraPicture.isUpdatable());
        mRecordAudioView.setName(mFieldMCCameraPicture.getSelectedDisplayName());

        //设置ListAdapter
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String displayName) {
                Log.d(TAG, "onItemClick:" + displayName);
                mFieldMCCameraPicture.setSelectedDisplayName(displayName);
                // Selecting an item starts playback of the newly selected value at once;
                // notTransferring then refreshes the buttons on the UI thread.
                mFieldMCCameraPicture.startPlayingPicture(mFieldMCCameraPicture.getSelectedValue(), false);
                mRecordAudioView.setName(displayName);
                mRecordAudioView.updateTextView();
                notTransferring();
            }
        });
        mListAdapter.setList(mFieldMCCameraPicture.getDisplayNames());
        // The focused row comes from the field's selected index, so the list opens on the current
        // choice.
        mListAdapter.setFocusedItem(mFieldMCCameraPicture.getSelectedIndex());
        // The icon array is null when the field gives resource id 0.
        mListAdapter.setDrawableId(loadDesImgArrayFromResource(mFieldMCCameraPicture.getDrawableIdArray()));
        mRecordAudioView.setListAdapter(mListAdapter);
        //设置UI按键监听器
        mRecordAudioView.setBtnBackClickListener(new OnClickListener() {//上传
            @Override
            public void onClick(View v) {
                mFieldMCCameraPicture.prepUpdatePicture();
                Log.d(TAG, "setBtnBackClickListener playBtnUpdateFile");
                PlayButtonController.getInstance(getContext()).setUpdateFile();
            }
        });
        mRecordAudioView.setCpbOnClickListener(new OnClickListener() {//录制
            @Override
            public void onClick(View v) {
                Log.d(TAG, "record onClick");
                // Without camera permission the tap only asks for it and does nothing else; after
                // granting, the user must tap again to take the picture.
                if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA}, 101);
                } else {
                    mFieldMCCameraPicture.prepTakePicture();
                    Log.d(TAG, "setCpbOnClickListener playBtnRecordVideo");
                    PlayButtonController.getInstance(getContext()).setTakePicture();
                }
            }
        });
        mRecordAudioView.setBtnPlayClickListener(new OnClickListener() {//预览
            @Override
            public void onClick(View v) {
                Log.d(TAG, "play onClick");
                mFieldMCCameraPicture.prepPreviewPicture();
            }
        });
        // The dialog's connected flag is read once, when it opens.
        mRecordAudioView.setConnected(mActivity.checkConnect());
        mRecordAudioView.setType("picture");

        Log.d(TAG, "showDialogFragment end");
    }

    private int[] loadDesImgArrayFromResource(int drawableIdArray) {
        int ids[] = null;
        if (drawableIdArray != 0) {
            // Example: an array resource holding three drawables yields an int[3] of their ids,
            // and an entry that is not a resource becomes 0.
            TypedArray typedArray = mActivity.getResources().obtainTypedArray(drawableIdArray);
            ids = new int[typedArray.length()];
            for (int i = 0; i < typedArray.length(); i++) {
                ids[i] = typedArray.getResourceId(i, 0);
            }
            // The TypedArray must be recycled after use; ids were copied out first, so the
            // returned array stays valid.
            typedArray.recycle();
        }
        return ids;
    }

    // ====================================== RecordStateListener ====================================
    @Override
    public void notRecording() {
        // State callbacks may arrive off the UI thread, so every dialog update is posted through
        // runOnUiThread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "notRecording");
                mRecordAudioView.setBtnPlaySelected(mFieldMCCameraPicture.isTempRecordedPictureExist());
                mRecordAudioView.setBtnUpdateSelected(mFieldMCCameraPicture.isUpdatable());
                mRecordAudioView.OnNormal();
            }
        });
    }

    @Override
    public void recording() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "recording");
                mRecordAudioView.OnRecording();
            }
        });
    }

    @Override
    public void notPlaying() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "notPlaying");
                // The playing flag is cleared before the buttons are refreshed, so the field and
                // dialog agree that playback ended.
                mFieldMCCameraPicture.setPlaying(false);
                mRecordAudioView.setBtnPlaySelected(mFieldMCCameraPicture.isTempRecordedPictureExist());
                mRecordAudioView.setBtnUpdateSelected(mFieldMCCameraPicture.isUpdatable());
                mRecordAudioView.OnNormal();
            }
        });
    }

    @Override
    public void playing() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "playing");
                mFieldMCCameraPicture.setPlaying(true);
                mRecordAudioView.OnPlaying();
            }
        });
    }

    @Override
    public void notTransferring() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "notTransferring");
                mRecordAudioView.setBtnPlaySelected(mFieldMCCameraPicture.isTempRecordedPictureExist());
                mRecordAudioView.setBtnUpdateSelected(mFieldMCCameraPicture.isUpdatable());
                mRecordAudioView.OnNormal();
            }
        });

    }

    @Override
    public void transferring(final float progress) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "transferring");
                // A temporary action drives the play progress bar, any other drives the update
                // bar; the same flag tells OnTransferring which mode to show.
                if (mFieldMCCameraPicture.isTempAction()) {
                    mRecordAudioView.setCpbPlay(progress);
                } else {
                    mRecordAudioView.setCpbUpdate(progress);
                }
                mRecordAudioView.OnTransferring(mFieldMCCameraPicture.isTempAction());
            }
        });
    }

    // ======================================== Fieldview ================================================
    @Override
    public Field getField() {
        return mFieldMCCameraPicture;
    }

    @Override
    public void setField(Field field) {
        // A field of another type throws ClassCastException here; null simply clears the field and
        // installs no listeners.
        mFieldMCCameraPicture = (FieldMCCameraPicture) field;
        if (field != null) {
            if (field.getBlock().isEditable()) {
                setClickListener();
            }
        }
    }

    @Override
    public void unlinkField() {
        setField(null);
    }

}
