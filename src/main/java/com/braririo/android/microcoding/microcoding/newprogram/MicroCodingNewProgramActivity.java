/*
 * Runs a Blockly block-programming screen that turns the user's blocks into a JSON action list and
 * sends it to a remote app through ConnectionManager, along with stop, file, audio and
 * level-description commands. The ModeInfo in the starting intent picks free mode or level mode,
 * and level progress is kept as JSON in shared preferences. Replies arrive as
 * NewProgramRequestEvent posts between onResume and onPause. handleReceivedMessage turns them into
 * highlighting, pass dialogs, a quit dialog and contact names. Two Handlers debounce pass results
 * and contact lists. highlightedBlockIds records lit blocks so they can be unlit together.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.android.codegen.CodeGenerationRequest;
import com.google.blockly.model.LevelAll;
import com.google.blockly.model.LevelMajor;
import com.google.blockly.model.LevelMinor;
import com.google.blockly.utils.BlockLoadingException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.event.NewProgramRequestEvent;
import com.braririo.android.microcoding.microcoding.model.ModeInfo;
import com.braririo.android.microcoding.utils.JsonUtils;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.JsonMessage;
import com.braririo.lib.net.NetworkType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies the asset paths and the code-generation callback that AbstractBlocklyActivity asks for,
 * and implements its level, highlight and send hooks against the current ModeInfo.
 */
public class MicroCodingNewProgramActivity extends AbstractBlocklyActivity {

    private static final String TAG = "MicroCodingNewProgramActivity";

    /**
     * Nine block-definition assets for the default folder; the four locale lists below hold the
     * same nine file names in the same order, differing only in the folder, and
     * getBlockDefinitionsJsonPaths returns exactly one of the five.
     */
    private static final List<String> blockPathsDefault = Arrays.asList(
            "blockly/mibo_start_blocks.json",
            "blockly/mibo_light_blocks.json",
            "blockly/mibo_sound_blocks.json",
            "blockly/mibo_motion_blocks.json",
            "blockly/mibo_control_blocks.json",
            "blockly/mibo_condition_blocks.json",
            "blockly/mibo_other_function_blocks.json",
            "blockly/mibo_body_blocks_v1.json",
            "blockly/mibo_drive_blocks_v1.json"
    );

    private static final List<String> blockPathsZhCN = Arrays.asList(
            "blockly-zh-rCN/mibo_start_blocks.json",
            "blockly-zh-rCN/mibo_light_blocks.json",
            "blockly-zh-rCN/mibo_sound_blocks.json",
            "blockly-zh-rCN/mibo_motion_blocks.json",
            "blockly-zh-rCN/mibo_control_blocks.json",
            "blockly-zh-rCN/mibo_condition_blocks.json",
            "blockly-zh-rCN/mibo_other_function_blocks.json",
            "blockly-zh-rCN/mibo_body_blocks_v1.json",
            "blockly-zh-rCN/mibo_drive_blocks_v1.json"
    );

    private static final List<String> blockPathsZhTW = Arrays.asList(
            "blockly-zh-rTW/mibo_start_blocks.json",
            "blockly-zh-rTW/mibo_light_blocks.json",
            "blockly-zh-rTW/mibo_sound_blocks.json",
            "blockly-zh-rTW/mibo_motion_blocks.json",
            "blockly-zh-rTW/mibo_control_blocks.json",
            "blockly-zh-rTW/mibo_condition_blocks.json",
            "blockly-zh-rTW/mibo_other_function_blocks.json",
            "blockly-zh-rTW/mibo_body_blocks_v1.json",
            "blockly-zh-rTW/mibo_drive_blocks_v1.json"
    );

    private static final List<String> blockPathsEnUS = Arrays.asList(
            "blockly-en-rUS/mibo_start_blocks.json",
            "blockly-en-rUS/mibo_light_blocks.json",
            "blockly-en-rUS/mibo_sound_blocks.json",
            "blockly-en-rUS/mibo_motion_blocks.json",
            "blockly-en-rUS/mibo_control_blocks.json",
            "blockly-en-rUS/mibo_condition_blocks.json",
            "blockly-en-rUS/mibo_other_function_blocks.json",
            "blockly-en-rUS/mibo_body_blocks_v1.json",
            "blockly-en-rUS/mibo_drive_blocks_v1.json"
    );

    private static final List<String> blockPathsJaJP = Arrays.asList(
            "blockly-ja-rJP/mibo_start_blocks.json",
            "blockly-ja-rJP/mibo_light_blocks.json",
            "blockly-ja-rJP/mibo_sound_blocks.json",
            "blockly-ja-rJP/mibo_motion_blocks.json",
            "blockly-ja-rJP/mibo_control_blocks.json",
            "blockly-ja-rJP/mibo_condition_blocks.json",
            "blockly-ja-rJP/mibo_other_function_blocks.json",
            "blockly-ja-rJP/mibo_body_blocks_v1.json",
            "blockly-ja-rJP/mibo_drive_blocks_v1.json"
    );

    /**
     * A single generator script, returned unchanged by getGeneratorsJsPaths whatever the locale.
     */
    private static final List<String> generatorsJsPaths = Arrays.asList(
            "generators.js"
    );

    /**
     * Set from the intent in applyModeInfo; most level and send logic branches on its isLevelMode
     * flag.
     */
    private ModeInfo modeInfo;

    /**
     * Taken from the application in onCreate; the send methods pick a connection through
     * findAvailableConnection and build their sender from this manager.
     */
    private ConnectionManager connectionManager;
    /**
     * Created lazily by the first showQuitDialog and reused afterwards, so hideQuitDialog does
     * nothing until then.
     */
    private AlertDialog restartMCDialog;

    /**
     * Application settings store; holds the contact names under SettingKey.faceId across launches.
     */
    private PreferenceStore settingsStore;
    /**
     * Ids of blocks highlighted through highlightBlock since the last clear; highlightAllBlock
     * walks this set because it has no other record of which blocks are lit.
     */
    private Set<String> highlightedBlockIds;

    /**
     * Handlers created on the main thread in onCreate: uiHandler delays passedRunnable and
     * contactHandler delays contactRunnable, each so that only the last of a burst of messages is
     * acted on.
     */
    private Handler uiHandler;
    private Handler contactHandler;
    /**
     * Latest IS_PASSED value; passedRunnable reads it when it fires, not when the message arrived.
     */
    private boolean isPassed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Reads the slide-animation flag first so the transition is set while the activity is
        // still starting.
        playEntryAnimation();

        // The intent must carry a ModeInfo under mc_mode_info; applyModeInfo uses it at once and,
        // in free mode, also loads the toolbox and workspace.
        applyModeInfo((ModeInfo) getIntent().getExtras().getSerializable("mc_mode_info"));
        connectionManager = ((KGApplication) getApplication()).getConnectionManager();
        highlightedBlockIds = new HashSet<>();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        uiHandler = new Handler();
        contactHandler = new Handler();

        settingsStore = ((KGApplication) getApplication()).getSettings();
        // Seeds faceList with the names saved by the last successful updateContacts, so
        // getFaceList has something to return before the remote side answers the query sent on the
        // next line.
        contactList = settingsStore.get(SettingKey.faceId);
        if (contactList != null) faceList.addAll(contactList);
        loadContactsFromRobot();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart mRestartMCDialog:" + restartMCDialog + " getResources().getConfiguration().orientation:" + getResources().getConfiguration().orientation);
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
        // Going by the log text, request code 1 is a finished photo and 2 a finished video; each
        // flags its own preferences file as updatable and not yet transferred. Cancelled or other
        // results leave the files untouched, and onPause reverses both flags.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult REQUEST_IMAGE_CAPTURE");
            getSharedPreferences("picture", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("mc_block_type_file_updatable", true)
                    .putBoolean("mc_block_type_file_transferred", false)
                    .apply();

        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Log.d(TAG, "onActivityResult REQUEST_VIDEO_CAPTURE");
            getSharedPreferences("video", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("mc_block_type_file_updatable", true)
                    .putBoolean("mc_block_type_file_transferred", false)
                    .apply();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Registered here and unregistered in onPause, so onEvent only receives replies while the
        // screen is in front.
        EventBus.getDefault().register(this);
        // Level mode refreshes the level view on every resume, since applyModeInfo skips toolbox
        // and workspace loading for levels.
        if (modeInfo.isLevelMode()) updateInfo();
        onSaveFile();
        // Both requests go out on each resume; handleReceivedMessage looks for the package and
        // contact_list fields that replies may carry.
        askForegroundApp();
        loadContactsFromRobot();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Pausing marks captured media as no longer updatable. This undoes what onActivityResult
        // set for as long as the screen was last in front. The fields keep whether an option was
        // transferred under that option's own key, which neither method writes.
        getSharedPreferences("picture", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("mc_block_type_file_updatable", false)
                .putBoolean("mc_block_type_file_transferred", true)
                .apply();
        getSharedPreferences("video", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("mc_block_type_file_updatable", false)
                .putBoolean("mc_block_type_file_transferred", true)
                .apply();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Drops pending debounced runnables so neither a pass dialog nor a contact update runs
        // after the activity is gone.
        if (uiHandler != null) uiHandler.removeCallbacks(passedRunnable);
        if (contactHandler != null) contactHandler.removeCallbacks(contactRunnable);
        super.onDestroy();
    }

    /**
     * Copies the mode into the screen: title, hint item and menu, then either the level UI with a
     * chosen minor level or the free-mode icon with a loaded workspace.
     */
    private void applyModeInfo(ModeInfo modeInfo) {
        Log.d(TAG, "modeInfo:" + new Gson().toJson(modeInfo));
        this.modeInfo = modeInfo;
        setHintItemShow(this.modeInfo.isHintItemShow());
        setActionBarTitle(this.modeInfo.getTitle());
        supportInvalidateOptionsMenu();

        if (this.modeInfo.isLevelMode()) {
            getIcon().setVisibility(View.GONE);
            this.setLevelMajor(this.modeInfo.getLevelMajor());

            // minorNow ends as the last index of the leading run of accessible minors, stopping at
            // the first locked one. For example, accessible flags true, true, false, true give 1;
            // a locked first minor leaves 0.
            int minorNow = 0;
            for (int i = 0; i < this.modeInfo.getLevelMajor().getLevelMinors().length; i++) {
                if (this.modeInfo.getLevelMajor().getLevelMinors()[i].isAccessible()) {
                    minorNow = i;
                } else {
                    break;
                }
            }
            // Once the last minor is passed, the major is replayed from its first minor.
            if (modeInfo.getLevelMajor().getLevelMinors()[modeInfo.getLevelMajor().getLevelMinors().length - 1].isPass())
                minorNow = 0;
            Log.d(TAG, "minorNow:" + minorNow);
            setLevelMinorNow(minorNow);
            // Must follow setLevelMinorNow, because the hint is looked up through
            // getLevelMinorNow.
            this.setLevelHintFile(this.modeInfo.getLevelMajor().getLevelMinors()[getLevelMinorNow()].getHint());
        } else {
            getIcon().setVisibility(View.VISIBLE);
            // getIconResourceId is used as an index into the img_mc_program_choice_new typed
            // array, not as a resource id itself.
            this.setActionBarIcon(getResourceIds(R.array.img_mc_program_choice_new)[this.modeInfo.getIconResourceId()]);
            // Free mode has no levels, so the level progress view is hidden.
            mBlockly.getController().getLevelProgressFragment().getView().setVisibility(View.GONE);
        }
        // Applied in both modes, after the mode-specific setup above.
        setSaveFile(this.modeInfo.isSaveFile());
        // Only free mode loads a toolbox and workspace here: a stored program when the ModeInfo
        // names one, otherwise the bundled starting workspace.
        if (!this.modeInfo.isLevelMode()) {
            reloadToolbox();
            if (this.modeInfo.getInitWorkspaceFile() != null) {
                onLoadWorkspace(this.modeInfo.getProgramFileFolder(), this.modeInfo.getInitWorkspaceFile());
            } else {
                onLoadInitialWorkspace();
            }
        }
    }

    /**
     * Public wrapper so other code can turn a typed-array resource into the resource ids it lists.
     */
    public int[] getResourceIds(int resId) {
        return resolveResourceIds(resId);
    }

    /**
     * Returns null for resource 0 and otherwise one id per array entry, with 0 for any entry that
     * is not a resource reference. The TypedArray is recycled because Android pools these objects
     * and expects them returned once read.
     */
    private int[] resolveResourceIds(int resId) {
        int[] result = null;

        if (resId != 0) {
            TypedArray ta = getResources().obtainTypedArray(resId);
            result = new int[ta.length()];
            for (int i = 0; i < ta.length(); i++) {
                result[i] = ta.getResourceId(i, 0);
            }
            ta.recycle();
        }
        return result;
    }

    protected void playEntryAnimation() {
        // Only a true animation_between_activity_key extra triggers the slide transition; a
        // missing intent or missing extras count as false.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("animation_between_activity_key", false)) {
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    @Override
    protected void onLoadInitialWorkspace() {
        // Clears the workspace first so blocks from an earlier program do not remain. A missing or
        // unparsable asset is rethrown unchecked, so the failure surfaces instead of leaving an
        // empty workspace.
        try {
            Log.d(TAG, "onLoadInitialWorkspace");
            getController().resetWorkspace();
            getController().loadWorkspaceContents(
                    getAssets().open("blockly/mock_block_initial_workspace.xml"));
        } catch (IOException | BlockLoadingException e) {
            Log.e(TAG, "Couldn't load initial workspace.", e);
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected List<String> getBlockDefinitionsJsonPaths() {
        Log.d(TAG, "getBlockDefinitionsJsonPaths getResources().getString(R.string.block_assets_path):" + getResources().getString(R.string.block_assets_path));
        List<String> blockPaths;
        switch (getResources().getString(R.string.block_assets_path)) {
            case "block":
                blockPaths = blockPathsDefault;
                break;
            case "block-zh-rCN":
                blockPaths = blockPathsZhCN;
                break;
            case "block-zh-rTW":
                blockPaths = blockPathsZhTW;
                break;
            case "block-en-rUS":
                blockPaths = blockPathsEnUS;
                break;
            case "block-ja-rJP":
                blockPaths = blockPathsJaJP;
                break;
            default:
                blockPaths = blockPathsDefault;
        }
        return blockPaths;
    }

    @Override
    protected String getToolboxContentsXmlPath() {
        Log.d(TAG, "getToolboxContentsXmlPath getResources().getString(R.string.block_assets_path):" + getResources().getString(R.string.block_assets_path));
        String toolBoxPath;
        switch (getResources().getString(R.string.block_assets_path)) {
            case "block":
                toolBoxPath = "blockly/toolbox.xml";
                break;
            case "block-zh-rCN":
                toolBoxPath = "blockly-zh-rCN/toolbox.xml";
                break;
            case "block-zh-rTW":
                toolBoxPath = "blockly-zh-rTW/toolbox.xml";
                break;
            case "block-en-rUS":
                toolBoxPath = "blockly-en-rUS/toolbox.xml";
                break;
            case "block-ja-rJP":
                toolBoxPath = "blockly-ja-rJP/toolbox.xml";
                break;
            default:
                toolBoxPath = "blockly/toolbox.xml";
        }
        return toolBoxPath;
    }

    @Override
    protected List<String> getGeneratorsJsPaths() {
        return generatorsJsPaths;
    }


    @Override
    protected CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback() {
        return codeGenerationCallback;
    }

    /**
     * Receives the code Blockly generates and forwards it to the remote app.
     */
    private final CodeGenerationRequest.CodeGeneratorCallback codeGenerationCallback =
            new CodeGenerationRequest.CodeGeneratorCallback() {
                @Override
                public void onFinishCodeGeneration(String Action) {
                    // The generated text is placed inside a JSON array, so it has to be zero or
                    // more comma-separated JSON values; an empty result gives an empty actions
                    // array.
                    String actionJson = "{ \"app\":\"microCoding\", \"actions\":[" + Action + "]}";
                    Log.d(TAG, "actionJson:\n");
                    // Log in chunks of 2000 characters
                    for (int i = 0; i <= actionJson.length() / 2000; i++) {
                        // Chunking trace: 4500 characters give i = 0, 1, 2 and the ranges 0 to
                        // 2000, 2000 to 4000 and 4000 to 4500; at exactly 4000 characters the
                        // third range is empty and an empty line is logged.
                        int start = i * 2000;
                        int end = (i + 1) * 2000;
                        end = end > actionJson.length() ? actionJson.length() : end;
                        Log.d(TAG, actionJson.substring(start, end));
                    }
                    // Sends PLAY or PLAY_LEVEL, then marks a fixed block id as highlighted and as
                    // an answer.
                    sendActionJson(actionJson);
                    highlightBlock("3345678", true, true);
                }
            };

    @Override
    protected void onStopCode() {
        Log.d(TAG, "onStopCode");
        highlightAllBlock(false);
        highlightedBlockIds.clear();
        sendStopCommand();
    }

    @Override
    public boolean checkConnect() {
        // True when findAvailableConnection finds a Wifi or Internet connection; nothing is sent.
        return findAvailableConnection() != null;
    }

    private void showToast(String toastKey) {
        // runOnUiThread lets the send callbacks call this from whatever thread they run on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No toast is shown for any of the results
                switch (toastKey) {
                    case "mc_toast_success":
                        break;
                    case "mc_toast_fail":
                        break;
                    case "mc_toast_lost":
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * With no threadMode given, EventBus calls this on the posting thread, which is why the
     * handlers below route UI work through runOnUiThread, Handlers or the Rx main scheduler.
     */
    @Subscribe
    public void onEvent(NewProgramRequestEvent newProgramRequestEvent) {
        Log.d(TAG, "MicroCodingNewProgramPresenterEvent");
        handleReceivedMessage(newProgramRequestEvent.getRequest());
    }

    /**
     * Checks one message for three independent things, an action, a package name and a contact
     * list, so a single message can trigger all three.
     */
    private void handleReceivedMessage(JsonMessage jMessage) {
        String key = jMessage.getString("action");
        Log.d(TAG, "onReceiveMessage action:" + key);
        switch (key) {
            case "HIGHLIGHT_BLOCK":
                highlightBlockCmd(jMessage.getString("blockId"), jMessage.getBoolean("isHighlight"), jMessage.getBoolean("isAnswer"));
                break;
            case "IS_PASSED":
                // Debounce: each IS_PASSED cancels the pending check and restarts the 500 ms wait,
                // so a burst of messages yields one onLevelPassed call with the last value.
                isPassed = jMessage.getBoolean("isPassed");
                uiHandler.removeCallbacks(passedRunnable);
                uiHandler.postDelayed(passedRunnable, delayMillis);
                break;
            case "PREVIEW_PLAYING":
                onPreviewPlaying();
                break;
            case "PREVIEW_STOPPED":
                onPreviewStopped();
                break;
            // MC_QUIT and MC_START show and hide the same restart dialog.
            case "MC_QUIT":
                showQuitDialog();
                break;
            case "MC_START":
                hideQuitDialog();
                break;
            default:
                break;
        }


        // Reacts to the foreground app reported by the remote side: the home package starts the
        // player again, the microcoding package hides the dialog, and any other package shows it.
        if (jMessage.getString("package") != null && !jMessage.getString("package").isEmpty()) {
            String packageName = jMessage.getString("package");
            Log.d(TAG, "onReceiveMessage packageName" + packageName);
            if (packageName != null && !packageName.isEmpty()) {
                switch (packageName) {
                    case "com.braririo.app.home":
                        startCodingPlayer();
                        break;
                    case "com.braririo.app.microcoding":
                        hideQuitDialog();
                        break;
                    default:
                        showQuitDialog();
                        break;
                }
            }
        }

        // The raw list is kept in mListStr and parsed only when contactRunnable fires 500 ms after
        // the last list, so rapid updates are parsed once.
        if (jMessage.getString("contact_list") != null && !jMessage.getString("contact_list").isEmpty()) {
            mListStr = jMessage.getString("contact_list");
            Log.d(TAG, "ReceiveDataCallback: mListStr:" + mListStr);
            if (mListStr != null && !mListStr.isEmpty()) {
                contactHandler.removeCallbacks(contactRunnable);
                contactHandler.postDelayed(contactRunnable, delayMillis);
            }
        }
    }

    /**
     * One delay shared by both debounces.
     */
    private long delayMillis = 500;
    /**
     * faceList is what getFaceList hands out; contactList is rebuilt on each parse and saved to
     * settings, and is copied into faceList only after a successful parse.
     */
    private List<String> faceList = new ArrayList<>();
    private List<String> contactList = new ArrayList<>();
    /**
     * Latest unparsed contact list; contactRunnable parses whatever it holds when it runs.
     */
    private String mListStr = "";
    private Runnable contactRunnable = new Runnable() {
        @Override
        public void run() {
            updateContacts(mListStr);
        }
    };

    /**
     * Keeps the nickName of each entry with a positive faceId or with isRecognized true. For
     * example, one entry with faceId 3 and nickName A and one with faceId 0, isRecognized false
     * and nickName B give the list [A]; a missing nickName becomes an empty string.
     */
    private void updateContacts(String listStr) {
        if (contactList == null) {
            contactList = new ArrayList<>();
        } else {
            contactList.clear();
        }
        // On a parse error contactList is already cleared, but the stored setting and faceList
        // keep their previous names, and the final log line is skipped.
        try {
            JSONArray jsonArray = new JSONArray(listStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject.optInt("faceId") > 0) {
                    contactList.add(jsonObject.optString("nickName"));
                } else if (jsonObject.optBoolean("isRecognized")) {
                    contactList.add(jsonObject.optString("nickName"));
                }
            }
            // Saved before faceList changes, so the next onCreate starts from this list.
            settingsStore.set(SettingKey.faceId, contactList);
            faceList.clear();
            faceList.addAll(contactList);
        } catch (JSONException e) {
            Logger.errorWithThrowable("Failed to parse contacts", e);
            return;
        }
        Log.d(TAG, "ReceiveDataCallback: mFaceList:" + faceList);
    }

    @Override
    public List<String> getFaceList() {
        Log.d(TAG, "getFaceList: mFaceList:" + faceList);
        if (faceList.isEmpty()) loadContactsFromRobot();
        return faceList;
    }

    /**
     * An empty or null id unlights all tracked blocks but keeps them tracked. Any non-answer
     * highlight also calls setStopStatus on the UI thread.
     */
    private void highlightBlockCmd(String blockId, boolean isHighlight, boolean isAnswer) {
        Log.d(TAG, "highlightBlockCmd blockId:" + blockId + " isHighlight:" + isHighlight + " isAnswer:" + isAnswer);
        if (blockId == null || blockId.isEmpty()) {
            highlightAllBlock(false);
        } else {
            highlightBlock(blockId, isHighlight, isAnswer);
            if (!isAnswer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStopStatus();
                    }
                });
            }
        }
    }

    private Runnable passedRunnable = new Runnable() {
        @Override
        public void run() {
            onLevelPassed(isPassed);
        }
    };

    /**
     * Acts only in level mode with a pass: on the UI thread it stops the run, unlights and forgets
     * the blocks, then shows the pass dialog, in that order.
     */
    private void onLevelPassed(boolean isPassed) {
        Log.d(TAG, "passedLevel mModeInfo.isLevelMode():" + modeInfo.isLevelMode() + " isLevelPassed:" + isPassed);
        if (modeInfo.isLevelMode() && isPassed) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStopStatus();
                    highlightAllBlock(false);
                    highlightedBlockIds.clear();
                    showPassedDialog();
                }
            });
        }
    }

    /**
     * Stores the preview state in a preferences file whose name equals the key; PREVIEW_PLAYING
     * sets it and PREVIEW_STOPPED clears it.
     */
    private void onPreviewPlaying() {
        getSharedPreferences("mc_block_preview_is_playing", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("mc_block_preview_is_playing", true)
                .apply();
    }

    private void onPreviewStopped() {
        getSharedPreferences("mc_block_preview_is_playing", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("mc_block_preview_is_playing", false)
                .apply();
    }

    @Override
    protected void updateLevelAll() {
        Type levelAllType = new TypeToken<LevelAll>() {
        }.getType();
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("microcoding", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("level_progress", null);
        // Expects level_progress to have been saved already, because the steps below read from the
        // parsed LevelAll.
        LevelAll levelAll = new Gson().fromJson(json, levelAllType);
        int minorNow = this.getLevelMinorNow();
        LevelMinor[] levelMinors = this.getLevelMajor().getLevelMinors();
        // Passing a minor unlocks the next minor unless it is the last one.
        levelMinors[minorNow].setPass(true);
        if (minorNow < levelMinors.length - 1) {
            levelMinors[minorNow + 1].setAccessible(true);
        }

        LevelMajor majorNow = this.getLevelMajor();
        LevelMajor[] mLevelMajors = levelAll.getLevelMajors();
        // Major numbers are 1-based, so major 1 is stored at index 0.
        int majorIndex = majorNow.getLevelMajor() - 1;
        // The major passes only if every minor has passed: the loop sets true for each passed
        // minor and false at the first one that has not, so passes true, false, true give false.
        for (int i = 0; i < levelMinors.length; i++) {
            if (levelMinors[i].isPass()) {
                majorNow.setPass(true);
            } else {
                majorNow.setPass(false);
                break;
            }
        }
        // The in-memory major replaces the stored entry, carrying its minors' new flags into the
        // saved JSON.
        levelAll.getLevelMajors()[majorIndex] = majorNow;
        // A passed major unlocks the next major unless it is the last.
        if (majorNow.isPass() && majorIndex < mLevelMajors.length - 1) {
            mLevelMajors[majorIndex + 1].setAccessible(true);
        }
        Log.d(TAG, "new Gson().toJson(levelAll)):" + new Gson().toJson(levelAll));
        sharedPreferences.edit().putString("level_progress", new Gson().toJson(levelAll)).apply();
        setStopStatus();
        getController().updateLevelDashedLine();
    }

    @Override
    protected void gotoNextLevel() {
        int minorNow = this.getLevelMinorNow();
        LevelMinor[] minors = this.getLevelMajor().getLevelMinors();
        onStopCode();
        if (minorNow < minors.length - 1) {
            minorNow += 1;
            setLevelMinorNow(minorNow);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateInfo();
                }
            });
        } else {
            onBackPressed();
        }
    }

    /**
     * Records the id before checking the view, so a block whose view is not present yet is still
     * unlit by a later highlightAllBlock. The green answer flag is set before the highlight
     * itself.
     */
    private void highlightBlock(String blockId, boolean isHighlight, boolean isAnswer) {
        Log.d(TAG, "highlightBlock blockId:" + blockId + " isHighlight:" + isHighlight + " isAnswer:" + isAnswer);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                highlightedBlockIds.add(blockId);
                if (getController().getWorkspaceHelper().getView(blockId) != null) {
                    getController().getWorkspaceHelper().getView(blockId).setBlockHighlightedGreen(isAnswer);
                    getController().getWorkspaceHelper().getView(blockId).setBlockHighlighted(isHighlight);
                }
            }
        });
    }

    @Override
    protected void highlightAllBlock(boolean isHighlight) {
        Log.d(TAG, "highlightAllBlock isHighlight:" + isHighlight);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (String id : highlightedBlockIds) {
                    Log.d(TAG, "highlightAllBlock blockId:" + id);
                    if (getController().getWorkspaceHelper().getView(id) != null)
                        getController().getWorkspaceHelper().getView(id).setBlockHighlighted(isHighlight);
                }
            }
        });
    }

    /**
     * Prefers the first Wifi connection, then the first Internet one, and returns null after a
     * warning for each empty list.
     */
    private Connection findAvailableConnection() {
        Connection connection = null;
        List<Connection> wifiList = connectionManager.getConnections(NetworkType.Wifi);
        if (wifiList.isEmpty()) {
            Logger.warn("No available connection in wifi");
            List<Connection> internetList = connectionManager.getConnections(NetworkType.Internet);
            if (internetList.isEmpty()) {
                Logger.warn("No available connection in Internet");
            } else {
                connection = internetList.get(0);
            }
        } else {
            connection = wifiList.get(0);
        }
        return connection;
    }

    @Override
    protected void startCodingPlayer() {
        Log.d(TAG, "startCodingPlayer");
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "startCodingPlayer connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .putString("action", "START")
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() throws Exception {
                        }

                        @Override
                        public void onProgress(double percent) throws Exception {

                        }

                        @Override
                        public void onFail(Throwable throwable) throws Exception {

                        }
                    });
        }
    }

    @Override
    protected void sendQuitCommand() {
    }

    /**
     * Level mode sends PLAY_LEVEL with the generated JSON and the current minor's answer file;
     * free mode sends PLAY with the JSON only. Without a connection only the lost toast path runs.
     */
    private void sendActionJson(String actionJson) {
        Log.d(TAG, "sendActionJson");
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "sendActionJson connection");
            String path = getResources().getString(R.string.micro_coding_level_all);
            // For the current minor the answer asset is the micro_coding_level_all path, a slash,
            // the answer name and .json. Outside level mode the name part is empty and the text
            // read here is not sent.
            String folder = path + "/" + (modeInfo.isLevelMode() ? modeInfo.getLevelMajor().getLevelMinors()[getLevelMinorNow()].getAnswer() : "");
            Log.d(TAG, "sendActionJson: answerName:" + folder);


            String answer = "";
            // A missing or unreadable answer asset leaves answer empty, and the program is still
            // sent.
            try {
                InputStream is = getAssets().open(folder + ".json");
                answer = JsonUtils.readStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "sendActionJson: robotAnswer:" + answer);

            if (modeInfo.isLevelMode()) {
                connectionManager.createSender(connection)
                        .setTarget("com.braririo.app.microcoding")
                        .putString("action", "PLAY_LEVEL")
                        .putString("json", actionJson)
                        .putString("answer", answer)
                        .send(new ConnectionManager.SendResultCallback() {
                            @Override
                            public void onSuccess() throws Exception {
                                showToast("mc_toast_success");
                            }

                            @Override
                            public void onProgress(double percent) throws Exception {

                            }

                            @Override
                            public void onFail(Throwable throwable) throws Exception {
                                showToast("mc_toast_fail");
                            }
                        });
            } else {
                connectionManager.createSender(connection)
                        .setTarget("com.braririo.app.microcoding")
                        .putString("action", "PLAY")
                        .putString("json", actionJson)
                        .send(new ConnectionManager.SendResultCallback() {
                            @Override
                            public void onSuccess() throws Exception {
                                showToast("mc_toast_success");
                            }

                            @Override
                            public void onProgress(double percent) throws Exception {

                            }

                            @Override
                            public void onFail(Throwable throwable) throws Exception {
                                showToast("mc_toast_fail");
                            }
                        });
            }
        } else {
            showToast("mc_toast_lost");
        }
    }

    @Override
    protected void sendStopCommand() {
        Log.d(TAG, "sendStopCommand");
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "sendStopCommand connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .putString("action", "STOP")
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() throws Exception {
                            showToast("mc_toast_success");
                        }

                        @Override
                        public void onProgress(double percent) throws Exception {

                        }

                        @Override
                        public void onFail(Throwable throwable) throws Exception {
                            showToast("mc_toast_fail");
                        }
                    });
        } else {
            showToast("mc_toast_lost");
        }
    }

    @Override
    protected void sendDescriptionLevelCommand(String levelDescriptionLvMinor) {
        Log.d(TAG, "sendDescriptionLevelCommand");
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "sendDescriptionLevelCommand connection");
            String path = getResources().getString(R.string.micro_coding_level_all) + "/level_description" + "/" + levelDescriptionLvMinor;
            Log.d(TAG, "sendDescriptionLevelCommand: descriptionName:" + path);
            String jsonLevelDescription = "";
            try {
                InputStream is = MicroCodingNewProgramActivity.this.getAssets().open(path + ".json");
                jsonLevelDescription = JsonUtils.readStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d(TAG, "sendDescriptionLevelCommand: robotDescription:" + jsonLevelDescription);
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .putString("action", "DESCRIPTION_LEVEL")
                    .putString("content", jsonLevelDescription)
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() throws Exception {
                            showToast("mc_toast_success");
                        }

                        @Override
                        public void onProgress(double percent) throws Exception {

                        }

                        @Override
                        public void onFail(Throwable throwable) throws Exception {
                            showToast("mc_toast_fail");
                        }
                    });
        } else {
            showToast("mc_toast_lost");
        }

    }

    @Override
    public void transferFile(String path, String fileName, String messageType, final TransferCallback transferCallback) {
        Log.d(TAG, "transferFile filePath:" + path + " fileName:" + fileName + " type:" + messageType);
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "transferFile connection");
            connectionManager.createSender(connection)
                    .setFilePath(path)
                    .setTarget("com.braririo.app.microcoding")
                    .putString("action", "TRANSFER")
                    .putString("fileName", fileName)
                    .putString("type", messageType)
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() throws Exception {
                            Log.d(TAG, "---------onSuccess");
                            transferCallback.onSuccess();
                        }

                        @Override
                        public void onProgress(double percent) throws Exception {
                            Log.d(TAG, "---------" + percent);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        transferCallback.onProgress(percent);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFail(Throwable throwable) throws Exception {
                            Log.d(TAG, "---------onFail");
                            transferCallback.onFail(throwable);
                        }
                    });
        }
    }

    @Override
    public void updateFile(String destinationPath, String tempFileName, String originFileName, String type) {
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "updateFile connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .putString("action", "UPDATE")
                    .putString("tempFileName", tempFileName)
                    .putString("originFileName", originFileName)
                    .putString("type", type)
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() throws Exception {
                            Log.d(TAG, "updateFile:onSuccess");
                        }

                        @Override
                        public void onProgress(double percent) throws Exception {
                            Log.d(TAG, "updateFile:onProgress" + percent);
                        }

                        @Override
                        public void onFail(Throwable throwable) throws Exception {
                            Log.d(TAG, "updateFile:onFail");
                        }
                    });
        }
    }

    @Override
    public void sendStopPlayingAudioCommand(String filePath, String fileName, String messageType) {
        Log.d(TAG, "sendStopPlayingAudioCommand");
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "sendStopPlayingAudioCommand connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .putString("action", "STOP_PLAYING_AUDIO")
                    .putString("fileName", fileName)
                    .putString("type", messageType)
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() throws Exception {

                        }

                        @Override
                        public void onProgress(double percent) throws Exception {

                        }

                        @Override
                        public void onFail(Throwable throwable) throws Exception {

                        }
                    });
        }
    }

    @Override
    public void sendStartPlayingAudioCommand(String filePath, String fileName, String messageType, boolean isPlayingTempFile) {
        Log.d(TAG, "sendStartPlayingAudioCommand");
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "sendStartPlayingAudioCommand connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.app.microcoding")
                    .putString("action", "START_PLAYING_AUDIO")
                    .putString("fileName", fileName)
                    .putString("type", messageType)
                    .putBoolean("mIsPlayingTempFile", isPlayingTempFile)
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() throws Exception {
                            Log.d(TAG, "sendStartPlayingAudioCommand:onSuccess");
                        }

                        @Override
                        public void onProgress(double percent) throws Exception {
                            Log.d(TAG, "sendStartPlayingAudioCommand:onProgress:" + percent);
                        }

                        @Override
                        public void onFail(Throwable throwable) throws Exception {
                            Log.d(TAG, "sendStartPlayingAudioCommand:onFail" + throwable.getMessage());
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode:" + requestCode);
        switch (requestCode) {
            case 100:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    showPermissionRequestDialog(this, getString(R.string.micro_coding_ask_permission_record), new String[]{Manifest.permission.RECORD_AUDIO}, 100);
                } else {
                    showPermissionSettingsDialog(getString(R.string.micro_coding_setting_permission_record));
                }
                break;
            case 101:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showPermissionRequestDialog(this, getString(R.string.micro_coding_ask_permission_camera), new String[]{Manifest.permission.CAMERA}, 101);
                } else {
                    showPermissionSettingsDialog(getString(R.string.micro_coding_setting_permission_camera));
                }
                break;
        }
    }

    /**
     * The OK button requests the permissions again, so the answer comes back to
     * onRequestPermissionsResult with the same request code.
     */
    private void showPermissionRequestDialog(final Activity activity, String permissionMessage, final String[] permissions, final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(permissionMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    }
                });
        builder.show();
    }

    /**
     * Opens this app's system details page in a new task, where the user can grant a permission
     * that can no longer be requested.
     */
    private void showPermissionSettingsDialog(String permissionMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(permissionMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * Resets the run state on the UI thread, then shows the restart dialog on the main thread,
     * creating it on first use. Yes starts the player again and No dismisses it; the dialog cannot
     * be cancelled with back or outside taps.
     */
    private void showQuitDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setStopStatus();
                highlightAllBlock(false);
                highlightedBlockIds.clear();
            }
        });

        if (restartMCDialog == null) {
            Log.d(TAG, "mRestartMCDialog == null");
            final Activity activity = this;
            // scheduleDirect on the Rx main scheduler builds and shows the dialog on the main
            // thread, whatever thread called this.
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    restartMCDialog = new AlertDialog.Builder(activity)
                            .setMessage(getString(R.string.micro_coding_danny_quit_hint))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d(TAG, "yes onClick");
                                    startCodingPlayer();
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    restartMCDialog.dismiss();
                                }
                            })
                            .setCancelable(false)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Log.d(TAG, "onCancel");
                                    restartMCDialog.dismiss();
                                }
                            })
                            .create();
                    // Dismissing before showing re-displays the one dialog each time a quit
                    // message arrives.
                    restartMCDialog.dismiss();
                    restartMCDialog.show();
                }
            });
        } else {
            Log.d(TAG, "mRestartMCDialog != null");
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    restartMCDialog.dismiss();
                    restartMCDialog.show();
                }
            });
        }
    }

    private void hideQuitDialog() {
        // Does nothing until showQuitDialog has created the dialog.
        Log.d(TAG, "hideMCQuitDialog: mRestartMCDialog:" + restartMCDialog);
        if (restartMCDialog != null) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    restartMCDialog.dismiss();
                }
            });
        }
    }

    /**
     * Asks the home service which app is in the foreground; no callback is passed, so the send
     * result is not observed.
     */
    private void askForegroundApp() {
        Log.d(TAG, "askForeGroundApp");
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "askForeGroundApp connection");
            connectionManager.createSender(connection)
                    .setTarget("com.braririo.service.home.HomeService")
                    .putString("task", "GET_FOREGROUND_APP_INFO")
                    .putString("sender", "com.braririo.android.kiwigarden.microcoding.MicroCodingNewProgramPresenter")
                    .send((ConnectionManager.SendResultCallback) null);
        }
    }

    /**
     * Sends QUERY_CONTACT to the home service, subscribing on the io scheduler and observing on
     * the main thread. Every Rx handler is empty, so progress, errors and completion are dropped,
     * and the subscription is not kept.
     */
    private void loadContactsFromRobot() {
        Log.d(TAG, "loadFromRobot: ");
        Connection connection = findAvailableConnection();
        connectionManager.createSender(connection)
                .setTarget("com.braririo.service.home.HomeService")
                .putString("task", "QUERY_CONTACT")
                .putString("sender", "com.braririo.android.kiwigarden.microcoding.MicroCodingNewProgramPresenter")
                .sendObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                })
                .subscribe(new Consumer<Double>() {
                    @Override
                    public void accept(Double progress) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                    }
                });
    }
}
