package com.google.blockly.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Observable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.android.R;
import com.google.blockly.android.ui.fieldview.RecordStateListener;
import com.google.blockly.utils.BlockLoadingException;
import com.google.blockly.utils.FileUtils;
import com.google.blockly.utils.PlayButtonController;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;

/**
 * Field holding a list of options whose selected index also picks a temporary video slot; it
 * records through the camera app, then transfers, plays or updates the file through the activity.
 */
public final class FieldMCCameraVideo extends Field {
    private static final String TAG = FieldMCCameraVideo.class.getName();


    // Observer that keeps the selected option consistent when the options change.
    private OptionsObserver mOptionsObserver = new OptionsObserver() {
        @Override
        public void onOptionsUpdated(Options options) {
            // Each observer is registered on exactly one Options instance, so any other instance
            // means the bookkeeping is broken.
            if (options != mOptions) {
                throw new IllegalStateException("Mismatched Options instance.");
            }

            if (mOptions.isEmpty()) {
                // Clear the selected option.
                mSelectedOption = null;
                mSelectedIndex = -1;

            } else if(mSelectedOption != null) {
                // Look up the old value again so the index matches the new list; if it is gone,
                // index 0 is selected.
                setSelectedValue(mSelectedOption.value);

            } else {
                // Assigned directly, so no value-changed event is fired for this selection.
                mSelectedIndex = 0;
                mSelectedOption = mOptions.get(mSelectedIndex);
            }
        }
    };

    // Options associated with this field. Can be a dynamic source.
    private Options mOptions;

    private Context mContext;

    // The currently selected option. May be null.
    private Option mSelectedOption = null;
    // The index of the selected option.  We have to keep the index in sync with mSelectedOption
    // because two different options may have the same displayName.
    private int mSelectedIndex = 0;

    public FieldMCCameraVideo(String name) {
        super(name, 22);
        setOptions(new Options(Collections.<Option>emptyList()));
    }

    public FieldMCCameraVideo(String name, Options options) {
        super(name, 22);
        setOptions((options != null) ? options : new Options(Collections.<Option>emptyList()));

        Log.d(TAG, "options:" + mOptions.mOptionList);
        if (!mOptions.isEmpty()) {
            // setOptions has already called setSelectedIndex(0), but that returns early because
            // mSelectedIndex starts at 0, so the first option has to be assigned here or
            // mSelectedOption would stay null.
            mSelectedIndex = 0;
            mSelectedOption = mOptions.get(mSelectedIndex);
        }
    }

    public static FieldMCCameraVideo fromJson(JSONObject json) throws BlockLoadingException {
        Log.d(TAG, "FieldMCCameraVideo");
        String name = json.optString("name");
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException("field_dropdown \"name\" attribute must not be empty.");
        }

        ArrayList<Option> optionList = null;

        // Load options
        JSONArray menuOptions = json.optJSONArray("options");
        if (menuOptions != null) {
            int optionCount = (menuOptions == null) ? 0 : menuOptions.length();
            optionList = new ArrayList<>(optionCount);

            for (int j = 0; j < optionCount; j++) {
                JSONArray option = null;
                try {
                    option = menuOptions.getJSONArray(j);
                } catch (JSONException e) {
                    throw new BlockLoadingException("Error reading dropdown options.", e);
                }

                // Entries that are not two-element arrays are skipped without error.
                if (option == null || option.length() != 2) {
                    continue;
                }
                String value = null;
                String displayName = null;
                try {
                    value = option.getString(0);
                    displayName = option.getString(1);
                } catch (JSONException e) {
                    throw new BlockLoadingException("Error reading option values.", e);
                }
                // An empty display name fails the whole load rather than skipping the entry.
                if (TextUtils.isEmpty(displayName)) {
                    throw new BlockLoadingException("Option values may not be empty");
                }

                optionList.add(new Option(displayName, value));
            }
        }
        return new FieldMCCameraVideo(name, new Options(optionList));
    }

    @Override
    public FieldMCCameraVideo clone() {
        // The clone shares this Options instance, so later option updates reach both fields.
        FieldMCCameraVideo clone = new FieldMCCameraVideo(getName(), mOptions);
        clone.setSelectedIndex(mSelectedIndex);
        return clone;
    }

    @Override
    public boolean setFromString(String newValue) {
        setSelectedValue(newValue);
        return true;
    }

    /**
     * Returns the {@link Options} instance containing the options for this field.
     *
     * @return The field options.
     */
    public Options getOptions() {
        return mOptions;
    }

    /**
     * Sets the options for this field from a list, wrapping it in a new {@link Options} instance.
     *
     * @param newOptions An arbitrary list of options.
     */
    public void setOptions(List<Option> newOptions) {
        setOptions(new Options(newOptions));
    }

    /**
     * Sets the options for this field, keeping the selected value where possible and otherwise
     * selecting the first option.
     *
     * @param newOptions A new Options instance to set as endpoints for this field.
     */
    public void setOptions(Options newOptions) {
        // Passing the current instance does nothing, so the observer is never registered twice.
        if (mOptions != newOptions) {
            if (mOptions != null) {
                mOptions.unregisterObserver(mOptionsObserver);
            }
            mOptions = newOptions;
            mOptions.registerObserver(mOptionsObserver);
            if (mOptions.isEmpty()) {
                // Clear selected option.
                mSelectedIndex = -1;
                mSelectedOption = null;
            } else if (mSelectedOption == null) {
                // Select the first option.
                setSelectedIndex(0);
            } else {
                // Ensure consistent index.
                setSelectedValue(mSelectedOption.value);
            }
        }
    }

    /**
     * Returns the value corresponding to the selected option, or null if none was selected.
     *
     * @return The value corresponding to the selected option, or null.
     */
    public String getSelectedValue() {
        return (mSelectedOption == null) ? null : mSelectedOption.value;
    }

    /**
     * Sets the selection to the first option in {@link #mOptions} that matches the newValue.
     */
    public void setSelectedValue(String newValue) {
        Log.d(TAG, "setSelectedValue newValue:" + newValue);
        if (mOptions.isEmpty()) {
            // Read the old value before clearing so the change event carries it; the new value is
            // reported as "" rather than null.
            String oldValue = getSerializedValue();
            // Clear selected option.
            mSelectedIndex = -1;
            mSelectedOption = null;
            fireValueChanged(oldValue, "");

        } else {
            int index = mOptions.getIndexForValue(newValue);
            // Unknown values are mapped to index 0.
            setSelectedIndex((index == -1) ? 0 : index);
        }
    }

    /**
     * Sets the selection to the first option in {@link #mOptions} that matches the newDisplayName.
     */
    public void setSelectedDisplayName(String newDisplayName) {
        Log.d(TAG, "setSelectedValue newDisplayName:" + newDisplayName);
        if (mOptions.isEmpty()) {
            String oldValue = getSerializedValue();
            // Clear selected option.
            mSelectedIndex = -1;
            mSelectedOption = null;
            fireValueChanged(oldValue, "");

        } else {
            int index = mOptions.getIndexForDisplayName(newDisplayName);
            // Unknown values are mapped to index 0.
            setSelectedIndex((index == -1) ? 0 : index);
        }
    }

    /**
     * Returns the display name of the selected option. This can be null if options have not been
     * provided.
     * @return The currently selected display name. May return null.
     */
    public String getSelectedDisplayName() {
        return (mSelectedOption == null) ? null : mSelectedOption.displayName;
    }

    /**
     * Returns the array index of the currently selected option. When there are no options, this
     * index will be -1.
     *
     * @return The array index of the currently select option, or -1 if there are no options.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Sets the selected option by index within {@link #mOptions}. The caller must insure the index
     * is within range.
     *
     * @param newIndex The index in {@link #mOptions} of the option to set.
     */
    public void setSelectedIndex(int newIndex) {
        Log.d(TAG, "setSelectedIndex index:" + newIndex);
        // -1 is rejected, so callers must handle empty options before calling this.
        if (newIndex < 0 || newIndex >= mOptions.size()) {
            throw new IllegalArgumentException(
                    "Index must be between 0 and the number of options - 1");
        }
        // No event is fired when the index is unchanged.
        if (mSelectedIndex != newIndex) {
            String oldValue = getSerializedValue();
            mSelectedIndex = newIndex;
            mSelectedOption = mOptions.get(mSelectedIndex);
            fireValueChanged(oldValue, getSerializedValue());
        }
    }

    /**
     * @return A list of the display names of all options.
     */
    public List<String> getDisplayNames() {
        List<String> result = new ArrayList<String>(mOptions.size());
        for (int i=0; i < mOptions.size(); ++i) {
            result.add(mOptions.get(i).displayName);
        }
        return result;
    }

    /**
     * @return list array of drawable id item
     */
    public int getDrawableIdArray() {
        return R.array.rv_list_video_image;
    }

    /**
     * @return getSelectedValue
     */
    @Override
    public String getSerializedValue() {
        return getSelectedValue();
    }

    /**
     * Interface for observing changes to the fields options.
     */
    public interface OptionsObserver {
        /**
         * Called when a field's options are modified.
         *
         * @param options the {@link Options} that were updated. It will be the same
         *                as when this observer was registered.
         */
        void onOptionsUpdated(Options options);
    }

    /**
     * Wrapper class for Options list objects. Handles observer maintenance and update notifications.
     */
    public static class Options extends Observable<OptionsObserver> {
        /**
         * Editing this list directly bypasses observer notification; use updateOptions.
         */
        public final List<Option> mOptionList = new ArrayList<>();

        /**
         * Constructor.
         *
         * @param newOptions An arbitrary list of Options.
         */
        public Options(List<Option> newOptions) {
            // Copies the references, so later changes to the caller's list do not affect this
            // instance.
            mOptionList.addAll(newOptions);
        }

        @Override
        public Options clone() {
            // The copy has no registered observers.
            return new Options(mOptionList);
        }

        public boolean isEmpty() {
            return mOptionList.isEmpty();
        }

        public int size() {
            return mOptionList.size();
        }

        public Option get(int index) {
            if (index < 0 || mOptionList.size() <= index) {
                throw new IllegalArgumentException(
                        "Index " + index + " is out of bounds. " + mOptionList.size() + "Options.");
            }
            return mOptionList.get(index);
        }

        /**
         * @return The array index corresponding to {@code value} or -1 if not found.
         */
        public int getIndexForValue(String value) {
            // The first match wins, so a later duplicate value can never be selected by value.
            for (int i = 0, count = mOptionList.size(); i < count; ++i) {
                if (TextUtils.equals(value, mOptionList.get(i).value)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * @return The array index corresponding to {@code displayName} or -1 if not found.
         */
        public int getIndexForDisplayName(String displayName) {
            for (int i = 0, count = mOptionList.size(); i < count; ++i) {
                if (TextUtils.equals(displayName, mOptionList.get(i).displayName)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Updates the options list and notifies any observers of the change.
         *
         * @param newOptions The new options list.
         */
        public void updateOptions(List<Option> newOptions) {
            mOptionList.clear();
            mOptionList.addAll(newOptions);

            // Notify any observers.
            for (OptionsObserver observer : mObservers) {
                observer.onOptionsUpdated(this);
            }
        }

        /**
         * Copies values from another Options instance into this instance and notifies the observers
         *  of the change.
         *
         * @param other The {@link Options} instance from which to copy values.
         */
        public void copyFrom(Options other) {
            updateOptions(other.mOptionList);
        }
    }

    /**
     * One entry in the option list of a {@link FieldMCCameraVideo}.
     */
    public static class Option {
        public final String value;
        public final String displayName;

        public Option(String value, String displayName) {
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("Dropdown option value cannot be null or empty");
            }
            this.value = value;
            // An empty display name falls back to the value.
            this.displayName = (TextUtils.isEmpty(displayName)) ? value : displayName;
        }
    }

    public boolean isTempAction() {
        return isTempAction;
    }

    public void setTempAction(boolean tempAction) {
        isTempAction = tempAction;
    }

    private boolean isUpdatable = false;
    private boolean isTransferring = false;
    private boolean isTransferred = false;
    private boolean isPlaying = false;
    private boolean isTempAction = false;

    /**
     * One slot per selected option index; only indexes 0 to 4 fit in the array.
     */
    private File[] tempVideoFile = new File[5];

    private String tempRecordedVideo = "temp_video";

    private RecordStateListener recordStateListener;

    private AbstractBlocklyActivity mActivity;

    private Handler mHandler = new Handler();

    private String suffixFile = "";

    public void setRecordStateListener(RecordStateListener recordStateListener) {
        this.recordStateListener = recordStateListener;
    }

    public void setContext(@NonNull Context context) {
        this.mContext = context;
        // The context must be an AbstractBlocklyActivity or this cast throws ClassCastException.
        this.mActivity = (AbstractBlocklyActivity)mContext;

        // SharedPreferences holds listeners weakly, so the field reference is what keeps this
        // listener alive; registering the same one again has no extra effect.
        registerOnSharedPreferenceChangeListenerIsPlaying();
    }

    public void registerOnSharedPreferenceChangeListenerIsPlaying() {
        mContext.getSharedPreferences("mc_block_preview_is_playing", MODE_PRIVATE)
                .registerOnSharedPreferenceChangeListener(IsPlayingSharedPreferenceChangeListener);
    }

    public void unregisterOnSharedPreferenceChangeListenerIsPlaying() {
        mContext.getSharedPreferences("mc_block_preview_is_playing", MODE_PRIVATE)
                .unregisterOnSharedPreferenceChangeListener(IsPlayingSharedPreferenceChangeListener);
    }

    private SharedPreferences.OnSharedPreferenceChangeListener IsPlayingSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            Log.d(TAG, "onSharedPreferenceChanged s:" + s);
            // Any key change re-reads the playing flag; recordStateListener must be set before the
            // first change or this throws.
            if (sharedPreferences.getBoolean("mc_block_preview_is_playing", false)) {
                recordStateListener.playing();
            } else {
                recordStateListener.notPlaying();
            }
        }
    };

    public void prepRecordVideo() {
        Log.d(TAG, "prepRecordVideo");
        startRecordingVideo();
    }

    private void startRecordingVideo() {
        Log.d(TAG, "startRecordingVideo");
        dispatchRecordVideoIntent();
    }

    private void dispatchRecordVideoIntent() {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The capture app is asked to stop after 5 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 5);
        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the video should go
            File imageFile = null;

            try {
                imageFile = createVideoFile();
                // If file creation fails, the error is logged and the camera is not launched.
                tempVideoFile[getSelectedIndex()] = imageFile;
                // The option's new video is not on the robot yet.
                setTransferredSharePreference(false);
            } catch (IOException ex) {
                Log.e(TAG, "createVideoFile failed", ex);
                return;
            }
            // Continue only if the File was successfully created
            if (tempVideoFile[getSelectedIndex()] != null) {
                Uri imageURI = FileProvider.getUriForFile(mContext, FileUtils.getFileProviderAuthority(mContext),
                        tempVideoFile[getSelectedIndex()]);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageURI);
                ((Activity) mContext).startActivityForResult(intent, 2);
            }
        }
    }

    private File createVideoFile() throws IOException {
        Log.d(TAG, "createVideoFile");
        File storageDir = FileUtils.getVideoDirectory(mContext);
        // Name is prefix, index and suffix, e.g. index 2 with an empty suffix gives "temp_video2".
        File image = new File(storageDir, tempRecordedVideo + getSelectedIndex() + suffixFile);
        // Creates or truncates the file to zero bytes so FileProvider can hand out a URI for an
        // existing file before the camera writes into it.
        PrintWriter pw = new PrintWriter(image);
        pw.print("");
        pw.close();
        Log.d(TAG, "image.getAbsolutePath():" + image.getAbsolutePath());
        return image;
    }

    public void stopPlayingVideo() {
        Log.d(TAG, "stopPlayingVideo");
        mActivity.sendStopPlayingAudioCommand("", getSelectedValue() + suffixFile, "video");

        Log.d(TAG, "stopPlayingVideo playBtnStopFile");
        PlayButtonController.getInstance(mContext).setStopFile();
    }

    public void startPlayingVideo(@NonNull String filename, boolean replay) {
        Log.d(TAG, "startPlayingAudio");
        mActivity.sendStartPlayingAudioCommand("", filename + suffixFile, "video", replay);

        Log.d(TAG, "startPlayingVideo playBtnPlayFile");
        PlayButtonController.getInstance(mContext).setPlayFile();
    }

    public void prepPreviewVideo() {
        Log.d(TAG, "prepPreviewVideo");
        setTempAction(true);
        if (isTransferred()) {
            Log.d(TAG, "isTransferred");
            if (isPlaying) {
                stopPlayingVideo();
            } else {
                // The suffix is left off here because startPlayingVideo appends it.
                startPlayingVideo(tempRecordedVideo + getSelectedIndex(), true);
            }
        } else if (isTransferring) {
            stopTransferring();
        } else {
            startTransferringAndPlaying();
        }
    }

    public void stopTransferring() {
        Log.d(TAG, "stopTransferring");
        isTransferring = false;
    }

    private void startTransferringAndPlaying() {
        Log.d(TAG, "startTransferringAndPlaying");
        isTransferring = true;
        // Expects the recording for the current index to be in the video directory under the same
        // name.
        File transferVideoFile = recordFile(tempRecordedVideo + getSelectedIndex() + suffixFile);
        mActivity.transferFile(transferVideoFile.getAbsolutePath(), tempRecordedVideo + getSelectedIndex() + suffixFile, "video", new AbstractBlocklyActivity.TransferCallback() {
            @Override
            public void onSuccess() throws Exception {
                isTransferred = true;
                // Like the updatable flag, this key has an index suffix, so only this option is
                // marked as transferred.
                setTransferredSharePreference(isTransferred);
                isTransferring = false;
                recordStateListener.notTransferring();

                // Playback starts 150 ms later on the thread that created mHandler, after the
                // listener has been told the transfer ended.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPlayingVideo(tempRecordedVideo + getSelectedIndex(), true);
                    }
                }, 150);
            }

            @Override
            public void onProgress(double progress) throws Exception {

                // Progress is scaled by 100 for the listener, e.g. 0.42 becomes 42.0.
                recordStateListener.transferring(((float)progress) * (float)100);
            }

            @Override
            public void onFail(Throwable th) throws Exception {
                Log.e(TAG, "transferFile failed", th);
                isTransferring = false;
                recordStateListener.notTransferring();
            }
        });
    }

    public void prepUpdatePicture() {
        Log.d(TAG, "prepUpdatePicture");
        setTempAction(false);
        if (isTransferred()) {
            if (isUpdatable) {
                updateFile();
            }
        } else if (isTransferring) {
            stopTransferring();
        } else {
            startTransferringAndUpdating();
        }
    }

    private void startTransferringAndUpdating() {
        Log.d(TAG, "startTransferringAndUpdating");
        isTransferring = true;
        File transferVideoFile = recordFile(tempRecordedVideo + getSelectedIndex() + suffixFile);
        mActivity.transferFile(transferVideoFile.getAbsolutePath(), tempRecordedVideo + getSelectedIndex() + suffixFile, "video", new AbstractBlocklyActivity.TransferCallback() {
            @Override
            public void onSuccess() throws Exception {
                isTransferred = true;
                setTransferredSharePreference(isTransferred);
                isTransferring = false;

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateFile();
                    }
                }, 150);
            }

            @Override
            public void onProgress(double progress) throws Exception {

                recordStateListener.transferring(((float)progress) * (float)100);
            }

            @Override
            public void onFail(Throwable th) throws Exception {
                Log.e(TAG, "transferFile failed", th);
                isTransferring = false;
                recordStateListener.notTransferring();
            }
        });
    }

    public void updateFile() {
        Log.d(TAG, "updateFile");
        isUpdatable = false;
        setUpdateSharePreference(isUpdatable);
        recordStateListener.notTransferring();
        // The recorded temp file is the source and the selected value plus suffix names the
        // target.
        mActivity.updateFile("", tempRecordedVideo + getSelectedIndex() + suffixFile, getSelectedValue() + suffixFile, "video");
    }

    private File recordFile(@NonNull String fileName) {
        File file = new File(FileUtils.getVideoDirectory(mContext), fileName);
        return file;
    }

    public boolean isTempRecordedVideoExist() {
        boolean isExist = false;
        Log.d(TAG, "isTempRecordedVideoExist:" + tempVideoFile[getSelectedIndex()]);
        if (tempVideoFile[getSelectedIndex()] == null) {
            Log.d(TAG, "tempVideoFile:" + tempVideoFile[getSelectedIndex()]);
        } else {
            Log.d(TAG, "tempVideoFile.isFile():" + tempVideoFile[getSelectedIndex()].isFile());
            Log.d(TAG, "tempVideoFile.length():" + tempVideoFile[getSelectedIndex()].length());
            // createVideoFile leaves an empty placeholder, so a zero length means nothing was
            // recorded into it yet.
            if (tempVideoFile[getSelectedIndex()].length() == 0) {
                isExist = false;
            } else {
                isExist = tempVideoFile[getSelectedIndex()].isFile();
            }
        }
        return isExist;
    }

    public boolean isUpdatable() {
        // The unsuffixed key works once: when set, it is reset to false and its true value is
        // copied into the key for the current index, so only the option selected at that moment
        // becomes updatable.
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("video", MODE_PRIVATE);
        Log.d(TAG, "isUpdatable SharedPreferences:" + mSharedPreferences.getBoolean("mc_block_type_file_updatable", false));
        if (mSharedPreferences.getBoolean("mc_block_type_file_updatable", false)) {
            isUpdatable = true;
            mSharedPreferences.edit().putBoolean("mc_block_type_file_updatable", false).apply();
            setUpdateSharePreference(isUpdatable);
            return isUpdatable;
        } else {
            Log.d(TAG, "isUpdatable SharedPreferences:" + mSharedPreferences.getBoolean("mc_block_type_file_updatable" + getSelectedIndex(), false));
            // The per-index flag alone is not enough; the recorded file for this index must also
            // exist with content.
            if (mSharedPreferences.getBoolean("mc_block_type_file_updatable" + getSelectedIndex(), false) && isTempRecordedVideoExist()) {
                isUpdatable = true;
                return isUpdatable;
            } else {
                isUpdatable = false;
                return isUpdatable;
            }
        }
    }

    private void setUpdateSharePreference(boolean is) {
        Log.d(TAG, "setUpdateSharePreference:" + is);
        // One key per index, e.g. index 3 writes "mc_block_type_file_updatable3".
        mContext.getSharedPreferences("video", MODE_PRIVATE).edit().putBoolean("mc_block_type_file_updatable" + getSelectedIndex(), is).apply();
    }

    private boolean isTransferred() {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences("video", MODE_PRIVATE);
        Log.d(TAG, "isTransferred SharedPreferences:" + mSharedPreferences.getBoolean("mc_block_type_file_transferred" + getSelectedIndex(), true));
        // An absent key reads as true, so before any transfer has been recorded the field plays or
        // updates directly instead of transferring.
        return mSharedPreferences.getBoolean("mc_block_type_file_transferred" + getSelectedIndex(), true);
    }

    private void setTransferredSharePreference(boolean is) {
        Log.d(TAG, "setTransferredSharePreference:" + is);
        mContext.getSharedPreferences("video", MODE_PRIVATE).edit().putBoolean("mc_block_type_file_transferred" + getSelectedIndex(), is).apply();
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
