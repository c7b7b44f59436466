package com.google.blockly.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Observable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.android.ui.fieldview.RecordStateListener;
import com.google.blockly.utils.BlockLoadingException;
import com.google.blockly.utils.FileUtils;
import com.google.blockly.utils.PlayButtonController;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field with an editable multiple choice menu.
 */
public final class FieldMCCameraPicture extends Field {
    private static final String TAG = FieldMCCameraPicture.class.getName();

    /**
     * new Handler() binds to the constructing thread's Looper. The field must be created on a
     * thread that has one, or the constructor throws.
     */
    private Handler mHandler = new Handler();

    private Context mContext;
    private AbstractBlocklyActivity mActivity;

    /**
     * A list of options.
     * <p/>
     * Not to be confused with {@link Option}, each {@code Options} instance holds a list of {@code Option}s.
     */
    public static class Options extends Observable<OptionsObserver> {

        public final List<Option> mOptionList = new ArrayList<>();

        public Options(List<Option> options) {
            mOptionList.addAll(options);
        }

        /**
         * Shallow clone of this {@code Options} instance.
         */
        @Override
        public Options clone() {
            // Copies the list but shares the Option objects. These are immutable, so sharing is
            // harmless.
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
                throw new IllegalArgumentException("Index " + index + " is out of bounds. "
                        + mOptionList.size() + "Options.");
            }

            return mOptionList.get(index);
        }

        /**
         * @param value The option value to find.
         *
         * @return The index of the first menu option with the given {@code value}, or -1 if not found.
         */
        public int getIndexForValue(String value) {
            for (int i = 0, size = mOptionList.size(); i < size; i++) {
                // TextUtils.equals treats two nulls as equal. Option values are never empty, so a
                // null or empty query matches nothing and returns -1.
                if (TextUtils.equals(value, mOptionList.get(i).value)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * @param displayName The option display name to find.
         *
         * @return The index of the first menu option with the given {@code displayName}, or -1 if not found.
         */
        public int getIndexForDisplayName(String displayName) {
            for (int i = 0, size = mOptionList.size(); i < size; i++) {
                if (TextUtils.equals(displayName, mOptionList.get(i).displayName)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Replace the current set of {@link Option}s with the provided {@code options}, and then notify all
         * registered {@link OptionsObserver}s.
         *
         * @param options The new set of {@link Option}s for this {@code Options} instance.
         */
        public void updateOptions(List<Option> options) {
            // The list is replaced before observers run, so each observer sees the new options.
            mOptionList.clear();
            mOptionList.addAll(options);
            for (OptionsObserver observer : mObservers) {
                observer.onOptionsUpdated(this);
            }
        }

        /**
         * other must be a different instance. For the same instance, updateOptions clears the
         * shared list before reading it, and this ends up empty.
         */
        public void copyFrom(Options other) {
            updateOptions(other.mOptionList);
        }
    }

    /**
     * Observe changes to the a {@link Options} instance.
     */
    public interface OptionsObserver {
        /**
         * Called after the full set of {@code options} have been updated.
         */
        void onOptionsUpdated(Options options);
    }

    private Options mOptions;
    private Option mSelectedOption = null;
    private int mSelectedIndex = 0;

    private OptionsObserver mOptionsObserver = new OptionsObserver() {
        @Override
        public void onOptionsUpdated(Options options) {
            // Guards against a stale registration. setOptions unregisters from the old instance
            // before registering with the new one.
            if (options != mOptions) {
                throw new IllegalStateException("Mismatched Options instance.");
            }

            if (mOptions.isEmpty()) {
                mSelectedOption = null;
                mSelectedIndex = -1;
            } else if (mSelectedOption != null) {
                // Selected item might moved. Re-select the item that has the same value.
                setSelectedValue(mSelectedOption.value);
            } else {
                // Automatically select
                mSelectedIndex = 0;
                mSelectedOption = mOptions.get(mSelectedIndex);
            }
        }
    };

    private boolean isUpdatable = false;
    private boolean isTransferring = false;
    private boolean isTransferred = false;
    private boolean isPlaying = false;
    private boolean isTempAction = false;
    private RecordStateListener recordStateListener;
    /**
     * One slot per option index, filled by dispatchTakePictureIntent. The selected index must stay
     * in 0..4 whenever a picture method runs. With empty options the index is -1 and any access
     * here throws ArrayIndexOutOfBoundsException.
     */
    private File tempPictureFile[] = new File[5];
    private String tempRecordedPicture = "temp_picture";
    private String suffixFile = ".jpg";

    /**
     * An instance of this class represents a single menu option. You can set the name to be the view and value when
     * tags or event data parsing.
     */
    public static class Option {
        public final String value;
        public final String displayName;

        public Option(String value, String displayName) {
            // An empty displayName falls back to the value, so display lookups always have text.
            if (TextUtils.isEmpty(value)) {
                throw new IllegalArgumentException("Dropdown option value cannot be null or empty");
            }
            this.value = value;
            this.displayName = TextUtils.isEmpty(displayName) ? value : displayName;
        }
    }

    /**
     * Construct a new instance. Call {@link #setOptions(Options)} or {@link #setOptions(List)}
     * immediately after construction to provide menu options for the right-hand dropdown.
     *
     * @param name {@inheritDoc}
     */
    public FieldMCCameraPicture(String name) {
        super(name, 21);
        setOptions(new Options(Collections.<Option>emptyList()));
    }

    /**
     * Construct a new instance that shares an existing {@link Options} instance with other fields.
     *
     * @param name    {@inheritDoc}
     * @param options An {@link Options} instances that may (should) be shared among multiple
     *                {@code FieldMCCameraPicture} instances.
     */
    public FieldMCCameraPicture(String name, Options options) {
        super(name, 21);
        setOptions(options != null ? options : new Options(Collections.<Option>emptyList()));
        Log.d(TAG, "options:" + mOptions.mOptionList);
        // setOptions alone leaves no option selected here: mSelectedIndex already starts at 0, so
        // its setSelectedIndex(0) sees no change and returns early with mSelectedOption still
        // null. These lines set the first option directly, without firing a change event.
        if (!mOptions.isEmpty()) {
            mSelectedIndex = 0;
            mSelectedOption = mOptions.get(mSelectedIndex);
        }
    }

    /**
     * Constructs a new multiple choice with a set of options, like below.
     * <p/>
     * <field name="WORD">1</field> parent field
     * <p/>
     * <item>
     * <pre><p>option[ <br/>
     *          [1", "1"], <br/>
     *          [2", "2"], <br/>
     *          [3", "3"], <br/>
     *         ]</p></pre>
     * </item>
     *
     * @param json The JSON definition holding the "name" and optional "options" keys. Each option is a
     *             JSONArray of { DisplayText, Value }.
     */
    public static FieldMCCameraPicture fromJson(JSONObject json) throws BlockLoadingException {
        Options options = null;
        // Required: name
        String name = json.optString("name");
        if (TextUtils.isEmpty(name)) {
            throw new BlockLoadingException("field_dropdown \"name\" attribute must not be empty.");
        }
        // Optional: options
        JSONArray optionsJson = json.optJSONArray("options");
        // When "options" is missing, null is passed on and the constructor creates an empty
        // Options.
        if (optionsJson != null) {
            final int size = optionsJson == null ? 0 : optionsJson.length();
            final List<Option> optionList = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
                JSONArray optionJson;
                try {
                    optionJson = optionsJson.getJSONArray(i);
                } catch (JSONException e) {
                    throw new BlockLoadingException("Error reading dropdown options.", e);
                }
                // Entries that are arrays of any length other than 2 are skipped silently. A
                // non-array entry throws on the line above.
                if (optionJson == null || optionJson.length() != 2) {
                    continue;
                }
                try {
                    // Index 0 is the display text and index 1 is the value, so ["One", "1"] shows
                    // "One" and serializes "1".
                    String text = optionJson.getString(0);
                    String value = optionJson.getString(1);
                    if (TextUtils.isEmpty(value)) {
                        throw new BlockLoadingException("Option values may not be empty");
                    }
                    optionList.add(new Option(value, text));
                } catch (JSONException e) {
                    throw new BlockLoadingException("Error reading option values.", e);
                }
            }
            options = new Options(optionList);
        }
        return new FieldMCCameraPicture(name, options);
    }

    @Override
    public FieldMCCameraPicture clone() {
        // Shares the same Options instance, so later updateOptions calls reach both fields.
        FieldMCCameraPicture field = new FieldMCCameraPicture(getName(), mOptions);
        field.setSelectedIndex(mSelectedIndex);
        return field;
    }

    @Override
    public boolean setFromString(String newValue) {
        // Always returns true. A value not among the options selects the first option.
        setSelectedValue(newValue);
        return true;
    }

    public Options getOptions() {
        return mOptions;
    }

    public void setOptions(Options newOptions) {
        // Skipping the same instance avoids registering the observer twice, which Observable
        // rejects with IllegalStateException.
        if (mOptions != newOptions) {
            if (mOptions != null) {
                mOptions.unregisterObserver(mOptionsObserver);
            }
            mOptions = newOptions;
            mOptions.registerObserver(mOptionsObserver);
            if (mOptions.isEmpty()) {
                mSelectedIndex = -1;
                mSelectedOption = null;
            } else {
                if (mSelectedOption == null) {
                    setSelectedIndex(0);
                } else {
                    // Existing selection's index might have changed.
                    setSelectedValue(mSelectedOption.value);
                }
            }
        }
    }

    public void setOptions(List<Option> options) {
        setOptions(new Options(options));
    }

    public String getSelectedValue() {
        return mSelectedOption == null ? null : mSelectedOption.value;
    }
    /**
     * Sets the dropdown selection to the given value.
     *
     * @param newValue The value of the option to select. If not found, defaults to selecting first option,
     *                 and firing change events as long as the selection changes in the process.
     */
    public void setSelectedValue(String newValue) {
        Log.d(TAG, "setSelectedValue newValue:" + newValue);
        if (mOptions.isEmpty()) {
            String serializedValue = getSerializedValue();
            mSelectedIndex = -1;
            mSelectedOption = null;
            // Reports the loss of selection as a change from the old serialized value to "".
            fireValueChanged(serializedValue, "");
        } else {
            int index = mOptions.getIndexForValue(newValue);
            // An unknown or null value falls back to the first option. Because setSelectedIndex
            // only fires on an index change, a fallback to the index already selected fires
            // nothing.
            setSelectedIndex(index == -1 ? 0 : index);
        }
    }
    /**
     * Sets the dropdown selection to the given {@code newDisplayName}.
     *
     * @param newDisplayName The name of the option to select. If not found, defaults to selecting the first.
     */
    public void setSelectedDisplayName(String newDisplayName) {
        Log.d(TAG, "setSelectedValue newDisplayName:" + newDisplayName);
        if (mOptions.isEmpty()) {
            String serializedValue = getSerializedValue();
            mSelectedIndex = -1;
            mSelectedOption = null;
            fireValueChanged(serializedValue, "");
        } else {
            int index = mOptions.getIndexForDisplayName(newDisplayName);
            setSelectedIndex(index == -1 ? 0 : index);
        }
    }

    public String getSelectedDisplayName() {
        return mSelectedOption == null ? null : mSelectedOption.displayName;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Sets the displayed dropdown selection to the option at the given {@code index}.
     *
     * @param newIndex The index of the option to select.
     */
    public void setSelectedIndex(int newIndex) {
        Log.d(TAG, "setSelectedIndex index:" + newIndex);
        if (newIndex < 0 || newIndex >= mOptions.size()) {
            throw new IllegalArgumentException("Index must be between 0 and the number of options - 1");
        }
        // When the index is unchanged, nothing is fired and mSelectedOption is not re-read.
        if (mSelectedIndex != newIndex) {
            String oldValue = getSerializedValue();
            mSelectedIndex = newIndex;
            mSelectedOption = mOptions.get(mSelectedIndex);
            fireValueChanged(oldValue, getSerializedValue());
        }
    }

    public List<String> getDisplayNames() {
        // The order matches option indices, so a position in this list can be passed to
        // setSelectedIndex.
        List<String> optionDisplayNames = new ArrayList<>(mOptions.size());
        for (int i = 0; i < mOptions.size(); i++) {
            optionDisplayNames.add(mOptions.get(i).displayName);
        }
        return optionDisplayNames;
    }

    public int getDrawableIdArray() {
        return com.google.blockly.android.R.array.rv_list_photo_image;
    }

    @Override
    public String getSerializedValue() {
        return getSelectedValue();
    }

    public boolean isTempAction() {
        return isTempAction;
    }

    public void setTempAction(boolean tempAction) {
        isTempAction = tempAction;
    }

    public void setRecordStateListener(RecordStateListener recordStateListener) {
        this.recordStateListener = recordStateListener;
    }

    public void setContext(Context context) {
        this.mContext = context;
        // The context must be an AbstractBlocklyActivity, otherwise this cast throws
        // ClassCastException. Every later call that registers or reads preferences needs this
        // method to have run first.
        mActivity = (AbstractBlocklyActivity) context;
        // Each call registers the listener again on the same preferences. Pair it with
        // unregisterOnSharedPreferenceChangeListenerIsPlaying when the field is no longer shown.
        registerOnSharedPreferenceChangeListenerIsPlaying();
    }

    public void registerOnSharedPreferenceChangeListenerIsPlaying() {
        SharedPreferences isPlayingSharedPreferences = mContext.getSharedPreferences("mc_block_preview_is_playing", Context.MODE_PRIVATE);
        isPlayingSharedPreferences.registerOnSharedPreferenceChangeListener(IsPlayingSharedPreferenceChangeListener);
    }

    public void unregisterOnSharedPreferenceChangeListenerIsPlaying() {
        SharedPreferences isPlayingSharedPreferences = mContext.getSharedPreferences("mc_block_preview_is_playing", Context.MODE_PRIVATE);
        isPlayingSharedPreferences.unregisterOnSharedPreferenceChangeListener(IsPlayingSharedPreferenceChangeListener);
    }
    private SharedPreferences.OnSharedPreferenceChangeListener IsPlayingSharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
            Log.d(TAG, "onSharedPreferenceChanged s:" + s);
            boolean isPlaying= sharedPreferences.getBoolean("mc_block_preview_is_playing", false);
            if (isPlaying) {
                recordStateListener.playing();
            } else {
                recordStateListener.notPlaying();
            }
        }
    };
    public void prepTakePicture() {
        Log.d(TAG, "prepTakePicture");
        startTakingPicture();
    }
    private void startTakingPicture() {
        Log.d(TAG, "startTakingPicture");
        dispatchTakePictureIntent();
    }
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                // On IOException the error is logged and the camera is not launched.
                tempPictureFile[getSelectedIndex()] = createImageFile();
                // The option's new picture is not on the robot yet.
                setTransferredSharePreference(false);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Log.e(TAG, "createImageFile failed", ex);
                return;
            }
            // Continue only if the File was successfully created
            if (tempPictureFile[getSelectedIndex()] != null) {
                Uri photoURI = FileProvider.getUriForFile(mContext,
                        FileUtils.getFileProviderAuthority(mContext),
                        tempPictureFile[getSelectedIndex()]);
                // With EXTRA_OUTPUT set, the camera app writes the full image to this URI and not
                // into the result intent. The activity receives the result under request code 1.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                ((Activity) mContext).startActivityForResult(takePictureIntent, 1);
            }
        }
    }
    private File createImageFile() throws IOException {
        // Create an image file name
        Log.d(TAG, "createImageFile");
        File storageDir = FileUtils.getPictureDirectory(mContext);
        // The name comes from the selected index, so each option keeps its own file. Index 2 gives
        // "temp_picture2.jpg", and a new capture for the same index reuses that file.
        File image = new File(storageDir, tempRecordedPicture + getSelectedIndex() + suffixFile);
        // Opening a PrintWriter creates the file, or truncates it to length 0, before the camera
        // writes to it. If the capture is cancelled the file stays empty, and
        // isTempRecordedPictureExist then reports it as absent.
        PrintWriter writer = new PrintWriter(image);
        writer.print("");
        writer.close();
        Log.d(TAG, "image.getAbsolutePath():" + image.getAbsolutePath());
        return image;
    }
    public void stopPlayingPicture() {
        Log.d(TAG, "stopPlayingPicture");
        mActivity.sendStopPlayingAudioCommand("", getSelectedValue() + suffixFile, "picture");
        Log.d(TAG, "stopPlayingPicture playBtnStopFile:" + getSelectedValue() + suffixFile);
        PlayButtonController.getInstance(mContext).setStopFile();
    }
    public void startPlayingPicture(String fileName, boolean playLoop) {
        Log.d(TAG, "startPlayingPicture:" + playLoop);
        mActivity.sendStartPlayingAudioCommand("", fileName + suffixFile, "picture", playLoop);
        Log.d(TAG, "sendStartPlayingPictureCommand playBtnPlayFile:" + fileName + suffixFile);
        PlayButtonController.getInstance(mContext).setPlayFile();
    }
    public void prepPreviewPicture() {
        Log.d(TAG, "prepPreviewPicture");
        setTempAction(true);
        if (isTransferred()) {
            Log.d(TAG, "isTransferred");
            // isPlaying changes only through setPlaying, so this toggle depends on the caller
            // keeping it in step with the playback state.
            if (isPlaying) {
                stopPlayingPicture();
            } else {
                // Preview plays the temp file for the selected index, for example "temp_picture0"
                // plus ".jpg".
                startPlayingPicture(tempRecordedPicture + getSelectedIndex(), true);
            }
        } else {
            if (isTransferring) {
                stopTransferring();
            } else {
                startTransferringAndPlaying();
            }
        }
    }
    public void stopTransferring() {
        Log.d(TAG, "stopTransferring");
        isTransferring = false;
    }
    private void startTransferringAndPlaying() {
        Log.d(TAG, "startTransferringAndPlaying");
        isTransferring = true;
        mActivity.transferFile(recordFile(tempRecordedPicture + getSelectedIndex() + suffixFile).getAbsolutePath(),
                tempRecordedPicture + getSelectedIndex() + suffixFile, "picture",
                new AbstractBlocklyActivity.TransferCallback() {
                    @Override
                    public void onSuccess() throws Exception {
                        // Stored in preferences as well as the field, so isTransferred() sees it
                        // on later calls. Note that isTransferred() reads only the preference.
                        isTransferred = true;
                        setTransferredSharePreference(true);
                        isTransferring = false;
                        recordStateListener.notTransferring();
                        // Runs on the thread that constructed this field, 150 ms after success.
                        // getSelectedIndex() is read at that moment, not when the transfer
                        // started.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startPlayingPicture(tempRecordedPicture + getSelectedIndex(), true);
                            }
                        }, 150);
                    }

                    @Override
                    public void onProgress(double progress) throws Exception {
                        // Scales the fraction to a percentage: 0.42 becomes 42.0.
                        recordStateListener.transferring((float) progress * 100.0f);
                    }

                    @Override
                    public void onFail(Throwable error) throws Exception {
                        Log.e(TAG, "transferFile failed", error);
                        isTransferring = false;
                        recordStateListener.notTransferring();
                    }
                }
        );
    }
    public void prepUpdatePicture() {
        Log.d(TAG, "prepUpdatePicture");
        setTempAction(false);
        if (isTransferred()) {
            // Acts only if isUpdatable() was called earlier and set the field flag. This method
            // does not read the preference itself.
            if (isUpdatable) {
                updateFile();
            }
        } else {
            if (isTransferring) {
                stopTransferring();
            } else {
                startTransferringAndUpdating();
            }
        }
    }
    private void startTransferringAndUpdating() {
        Log.d(TAG, "startTransferringAndUpdating");
        isTransferring = true;
        mActivity.transferFile(recordFile(tempRecordedPicture + getSelectedIndex() + suffixFile).getAbsolutePath(),
                tempRecordedPicture + getSelectedIndex() + suffixFile, "picture",
                new AbstractBlocklyActivity.TransferCallback() {
                    @Override
                    public void onSuccess() throws Exception {
                        isTransferred = true;
                        setTransferredSharePreference(true);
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
                        recordStateListener.transferring((float) progress * 100.0f);
                    }

                    @Override
                    public void onFail(Throwable error) throws Exception {
                        Log.e(TAG, "transferFile failed", error);
                        isTransferring = false;
                        recordStateListener.notTransferring();
                    }
                }
        );
        io.reactivex.Observable.zip(io.reactivex.Observable.range(0, 101),
                io.reactivex.Observable.interval(200L, TimeUnit.MILLISECONDS),
                new io.reactivex.functions.BiFunction<Integer, Long, Integer>() {
                    @Override
                    public Integer apply(Integer integer, Long aLong) throws Exception {
                        return integer;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (integer == 100) {
                        }
                    }
                });
    }
    public void updateFile() {
        Log.d(TAG, "updateFile[" + tempRecordedPicture + getSelectedIndex() + suffixFile +  "]" + getSelectedValue() +  suffixFile);
        // The per-index flag and the field flag are cleared before the update command is sent. A
        // second prepUpdatePicture then does not resend until isUpdatable() sets them again.
        setUpdateSharePreference(false);
        isUpdatable = false;
        recordStateListener.notTransferring();
        // Renames on the other side from the temp name to the option value. Index 1 with value
        // "cat" sends "temp_picture1.jpg" as source and "cat.jpg" as target.
        mActivity.updateFile("", tempRecordedPicture + getSelectedIndex() + suffixFile,
                getSelectedValue() + suffixFile, "picture");
    }

    private File recordFile(String fileName) {
        return new File(FileUtils.getPictureDirectory(mContext), fileName);
    }

    public boolean isTempRecordedPictureExist() {
        // Returns false if no capture was started for this index since construction, even if a
        // file from an earlier run is on disk.
        Log.d(TAG, "isTempRecordedPictureExist:" + tempPictureFile[getSelectedIndex()]);
        if (tempPictureFile[getSelectedIndex()] == null) {
            Log.d(TAG, "tempPictureFile:" + tempPictureFile[getSelectedIndex()]);
            return false;
        }
        Log.d(TAG, "tempPictureFile.isFile():" + tempPictureFile[getSelectedIndex()].isFile());
        Log.d(TAG, "tempPictureFile.length():" + tempPictureFile[getSelectedIndex()].length());
        // An empty file is the placeholder left by createImageFile when no picture was saved into
        // it.
        if (tempPictureFile[getSelectedIndex()].length() == 0) {
            return false;
        }
        return tempPictureFile[getSelectedIndex()].isFile();
    }

    public boolean isUpdatable() {
        boolean isNeedUpdate = false;
        SharedPreferences updatableSharedPreferences = mContext.getSharedPreferences("picture", Context.MODE_PRIVATE);
        Log.d(TAG, "isUpdatable SharedPreferences:" + updatableSharedPreferences.getBoolean("mc_block_type_file_updatable", false));
        // The general flag is one-shot. It is cleared here and moved onto the per-index key, for
        // example "mc_block_type_file_updatable2". Unlike the branch below, this path does not
        // require a temp picture to exist.
        if (updatableSharedPreferences.getBoolean("mc_block_type_file_updatable", false)) {
            // Move the general flag over to the selected option's flag
            updatableSharedPreferences.edit().putBoolean("mc_block_type_file_updatable", false).apply();
            setUpdateSharePreference(true);
            isUpdatable = true;
            isNeedUpdate = true;
        } else {
            Log.d(TAG, "isUpdatable SharedPreferences:" + updatableSharedPreferences.getBoolean("mc_block_type_file_updatable" + getSelectedIndex(), false));
            if (updatableSharedPreferences.getBoolean("mc_block_type_file_updatable" + getSelectedIndex(), false) && isTempRecordedPictureExist()) {
                isUpdatable = true;
            } else {
                isUpdatable = false;
            }
            isNeedUpdate = isUpdatable;
        }
        return isNeedUpdate;
    }

    private void setUpdateSharePreference(boolean isUpdatable) {
        Log.d(TAG, "setUpdateSharePreference:" + isUpdatable);
        SharedPreferences updatableSharedPreferences = mContext.getSharedPreferences("picture", Context.MODE_PRIVATE);
        // The key depends on the index selected at the time of the call, so switching options
        // between set and read gives a different flag.
        updatableSharedPreferences.edit().putBoolean("mc_block_type_file_updatable" + getSelectedIndex(), isUpdatable).apply();
    }

    /**
     * Determine if the selected picture option were transferred(true) or not transferred (false)
     *
     * @return If the selected picture option were transferred(true) or not transferred (false).
     */
    private boolean isTransferred() {
        SharedPreferences updatableSharedPreferences = mContext.getSharedPreferences("picture", Context.MODE_PRIVATE);
        Log.d(TAG, "isTransferred SharedPreferences:" + updatableSharedPreferences.getBoolean("mc_block_type_file_transferred" + getSelectedIndex(), true));
        // One key per index, like the updatable flag. The default is true. If the key was never
        // written, the picture counts as transferred and preview plays it directly without
        // transferring.
        return updatableSharedPreferences.getBoolean("mc_block_type_file_transferred" + getSelectedIndex(), true);
    }

    /**
     * Store if the selected picture option were transferred(true) or not transferred (false) to android SharePreferences
     *
     * @param isTransferred If the selected picture option were transferred(true) or not transferred (false).
     */
    private void setTransferredSharePreference(boolean isTransferred) {
        Log.d(TAG, "setTransferredSharePreference:" + isTransferred);
        SharedPreferences updatableSharedPreferences = mContext.getSharedPreferences("picture", Context.MODE_PRIVATE);
        updatableSharedPreferences.edit().putBoolean("mc_block_type_file_transferred" + getSelectedIndex(), isTransferred).apply();
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
