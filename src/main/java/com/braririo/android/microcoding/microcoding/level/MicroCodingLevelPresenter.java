/*
 * Loads the level tree from bundled JSON and merges it with saved progress. It also sends level
 * commands to a connected device. initLevelInfo must run first, because levelAll stays null until
 * then and getLevelAll and isLevelMajorAccessible read it. Progress is stored in SharedPreferences
 * as a whole level-tree JSON under one key. When the bundled version changes, the saved accessible
 * and pass flags are carried over by index or thrown away. Both send methods pick a connection
 * through findAvailableConnection and report the result to the view as toast keys.
 */
package com.braririo.android.microcoding.microcoding.level;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.blockly.model.LevelAll;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.android.microcoding.utils.JsonUtils;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.NetworkType;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class MicroCodingLevelPresenter extends MicroCodingContract.LevelPresenterBase {

    private static final String TAG = MicroCodingLevelPresenter.class.getSimpleName();
    private SharedPreferences preferences;
    /**
     * Bundled level definition as raw JSON; it is the source for first-run progress and for every
     * reset.
     */
    private String levelJson;
    /**
     * Level tree the view reads; null until initLevelInfo or resetLevelInfo has parsed it.
     */
    private LevelAll levelAll;
    private ConnectionManager connectionManager;

    public MicroCodingLevelPresenter(SharedPreferences preferences, String levelJson, ConnectionManager connectionManager) {
        Log.d(TAG, "MicroCodingLevelPresenter connectionManager:" + connectionManager);
        this.preferences = preferences;
        this.levelJson = levelJson;
        this.connectionManager = connectionManager;
    }

    @Override
    public void initLevelInfo() {
        Log.d(TAG, "initLevelInfo");
        Type type = new TypeToken<LevelAll>() {
        }.getType();
        levelAll = new Gson().fromJson(levelJson, type);
        // Saved progress is the full level-tree JSON, including flags, stored under the key
        // level_progress.
        String levelProgress = preferences.getString("level_progress", null);
        if (levelProgress == null) {
            // First run: the raw bundled JSON is stored unchanged, so its flags become the
            // starting progress.
            Log.d(TAG, "initLevelInfo first");
            //first
            preferences.edit().putString("level_progress", levelJson).apply();
        } else {
            LevelAll oldLevelAll = new Gson().fromJson(levelProgress, type);
            Log.d(TAG, "mLevelAll.getVersion():" + levelAll.getVersion());
            Log.d(TAG, "oldLevelAll.getVersion():" + oldLevelAll.getVersion());
            // Versions are compared as values with equals. For example, saved "1" against bundled
            // "2" takes the merge path, while "2" against "2" keeps the saved tree.
            if (!levelAll.getVersion().equals(oldLevelAll.getVersion())) {
                Log.d(TAG, "initLevelInfo diff version");
                //diff version
                for (int major = 0; major < oldLevelAll.getLevelMajors().length; major++) {
                    // The structure check sits inside the loop, so a different major count is
                    // caught on the first pass whenever the saved tree has at least one major.
                    if (oldLevelAll.getLevelMajors().length != levelAll.getLevelMajors().length) {
                        //reset
                        resetLevelInfo();
                        return;
                    } else {
                        // Flags are copied position by position, so major i of the new tree
                        // inherits the state of major i of the saved tree.
                        levelAll.getLevelMajors()[major].setAccessible(oldLevelAll.getLevelMajors()[major].isAccessible());
                        levelAll.getLevelMajors()[major].setPass(oldLevelAll.getLevelMajors()[major].isPass());
                        for (int minor = 0; minor < oldLevelAll.getLevelMajors()[major].getLevelMinors().length; minor++) {
                            // A different minor count under any major also discards all progress,
                            // including flags already copied for earlier majors.
                            if (oldLevelAll.getLevelMajors()[major].getLevelMinors().length != levelAll.getLevelMajors()[major].getLevelMinors().length) {
                                //reset
                                resetLevelInfo();
                                return;
                            } else {
                                levelAll.getLevelMajors()[major].getLevelMinors()[minor].setAccessible(oldLevelAll.getLevelMajors()[major].getLevelMinors()[minor].isAccessible());
                                levelAll.getLevelMajors()[major].getLevelMinors()[minor].setPass(oldLevelAll.getLevelMajors()[major].getLevelMinors()[minor].isPass());
                            }
                        }
                    }
                }
                // The merged tree is re-serialized and stored, so the next launch with the same
                // version takes the same-version path and loads it directly.
                String updatedLevelAllString = new GsonBuilder().setPrettyPrinting().create().toJson(levelAll);
                Log.d(TAG, "levelProgress:" + levelProgress);
                Log.d(TAG, "updatedLevelAllString:" + updatedLevelAllString);
                preferences.edit().putString("level_progress", updatedLevelAllString).apply();
            } else {
                Log.d(TAG, "initLevelInfo same version");
                // The freshly parsed bundled tree is dropped, and the saved tree, flags included,
                // becomes current.
                levelAll = oldLevelAll;
            }
        }
        // Reached only on the first-run, merge and same-version paths; the reset path notifies the
        // view itself and returns before this line.
        view.onLevelInfoUpdated();
    }

    /**
     * reset level info
     */
    private void resetLevelInfo() {
        // Throws away all saved flags by reparsing the bundled JSON and overwriting the stored
        // progress. It then notifies the view, so callers return right after to avoid a second
        // notification.
        Type type = new TypeToken<LevelAll>() {
        }.getType();
        levelAll = new Gson().fromJson(levelJson, type);
        preferences.edit().putString("level_progress", levelJson).apply();
        view.onLevelInfoUpdated();
    }


    @Override
    public LevelAll getLevelAll() {
        return levelAll;
    }


    @Override
    public boolean isLevelMajorAccessible(int position) {
        Log.d(TAG, "mLevelAll.getLevelMajors()[" + position + "].isAccessible():" + levelAll.getLevelMajors()[position].isAccessible());
        // position must be a valid major index, or the array access throws
        // ArrayIndexOutOfBoundsException; levelAll must already be loaded.
        return levelAll.getLevelMajors()[position].isAccessible();
    }

    @Override
    public void sendDescriptionLevelCommand(String textContent) {
        Log.d(TAG, "sendDescriptionLevelCommand");

        // A null connection means neither network type had one, and the user gets the lost toast.
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "sendDescriptionLevelCommand connection");
            // The asset path is the resource string, then "/level_description/", then textContent,
            // with ".json" added when opened. For example, "levels" and "m1" give
            // "levels/level_description/m1.json".
            String fileName = view.getResources().getString(R.string.micro_coding_level_all) + "/level_description/" + textContent;
            Log.d(TAG, "sendDescriptionLevelCommand: descriptionName:" + fileName);
            String robotDescription;
            try {
                InputStream inputStream = view.getContext().getAssets().open(fileName + ".json");
                robotDescription = JsonUtils.readStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
                // A missing or unreadable asset does not stop the send; the command still goes out
                // with empty content.
                robotDescription = "";
            }
            Log.d(TAG, "sendDescriptionLevelCommand: robotDescription:" + robotDescription);
            // The message names the target package and carries the action DESCRIPTION_LEVEL plus
            // the description JSON as content.
            connectionManager.createSender(connection)
                    .setTargetPackage("com.braririo.app.microcoding")
                    .addParam("action", "DESCRIPTION_LEVEL")
                    .addParam("content", robotDescription)
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() {
                            view.showToast("mc_toast_success");
                        }

                        @Override
                        public void onProgress(double progress) {
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            view.showToast("mc_toast_fail");
                        }
                    });
        } else {
            view.showToast("mc_toast_lost");
        }
    }

    @Override
    public void onDialogDismissed() {
        // Sends the action STOP when the dialog closes, with the same connection lookup and toast
        // handling as the description command.
        Log.d(TAG, "sendStopCommand");
        Connection connection = findAvailableConnection();
        if (connection != null) {
            Log.d(TAG, "sendStopCommand connection");
            connectionManager.createSender(connection)
                    .setTargetPackage("com.braririo.app.microcoding")
                    .addParam("action", "STOP")
                    .send(new ConnectionManager.SendResultCallback() {
                        @Override
                        public void onSuccess() {
                            view.showToast("mc_toast_success");
                        }

                        @Override
                        public void onProgress(double progress) {
                        }

                        @Override
                        public void onFail(Throwable throwable) {
                            view.showToast("mc_toast_fail");
                        }
                    });
        } else {
            view.showToast("mc_toast_lost");
        }
    }


    /**
     * Prefers the Wi-Fi connection list and falls back to the Internet list. It returns the first
     * entry of the first non-empty list, or null when both are empty.
     */
    private Connection findAvailableConnection() {
        Connection connection = null;
        List<Connection> connections = connectionManager.getConnections(NetworkType.Wifi);
        if (connections.isEmpty()) {
            Logger.warn("No available connection in wifi");
            connections = connectionManager.getConnections(NetworkType.Internet);
            if (connections.isEmpty()) {
                Logger.warn("No available connection in Internet");
            } else {
                connection = connections.get(0);
            }
        } else {
            connection = connections.get(0);
        }
        return connection;
    }

}
