/*
 * Lists the signed-in user's uploaded projects from the service, deletes a chosen one, and
 * downloads a project's code package into the local program store. handleAction is the entry point
 * from list items. Code 1 starts downloadProgram. Code 2 stores the project in pendingRequest and
 * asks the view for more options, and a later delete acts on that stored project and then reloads
 * the list. Every service and data-store call subscribes on the io scheduler and observes on the
 * Android main thread, so view updates happen there. A download goes through DownloadManager to
 * the public Downloads folder; a completion receiver then copies the file into the program
 * directory and records it as an MCProgram.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.braririo.android.microcoding.data.database.RxDataStore;
import com.braririo.android.microcoding.data.model.MCProgram;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BlockLevelPresenterBase;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.MicroCodingPresenterBase;
import com.braririo.lib.microcodingserviceclient.MicroCodingService;
import com.braririo.lib.microcodingserviceclient.StatusResponse;
import com.braririo.lib.microcodingserviceclient.model.ProjectListResponse;
import com.braririo.lib.microcodingserviceclient.model.ProjectQuery;
import com.braririo.lib.microcodingserviceclient.model.ProjectResponse;
import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProgramDownloadPresenter extends MicroCodingPresenterBase implements ProgramActionHandler {
    public static final String TAG = ProgramDownloadPresenter.class.getSimpleName();
    /**
     * Supplies the authorization token for every service call and, in loadUploadedPrograms, the
     * user id.
     */
    private PreferenceStore settings;
    private MicroCodingService serviceClient;
    /**
     * Used for permission checks, receiver registration and locating the program directory.
     */
    private Context context;
    /**
     * Set only by handleAction with action 2; delete reads it, so it is null until a delete
     * has been requested.
     */
    private ProjectSummary pendingRequest;
    /**
     * Enqueues downloads and is queried by the completion receiver; getDownloadedFilePath looks up
     * its own instance from context instead of using this one.
     */
    private DownloadManager downloadManager;
    /**
     * Receives one MCProgram record per successful download.
     */
    private RxDataStore dataStore;

    public ProgramDownloadPresenter(PreferenceStore settings, MicroCodingService serviceClient, Context context,
                                    RxDataStore dataStore, DownloadManager downloadManager) {
        this.settings = settings;
        this.serviceClient = serviceClient;
        this.context = context;
        this.dataStore = dataStore;
        this.downloadManager = downloadManager;
    }


    @Override
    public void showLoadingPlaceholders() {
        // Five empty summaries are sent with the flag true, whereas loadUploadedPrograms passes
        // false with the real results.
        List<ProjectSummary> projectSummaries = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            projectSummaries.add(new ProjectSummary());
        }
        ((BlockLevelPresenterBase) view).showPrograms(projectSummaries, true);
    }

    /**
     * Deletes the project stored in pendingRequest and reloads the list
     * only on success. A failure is only logged and the list stays as it was.
     */
    @Override
    public void delete() {
        // delete
        String authorization = settings.get(SettingKey.authorization).getToken();
        // Requires an earlier handleAction call with action 2; otherwise pendingRequest is null
        // and this line throws a NullPointerException.
        String project_id = pendingRequest.getProjectId();
        // The request runs on the io scheduler and its result is delivered on the main thread.
        serviceClient.deleteItem(authorization, project_id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<StatusResponse>() {
                    @Override
                    public void accept(StatusResponse emptyResponse) throws Exception {
                        Log.d(TAG, "accept: emptyResponse:" + emptyResponse.getStatus());
                        loadUploadedPrograms();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept: throwable:" + throwable);
                    }
                });
    }

    /**
     * Fetches the current user's items of type "uploaded" and shows them in place of the current
     * list; limit and page are both sent as the string "0". On error only a log line is written,
     * so hideRefreshing is not called on that path.
     */
    @Override
    public void loadUploadedPrograms() {
        Log.d(TAG, "requestProgramApi: ");
        String authorization = settings.get(SettingKey.authorization).getToken();
        ProjectQuery query = new ProjectQuery();
        String userId = settings.get(SettingKey.user).getId();
        query.setType("uploaded");
        query.setLimit("0");
        query.setPage("0");

        serviceClient.getUserItems(authorization, query, userId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProjectListResponse>() {
                    @Override
                    public void accept(ProjectListResponse listResponse) throws Exception {
                        List<ProjectSummary> list = listResponse.getProjects();
                        ((BlockLevelPresenterBase) view).showPrograms(list, false);
                        ((BlockLevelPresenterBase) view).hideRefreshing();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept: throwable:" + throwable);
                    }
                });
    }

    /**
     * Looks up the project's details, then downloads its code package URL with DownloadManager.
     * The project title sets the file name in both the Downloads folder and the program directory.
     * The downloading indicator is hidden only when a successful completion is received.
     */
    public void downloadProgram(ProjectSummary projectSummary) {
        Log.d(TAG, "downloadProgramApi: ");
        view.showDownloading();
        final String authorization = settings.get(SettingKey.authorization).getToken();
        final String project_id = projectSummary.getProjectId();
        // download
        final String title = new File(String.valueOf(projectSummary.getTitle())).getName();
        final String downloadLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
        final String fullFilePath = downloadLocation + title;
        final Uri fileUri = Uri.parse("file://" + fullFilePath);
        serviceClient.getItem(authorization, "N", project_id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProjectResponse>() {
                    @Override
                    public void accept(ProjectResponse projectResponse) throws Exception {
                        String url = projectResponse.getProject().getCodePackage();
                        Log.d(TAG, "accept: url:" + url);
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setDestinationUri(fileUri);

                        // If either storage permission is missing, both are requested and nothing
                        // is enqueued in this call, so the downloading indicator shown above stays
                        // visible.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            android.support.v4.app.ActivityCompat.requestPermissions(((MicroCodingActivity) ((BlockLevelPresenterBase) view).getActivity()),
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    100);
                        } else {
                            // The returned id is the only link between this request and its
                            // status, which the receiver below looks up.
                            long downloadId = downloadManager.enqueue(request);
                            // Any completion broadcast triggers this receiver, because the
                            // intent's own download id is not read. It always queries the status
                            // of downloadId, so while this download is still running neither
                            // branch matches and nothing happens.
                            BroadcastReceiver receiver = new BroadcastReceiver() {
                                @Override
                                public void onReceive(Context context, Intent intent) {
                                    String action = intent.getAction();
                                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                                        DownloadManager.Query req_query = new DownloadManager.Query();
                                        req_query.setFilterById(downloadId);
                                        Cursor c = downloadManager.query(req_query);
                                        if (c.moveToFirst()) {
                                            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                            if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                                                Log.d(TAG, "onReceive: STATUS_SUCCESSFUL");
                                                // moveFile copies on its own thread, so saveProgram
                                                // and hideDownloading run without waiting for the
                                                // copy to finish.
                                                moveFile(getDownloadedFilePath(downloadId), title);
                                                saveProgram(title);
                                                ((BlockLevelPresenterBase) view).hideDownloading();
                                                // This is the only place the receiver is
                                                // unregistered; after a failed status it stays
                                                // registered and re-checks downloadId on later
                                                // completions.
                                                ProgramDownloadPresenter.this.context.unregisterReceiver(this);
                                            } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                                                Log.d(TAG, "onReceive: STATUS_FAILED");
                                            }
                                        }
                                        // The cursor is closed whether or not a row was found.
                                        c.close();
                                    }
                                }
                            };
                            context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept: throwable:" + throwable);
                    }
                });
    }

    private String getDownloadedFilePath(long downloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor reqCursor = dm.query(query);
        String fileName = null;
        if (reqCursor.moveToFirst()) {
            String localUri = reqCursor.getString(reqCursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            if (localUri != null) {
                File f = new File(Uri.parse(localUri).getPath());
                fileName = f.getAbsolutePath();
            }
            Log.v(TAG, "fileName=" + fileName);
        }
        reqCursor.close();
        return fileName;
    }

    /**
     * Copies srcPath into the program directory under fileName on a new thread, in 2048-byte
     * chunks with a flush after each, and overwrites any existing file of that name. The source is
     * deleted in the finally block, so it is removed even when opening or copying failed; errors
     * are only printed.
     */
    private void moveFile(final String srcPath, final String fileName) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Log.d(TAG, "run: copy file start");
                File srcFile = new File(srcPath);
                File destFile = new File(com.google.blockly.utils.FileUtils.getProgramDirectory(context), fileName);
                FileInputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new FileInputStream(srcFile);
                    out = new FileOutputStream(destFile);
                    byte[] buffer = new byte[2048];
                    int byteCount;
                    while ((byteCount = in.read(buffer)) != -1) {
                        out.write(buffer, 0, byteCount);
                        out.flush();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "run: srcFile.delete():" + srcFile.delete());

                    Log.d(TAG, "run: copy file end");
                }
            }
        };
        thread.start();
    }

    /**
     * Records the copied file under a fresh random UUID, so downloading the same title twice gives
     * two records pointing to the same path. The path is built the same way as destFile in
     * moveFile, and the outcome of the add is only logged.
     */
    private void saveProgram(String fileName) {
        MCProgram mcProgram = new MCProgram();
        mcProgram.setId(UUID.randomUUID().toString());
        mcProgram.setName(fileName);
        mcProgram.setFilePath(com.google.blockly.utils.FileUtils.getProgramDirectory(context).getPath() + "/" + fileName);
        dataStore.where(MCProgram.class).add(mcProgram)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MCProgram>() {
                    @Override
                    public void accept(MCProgram mcProgram) throws Exception {
                        Log.d(ProgramDownloadPresenter.TAG, "accept mcProgram:" + mcProgram);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(ProgramDownloadPresenter.TAG, "accept throwable: " + throwable);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(ProgramDownloadPresenter.TAG, "run: ");
                    }
                });
    }

    @Override
    public void handleAction(ProjectSummary projectSummary, int action) {
        // 1: download the program, 2: remember it and ask before deleting
        switch (action) {
            case 1:
                downloadProgram(projectSummary);
                break;
            // Each call overwrites the stored project, so delete acts on the most recent one.
            case 2:
                pendingRequest = projectSummary;
                view.showMoreOptions();
                break;
            // Any other action code is ignored.
            default:
                break;
        }
    }
}
