package com.google.blockly.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Observable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.utils.AudioRecorder;
import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.android.R;
import com.google.blockly.android.ui.fieldview.RecordStateListener;
import com.google.blockly.utils.BlockLoadingException;
import com.google.blockly.utils.FileUtils;
import com.google.blockly.utils.PlayButtonController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A field with a chooser menu including zero or more options.
 */
public final class FieldMCRecordAudio extends Field {

    private final static String TAG = FieldMCRecordAudio.class.getName();

    /**
     * Callback for change in a FieldDropdown's {@link FieldMCRecordAudio.Options}
     */
    public interface OptionsObserver {
        /**
         * Callback for a change in Options
         *
         * @param options The {@link FieldMCRecordAudio.Options} for which this callback applies.
         */
        public void onOptionsUpdated(Options options);
    }


    /**
     * Holds an ordered, mutable list of options to display in the FieldDropdown dropdown.
     */
    public static class Options extends Observable<OptionsObserver> {
        /**
         * The constructor copies the given list into this one, so later changes to the caller's
         * list do not reach it. clone() copies the options but not the registered observers.
         */
        public final List<Option> mOptionList = new ArrayList<Option>();

        public Options(List<Option> options) {
            mOptionList.addAll(options);
        }

        @Override
        public Options clone() {
            return new Options(mOptionList);
        }

        /**
         * @return Whether the options collection is empty.
         */
        public boolean isEmpty() {
            return mOptionList.isEmpty();
        }

        /**
         * @return The number of options currently held.
         */
        public int size() {
            return mOptionList.size();
        }

        /**
         * @param index The index of the desired option
         * @return The {@link FieldMCRecordAudio.Option} at the provided index.
         */
        public FieldMCRecordAudio.Option get(int index) {
            // Out-of-range indexes throw instead of returning null. For example, with 3 options,
            // index 3 or -1 fails.
            if (index < 0 || mOptionList.size() <= index) {
                throw new IllegalArgumentException(
                        "Index " + index + " is out of bounds. " + mOptionList.size()
                                + "Options.");
            }
            return mOptionList.get(index);
        }

        /**
         * Gets the index of the first {@link Option} in the list with the given {@code value}.
         *
         * @param value The option value to search.
         * @return The index of the first Option in {@code mOptionList} with the given value, or
         * the -1 if the value is not found.
         */
        public int getIndexForValue(String value) {
            int size = mOptionList.size();
            for (int i = 0; i < size; i++) {
                // TextUtils.equals accepts null, so a null value never matches and gives -1 rather
                // than throwing.
                if (TextUtils.equals(value, mOptionList.get(i).value)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Gets the index of the first {@link Option} in the list with the given {@code displayName}.
         *
         * @param displayName The option displayName to search.
         * @return The index of the first Option in {@code mOptionList} with the given displayName, or
         * the -1 if the value is not found.
         */
        public int getIndexForDisplayName(String displayName) {
            int size = mOptionList.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(displayName, mOptionList.get(i).displayName)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Replaces the existing options with the given list {@code newOptions}.
         *
         * @param newOptions A list containing all the options which will included in the display
         *                   dropdown.
         */
        public void updateOptions(List<Option> newOptions) {
            // The list is replaced in place, so every field holding this instance sees the new
            // options. Observers run only after the list is complete.
            mOptionList.clear();
            mOptionList.addAll(newOptions);

            for (OptionsObserver observer : mObservers) {
                observer.onOptionsUpdated(this);
            }
        }

        /**
         * Copies the contents of {@code other} into {@code this}.
         *
         * @param other The {@link Options} to copy into {@code this}
         */
        public void copyFrom(Options other) {
            updateOptions(other.mOptionList);
        }
    }

    /**
     * An element in the FieldDropdown dropdown.
     */
    public static class Option {
        public final String value;  // The serialized value
        public final String displayName;  // the displayed name

        /**
         * Creates a new {@link FieldMCRecordAudio.Option}.
         *
         * @param value       The serialized value of this option.
         * @param displayName The translated text displayed in this option.
         */
        public Option(String value, String displayName) {
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("Dropdown option value cannot be null or empty");
            }
            this.value = value;
            // An empty display name falls back to the value, so every option has text to show.
            this.displayName = !TextUtils.isEmpty(displayName) ? displayName : value;
        }
    }

    private Options mOptions;
    private Option mSelectedOption = null;
    private int mSelectedIndex = 0;

    /**
     * Creates a new FieldDropdown with the given {@code name}.
     */
    public FieldMCRecordAudio(String name) {
        super(name, 20);
        // With no options, setOptions sets the selected index to -1 and the selected option to
        // null.
        setOptions(new Options(Collections.<Option>emptyList()));
    }

    /**
     * Creates a new FieldDropdown with the given {@code name} and {@code options}.
     */
    public FieldMCRecordAudio(String name, Options options) {
        super(name, 20);
        setOptions(options != null ? options : new Options(Collections.<Option>emptyList()));
        Log.d(TAG, "options:" + mOptions.mOptionList);
        // setOptions has already called setSelectedIndex(0), but that call does nothing while
        // mSelectedIndex is still at its initial 0. So the first option is assigned here directly.
        if (!mOptions.isEmpty()) {
            mSelectedIndex = 0;
            mSelectedOption = mOptions.get(mSelectedIndex);
        }
    }

    /**
     * Builds a FieldDropdown from a JSON block definition. The field uses "name" attribute, and
     * includes a non-empty list of options. Each option is a pair of strings, the display name and
     * the serializable value. For example:
     * <pre>{@code
     *     "options": [
     *         ["Up the Wall", "UPTHEWALL"],
     *         ...
     *       ]
     * }</pre>
     *
     * @param json Structured JSON definition of the field.
     * @return The new FieldDropdown instance.
     * @throws BlockLoadingException if the JSON does not contain a valid list of dropdown options.
     */
    public static FieldMCRecordAudio fromJson(JSONObject json) throws BlockLoadingException {
        String name = json.optString("name");
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException("field_dropdown \"name\" attribute must not be empty.");
        }
        JSONArray jsonOptions = json.optJSONArray("options");
        ArrayList<Option> optionsList = null;
        if (jsonOptions != null) {
            // The JSON pair order is [displayName, value], the reverse of the Option constructor's
            // arguments.
            int length = jsonOptions == null ? 0 : jsonOptions.length();
            optionsList = new ArrayList<Option>(length);
            for (int i = 0; i < length; i++) {
                JSONArray jsonOption;
                try {
                    jsonOption = jsonOptions.getJSONArray(i);
                } catch (JSONException e) {
                    // An element that is not an array aborts the whole load, not just that option.
                    throw new BlockLoadingException("Error reading dropdown options.", e);
                }

                // Entries that are not exactly two strings long are skipped silently rather than
                // rejected.
                if (jsonOption == null || jsonOption.length() != 2) {
                    continue;
                }

                try {
                    String displayName = jsonOption.getString(0);
                    String value = jsonOption.getString(1);
                    if (TextUtils.isEmpty(value)) {
                        throw new BlockLoadingException("Option values may not be empty");
                    }
                    optionsList.add(new Option(value, displayName));
                } catch (JSONException e) {
                    throw new BlockLoadingException("Error reading option values.", e);
                }

            }
        }
        return new FieldMCRecordAudio(name, new Options(optionsList));
    }

    @Override
    public FieldMCRecordAudio clone() {
        // The clone shares this field's Options instance and registers on it, so option updates
        // reach both fields.
        FieldMCRecordAudio field = new FieldMCRecordAudio(getName(), mOptions);
        field.setSelectedIndex(mSelectedIndex);
        return field;
    }

    @Override
    public boolean setFromString(String newValue) {
        Log.d(TAG, "setFromString text:" + newValue);
        // A value with no match selects the first option, so this always reports success.
        setSelectedValue(newValue);
        return true;
    }

    /**
     * @return The {@link FieldMCRecordAudio.Options} object for this field.
     */
    public Options getOptions() {
        return mOptions;
    }

    /**
     * Assigns a {@link FieldMCRecordAudio.Options} to this field.
     *
     * @param options The Options instance to assign to this field. May not be {@code null}.
     */
    public void setOptions(Options options) {
        // Assigning the same instance again is a no-op. A null argument would fail at
        // registerObserver.
        if (mOptions != options) {
            if (mOptions != null) {
                // Unregister before replacing, so the old Options no longer calls back into this
                // field.
                mOptions.unregisterObserver(mOptionsObserver);
            }

            mOptions = options;
            mOptions.registerObserver(mOptionsObserver);

            if (mOptions.isEmpty()) {
                // Special case for no options.
                mSelectedIndex = -1;
                mSelectedOption = null;
            } else {
                if (mSelectedOption == null) {
                    setSelectedIndex(0);
                } else {
                    // Trigger checks for the selected option.
                    setSelectedValue(mSelectedOption.value);
                }
            }
        }
    }

    /**
     * Convenience method for creating a new {@link FieldMCRecordAudio.Options} instance from a
     * list of {@code options} and calling {@link FieldMCRecordAudio#setOptions(Options)}.
     *
     * @param options The list to update the field's current options.
     */
    public void setOptions(List<FieldMCRecordAudio.Option> options) {
        setOptions(new FieldMCRecordAudio.Options(options));
    }

    /**
     * Gets the option value currently selected by the user. If there are no options, this will be
     * {@code null}.
     */
    public String getSelectedValue() {
        return mSelectedOption == null ? null : mSelectedOption.value;
    }

    /**
     * Sets the option index by matching it to the {@code newValue}.
     *
     * @param newValue The new value to select. If an exact match is not found, the first option
     *                 will be selected.
     */
    public void setSelectedValue(String newValue) {
        Log.d(TAG, "setSelectedValue newValue:" + newValue);
        String previousValue;
        if (mOptions.isEmpty()) {
            // Taken before clearing, so listeners get the old value (null when nothing was
            // selected) and "" as the new one.
            previousValue = getSerializedValue();
            mSelectedIndex = -1;
            mSelectedOption = null;
            fireValueChanged(previousValue, "");
        } else {
            int index = mOptions.getIndexForValue(newValue);
            setSelectedIndex(index == -1 ? 0 : index);
        }
    }

    /**
     * Sets the option index by matching it to the {@code newDisplayName}.
     *
     * @param newDisplayName The new value to select. If an exact match is not found, the first option
     *                       will be selected.
     */
    public void setSelectedDisplayName(String newDisplayName) {
        Log.d(TAG, "setSelectedValue newDisplayName:" + newDisplayName);
        String previousValue;
        if (mOptions.isEmpty()) {
            previousValue = getSerializedValue();
            mSelectedIndex = -1;
            mSelectedOption = null;
            fireValueChanged(previousValue, "");
        } else {
            int index = mOptions.getIndexForDisplayName(newDisplayName);
            setSelectedIndex(index == -1 ? 0 : index);
        }
    }

    /**
     * Gets the option displayName currently selected by the user. If there are no options, this will be
     * {@code null}.
     */
    public String getSelectedDisplayName() {
        return mSelectedOption == null ? null : mSelectedOption.displayName;
    }

    /**
     * @return The index in the {@link FieldMCRecordAudio.Options} of the currently selected {@link FieldMCRecordAudio.Option}.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Assigns the index of the {@link FieldMCRecordAudio.Option} to select from the {@link FieldMCRecordAudio.Options} of this
     * Field.
     *
     * @param selectedIndex The index to select. Must be within [0, {@code mOptions.size()});
     * @throws IllegalArgumentException if the index is not within the required range.
     */
    public void setSelectedIndex(int selectedIndex) {
        Log.d(TAG, "setSelectedIndex index:" + selectedIndex);
        if (selectedIndex < 0 || selectedIndex >= mOptions.size()) {
            throw new IllegalArgumentException("Index must be between 0 and "
                    + "the number of options - 1");
        }
        // The event fires only when the index actually changes. The previous value is read before
        // the fields are updated.
        if (mSelectedIndex != selectedIndex) {
            String previousValue = getSerializedValue();
            mSelectedIndex = selectedIndex;
            mSelectedOption = mOptions.get(mSelectedIndex);
            fireValueChanged(previousValue, getSerializedValue());
        }
    }

    public List<String> getDisplayNames() {
        List<String> displayNames = new ArrayList<>(mOptions.size());
        for (int i = 0; i < mOptions.size(); i++) {
            displayNames.add(mOptions.get(i).displayName);
        }
        return displayNames;
    }

    public int getDrawableIdArray() {
        // Returns a resource id, not an array of ids.
        int arrayResId = R.array.rv_list_record_image;
        return arrayResId;
    }

    @Override
    public String getSerializedValue() {
        return getSelectedValue();
    }

    private boolean isTempAction = false;

    public boolean isTempAction() {
        return isTempAction;
    }

    public void setTempAction(boolean tempAction) {
        isTempAction = tempAction;
    }

    private Context mContext;
    private AbstractBlocklyActivity mActivity;

    public void setContext(Context mContext) {
        this.mContext = mContext;
        // The context must be an AbstractBlocklyActivity, otherwise this cast throws. The listener
        // is registered on every call.
        mActivity = (AbstractBlocklyActivity) mContext;
        registerOnSharedPreferenceChangeListenerIsPlaying();
    }

    /**
     * Bound to the looper of the thread that creates this field, which must have one.
     */
    private Handler mHandler = new Handler();

    //录音
    private AudioRecorder mAudioRecorder = AudioRecorder.getInstance();

    private boolean isUpdatable = false;
    private boolean isRecording = false;

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    private boolean isTransferring = false;
    private boolean isTransferred = false;
    private boolean isPlaying = false;
    /**
     * Recordings stop on their own after 5000 ms, 5 seconds, through mStopRecordingRunnable.
     */
    private long recordingTime = 5 * 1000;
    /**
     * One slot per selected index, so only indexes 0 to 4 can record. A higher index throws
     * ArrayIndexOutOfBoundsException.
     */
    private File[] tempRecordingAudioFile = new File[5];
    private String tempRecordedAudio = "temp_audio";
    private String suffixFile = ".m4a";

    private RecordStateListener recordStateListener;

    public void setRecordStateListener(RecordStateListener recordStateListener) {
        this.recordStateListener = recordStateListener;
    }

    private Runnable mStopRecordingRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mTimerRunnable");
            stopRecordingAudio();
        }
    };


    public void prepRecordAudio() {
        Log.d(TAG, "prepRecordAudio");
        // isRecording is only changed through setRecording, so this toggle relies on the caller
        // keeping it current.
        if (isRecording) {
            Log.d(TAG, "prepRecordAudio playBtnStopRecordAudio");
            PlayButtonController.getInstance(mContext).setStopRecordAudio();
            //停止录音
            mHandler.removeCallbacks(mStopRecordingRunnable);
            // The pending timeout is removed first, so the stop runs once now and not again when
            // the 5-second delay ends.
            mHandler.post(mStopRecordingRunnable);
        } else {
            Log.d(TAG, "prepRecordAudio playBtnRecordVideo");
            PlayButtonController.getInstance(mContext).setRecordAudio();
            //开始录音
            startRecordingAudio();
        }
    }

    public void stopRecordingAudio() {
        Log.d(TAG, "stopRecordingAudio");
        // Also cancels the timeout, so a manual stop is not followed by a second stop.
        mHandler.removeCallbacks(mStopRecordingRunnable);
        mAudioRecorder.stop();
        recordStateListener.notRecording();
    }


    private void startRecordingAudio() {
        Log.d(TAG, "startRecordingAudio");

        // The file name depends on the selected index. For example, index 2 gives
        // "temp_audio2.m4a".
        tempRecordingAudioFile[getSelectedIndex()] = recordFile(tempRecordedAudio + getSelectedIndex() + suffixFile);
        mAudioRecorder.prepare(
                1,
                2,
                3,
                tempRecordingAudioFile[getSelectedIndex()]
        );
        mAudioRecorder.start();

        // A new recording needs a new transfer before preview or update. Its index is also marked
        // updatable in preferences.
        isTransferred = false;
        setUpdateSharePreference(true);

        recordStateListener.recording();
        //延迟停止录音
        mHandler.postDelayed(mStopRecordingRunnable, recordingTime);
    }

    /**
     * 停止 播放
     */
    public void stopPlayingAudio() {
        Log.d(TAG, "stopPlayingAudio");
        //停止当前的指令
        final String subFolder = "";
        // The name comes from the selected value, not the temp name. For example, value "A" gives
        // "A.m4a".
        final String fileName = getSelectedValue() + suffixFile;
        final String folderName = "audio";

        mActivity.sendStopPlayingAudioCommand(subFolder, fileName, folderName);
        //主动通知
        Log.d(TAG, "stopPlayingVideo playBtnStopFile");
        PlayButtonController.getInstance(mContext).setStopFile();
    }

    public void startPlayingAudio(String fileName_noSuffix, boolean loop) {
        Log.d(TAG, "startPlayingAudio");
        final String subFolder = "";
        final String fileName = fileName_noSuffix + suffixFile;
        final String folderName = "audio";
        mActivity.sendStartPlayingAudioCommand(subFolder, fileName, folderName, loop);
        //主动通知
        Log.d(TAG, "startPlayingVideo playBtnPlayFile");
        PlayButtonController.getInstance(mContext).setPlayFile();
    }

    public void prepPreviewAudio() {
        Log.d(TAG, "prepPreviewAudio");
        setTempAction(true);
        // Once transferred, the preview button toggles playback. Before that, it toggles the
        // transfer.
        if (isTransferred) {
            Log.d(TAG, "isTransferred");
            //播放文件
            if (isPlaying) {
                //停止播放
                stopPlayingAudio();
            } else {
                startPlayingAudio(tempRecordedAudio + getSelectedIndex(), true);
            }
        } else {
            if (isTransferring) {
                //停止传输
                stopTransferring();
            } else {
                //开始传输
                startTransferringAndPlaying();
            }
        }
    }

    public void stopTransferring() {
        Log.d(TAG, "stopTransferring");
        // Only clears the flag. No transfer is cancelled by this method.
        isTransferring = false;
    }

    private void startTransferringAndPlaying() {
        Log.d(TAG, "startTransferringAndPlaying");
        isTransferring = true;
        mActivity.transferFile(recordFile(tempRecordedAudio + getSelectedIndex() + suffixFile).getAbsolutePath(),
                tempRecordedAudio + getSelectedIndex() + suffixFile,
                "audio",
                new AbstractBlocklyActivity.TransferCallback() {
                    @Override
                    public void onSuccess() throws Exception {
                        // Set before playback is scheduled, so a second preview press toggles
                        // playback instead of transferring again.
                        isTransferred = true;
                        isTransferring = false;
                        recordStateListener.notTransferring();

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //播放录音
                                startPlayingAudio(tempRecordedAudio + getSelectedIndex(), true);
                            }
                        }, 150);
                    }

                    @Override
                    public void onFail(Throwable e) throws Exception {
                        Log.e(TAG, "transfer failed", e);
                        isTransferring = false;
                        recordStateListener.notTransferring();
                    }

                    @Override
                    public void onProgress(double progress) throws Exception {
                        // Progress is scaled to a percentage. For example, 0.42 is reported as
                        // 42.0.
                        recordStateListener.transferring((float) progress * 100.0F);
                    }
                });
    }

    public void prepUpdateAudio() {
        setTempAction(false);
        Log.d(TAG, "prepUpdateAudio");
        if (isTransferred) {
            // isUpdatable here is the value cached by the last isUpdatable() call, not a fresh
            // preference read.
            if (isUpdatable) {
                updateFile();
            }
        } else {
            if (isTransferring) {
                //停止传输
                stopTransferring();
            } else {
                //开始传输
                startTransferringAndUpdating();
            }
        }
    }

    private void startTransferringAndUpdating() {
        Log.d(TAG, "startTransferringAndUpdating");
        isTransferring = true;
        mActivity.transferFile(recordFile(tempRecordedAudio + getSelectedIndex() + suffixFile).getAbsolutePath(),
                tempRecordedAudio + getSelectedIndex() + suffixFile,
                "audio",
                new AbstractBlocklyActivity.TransferCallback() {
                    @Override
                    public void onSuccess() throws Exception {
                        isTransferred = true;
                        isTransferring = false;
                        recordStateListener.notTransferring();
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //发送更新指令
                                updateFile();
                            }
                        }, 150);
                    }

                    @Override
                    public void onFail(Throwable e) throws Exception {
                        Log.e(TAG, "transfer failed", e);
                        isTransferring = false;
                        recordStateListener.notTransferring();
                    }

                    @Override
                    public void onProgress(double progress) throws Exception {
                        recordStateListener.transferring((float) progress * 100.0F);
                    }

                });
    }

    public void updateFile() {
        Log.d(TAG, "updateFile");

        // The flag is cleared before the command is sent, so a repeated press does not send the
        // same update twice.
        setUpdateSharePreference(false);

        // Sends the temp name and the name built from the value. For example, index 1 with value
        // "X" gives "temp_audio1.m4a" and "X.m4a".
        mActivity.updateFile("", tempRecordedAudio + getSelectedIndex() + suffixFile, getSelectedValue() + suffixFile, "audio");
        isUpdatable = false;
        //主动通知
        recordStateListener.notTransferring();
    }


    private File recordFile(String filename) {
        return new File(FileUtils.getAudioDirectory(mContext), filename);
    }

    public boolean isTempRecordedAudioExist() {
        // A slot is filled only by a recording made through this instance. Without one, this
        // returns false even if the file exists on disk.
        if (tempRecordingAudioFile[getSelectedIndex()] == null) {
            Log.d(TAG, "isTempRecordedAudioExist:" + tempRecordingAudioFile[getSelectedIndex()]);
            return false;
        }
        Log.d(TAG, "isTempRecordedAudioExist:" + tempRecordingAudioFile[getSelectedIndex()].isFile());
        return tempRecordingAudioFile[getSelectedIndex()].isFile();
    }

    public boolean isUpdatable() {
        // 从sharedPreferences读取更新状态
        SharedPreferences sp = mContext.getSharedPreferences("audio", Context.MODE_PRIVATE);
        Log.d(TAG, "isUpdatable SharedPreferences:" + sp.getBoolean("mc_block_type_file_updatable" + getSelectedIndex(), false));
        // Both the stored flag for this index and a local recorded file are required. The result
        // is cached in isUpdatable.
        isUpdatable = sp.getBoolean("mc_block_type_file_updatable" + getSelectedIndex(), false) && isTempRecordedAudioExist();
        return isUpdatable;
    }

    private void setUpdateSharePreference(boolean isUpdatable) {
        Log.d(TAG, "setUpdateSharePreference:" + isUpdatable);
        mContext.getSharedPreferences("audio", Context.MODE_PRIVATE)
                .edit().putBoolean("mc_block_type_file_updatable" + getSelectedIndex(), isUpdatable).apply();
    }

    public void registerOnSharedPreferenceChangeListenerIsPlaying() {
        mContext.getSharedPreferences("mc_block_preview_is_playing", Context.MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(IsPlayingSharedPreferenceChangeListener);
    }

    public void unregisterOnSharedPreferenceChangeListenerIsPlaying() {
        mContext.getSharedPreferences("mc_block_preview_is_playing", Context.MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(IsPlayingSharedPreferenceChangeListener);
    }

    /**
     * Kept in a field because SharedPreferences does not hold a strong reference to its listeners.
     * Otherwise it could be garbage collected.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener IsPlayingSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            Log.d(TAG, "onSharedPreferenceChanged s:" + s);
            // Runs on a change to any key in that file and always re-reads the single playing
            // flag.
            if (sharedPreferences.getBoolean("mc_block_preview_is_playing", false)) {
                recordStateListener.playing();
            } else {
                recordStateListener.notPlaying();
            }
        }
    };


    /**
     * Observer for changes to options in the FieldDropdown.
     */
    private OptionsObserver mOptionsObserver = new OptionsObserver() {
        @Override
        public void onOptionsUpdated(Options options) {
            // Guards against callbacks from an Options instance this field no longer uses.
            if (options != mOptions) {
                throw new IllegalStateException("Mismatched Options instance.");
            }
            if (mOptions.isEmpty()) {
                // No options.
                mSelectedOption = null;
                mSelectedIndex = -1;
            } else {
                if (mSelectedOption != null) {
                    // Reselects by value, so the selection survives a reorder. If the value was
                    // removed, it falls back to the first option.
                    setSelectedValue(mSelectedOption.value);
                } else {
                    mSelectedIndex = 0;
                    mSelectedOption = mOptions.get(mSelectedIndex);
                }
            }
        }
    };


}
