/*
 * Presenter that fetches topic and program lists from MicroCodingService and hands them to the
 * view, and turns a download action into a local program. A download first asks the server for the
 * project's code package URL, enqueues it with DownloadManager into the public Downloads
 * directory, and registers a receiver that, on completion, copies the file into the program
 * directory on a worker thread, deletes the download, and adds an MCProgram record to dataStore.
 * Network and database calls run on the io scheduler and deliver to the main thread, where the
 * view inherited from BasePresenter2 is updated; list errors are only logged.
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
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BasePresenter2;
import com.braririo.android.microcoding.microcoding.MicroCodingContract.BlockLevelViewBase;
import com.braririo.lib.microcodingserviceclient.MicroCodingService;
import com.braririo.lib.microcodingserviceclient.model.PageParams;
import com.braririo.lib.microcodingserviceclient.model.ProjectListResponse;
import com.braririo.lib.microcodingserviceclient.model.ProjectQuery;
import com.braririo.lib.microcodingserviceclient.model.ProjectResponse;
import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;
import com.braririo.lib.microcodingserviceclient.model.Subject;
import com.braririo.lib.microcodingserviceclient.model.SubjectListResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserProgramPresenter extends BasePresenter2 implements ProgramActionHandler {
    public static final String TAG = UserProgramPresenter.class.getSimpleName();
    /**
     * Passed as the subject id in every program list query.
     */
    private String appKey ="5a4243ccc285769a9e64c201";
    private PreferenceStore settings;
    private MicroCodingService client;
    private Context context;
    private RxDataStore dataStore;
    private DownloadManager downloadManager;

    public UserProgramPresenter(PreferenceStore settings, MicroCodingService client, Context context, RxDataStore dataStore, DownloadManager downloadManager) {
        this.settings = settings;
        this.client = client;
        this.context = context;
        this.dataStore = dataStore;
        this.downloadManager = downloadManager;
    }

    /**
     * Sends one empty Subject with the second argument true; loadTopics later sends real data with
     * false.
     */
    @Override
    public void showPlaceholderTopics() {
        List<Subject> placeholder = new ArrayList<Subject>();
        for (int i=0;i<1 ;i++ ) {
            Subject subject = new Subject();
            placeholder.add(subject);
        }
        ((BlockLevelViewBase)view).showTopics(placeholder,true);

    }

    /**
     * Same pattern with five empty ProjectSummary rows.
     */
    @Override
    public void showPlaceholderPrograms() {
        List<ProjectSummary> placeholder = new ArrayList<ProjectSummary>();
        for (int i=0;i<5 ;i++ ) {
            ProjectSummary project = new ProjectSummary();
            placeholder.add(project);
        }
        ((BlockLevelViewBase)view).showPrograms(placeholder,true);

    }

    @Override
    public void checkLogin(){
        // A missing authorization entry hides the action button; when one exists this method
        // leaves the view alone.
        if(settings.get(SettingKey.authorization) == null){
            view.hideActionButton();
        }
    }
    @Override
    public void loadTopics() {
        Log.d(TAG, "requestTopicApi: ");

        // Without authorization the literal "empty" is sent as the token.
        String token = settings.get(SettingKey.authorization) == null ? "empty" : settings.get(SettingKey.authorization).getToken();

        PageParams parm = new PageParams();

        client.getSubjects(token, parm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SubjectListResponse>() {
                    @Override
                    public void accept(SubjectListResponse response) throws Exception {
                        Log.d(TAG, "accept: response:"+ response);

                        List<Subject> subjects = response.getSubjects();
                        ((BlockLevelViewBase)view).showTopics(subjects,false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged; the view is not told, so it keeps whatever
                        // topics it last showed.
                        Log.d(TAG, "accept: throwable:" + throwable);

                    }
                });
    }
    @Override
    public void loadPrograms() {
        Log.d(TAG, "requestProgramApi: ");

        String token = settings.get(SettingKey.authorization) == null ? "empty" : settings.get(SettingKey.authorization).getToken();

        ProjectQuery parm = new ProjectQuery();
        parm.setSubjectId(appKey);

        client.getItems(token, parm)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProjectListResponse>() {
                    @Override
                    public void accept(ProjectListResponse microCodingResponse) throws Exception {
                        Log.d(TAG, "accept: microCodingResponse:"+ microCodingResponse);
                        // hideRefreshing runs only on success; on error the refresh indicator is
                        // left as it is.
                        List<ProjectSummary> microCodings = microCodingResponse.getProjects();
                        ((BlockLevelViewBase)view).showPrograms(microCodings,false);
                        ((BlockLevelViewBase)view).hideRefreshing();

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept: throwable:"+throwable);
                    }
                });
    }

    public void downloadProgram(ProjectSummary item){
        Log.d(TAG, "downloadProgramApi: ");
        view.showDownloading();

        // Without authorization the fixed string below is sent instead of a token.
        String token = settings.get(SettingKey.authorization) == null ? "YOUR_ACCESS_TOKEN" : settings.get(SettingKey.authorization).getToken();

        String id1 = item.getProjectId();
        // The project title becomes the file name in Downloads, in the program directory and in
        // the stored record.
        final String fileName = item.getTitle();
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) +"/";
        final String filePath = path+fileName;
        // Rejects titles that resolve outside Downloads: a title of "../x" canonicalizes to a
        // sibling of Downloads, and an empty title gives the directory itself, which fails the
        // trailing-separator prefix test.
        if (!isInsideDirectory(new File(path), new File(filePath))) {
            Log.d(TAG, "downloadProgram: invalid file name:" + fileName);
            ((BlockLevelViewBase)view).hideDownloadProgress();
            return;
        }
        final Uri uri = Uri.parse("file://" + filePath);


        // The response's project supplies the code package URL that is downloaded.
        client.getItem(token, "N", id1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProjectResponse>() {
                    @Override
                    public void accept(ProjectResponse microCodingResponse) throws Exception {
                        final String url = microCodingResponse.getProject().getCodePackage();
                        Log.d(TAG, "accept: url:"+ url);

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                        request.setDestinationUri(uri);
                        String[] PERMISSIONS_STORAGE = {
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        };

                        // Permission is checked only after the server replies; if either storage
                        // permission is missing, the system dialog is requested with code 100 and
                        // this download is dropped, so the user has to start it again after
                        // granting.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                                || android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            android.support.v4.app.ActivityCompat.requestPermissions((MicroCodingActivity)((BlockLevelViewBase)view).getActivity(), PERMISSIONS_STORAGE , 100);

                            ((BlockLevelViewBase)view).hideDownloadProgress();
                            return;
                        }

                        // The id ties the receiver below to this download.
                        final long downloadId = downloadManager.enqueue(request);

                        // 設置下載完成後呼叫廣播器
                        BroadcastReceiver receiver = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                String action = intent.getAction();
                                // ACTION_DOWNLOAD_COMPLETE arrives for every finished download, so
                                // the receiver queries its own id; while its download is still
                                // running neither branch matches and the receiver stays registered
                                // for the next broadcast.
                                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                                    DownloadManager.Query query = new DownloadManager.Query();
                                    query.setFilterById(downloadId);
                                    Cursor c = downloadManager.query(query);
                                    // No row for the id leaves the receiver registered and the
                                    // progress shown.
                                    if (c.moveToFirst()) {
                                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                                        // 當下載完成
                                        if (DownloadManager.STATUS_SUCCESSFUL ==
                                                c.getInt(columnIndex)) {
                                            Log.d(TAG, "onReceive: STATUS_SUCCESSFUL");
                                            // getLocalPath reads where DownloadManager actually
                                            // wrote the file; copyFile returns as soon as its
                                            // thread starts, so saveProgram records the program
                                            // while the copy may still be running.
                                            copyFile(getLocalPath(downloadId),fileName);

                                            saveProgram(fileName);
                                            ((BlockLevelViewBase)view).hideDownloadProgress();
                                            // Unregisters itself on success or failure; the outer
                                            // context field is named explicitly because the
                                            // callback's context parameter shadows it.
                                            UserProgramPresenter.this.context.unregisterReceiver(this);
                                        }else if(DownloadManager.STATUS_FAILED ==
                                                c.getInt(columnIndex)){
                                            Log.d(TAG, "onReceive: STATUS_FAILED");
                                            ((BlockLevelViewBase)view).hideDownloadProgress();
                                            UserProgramPresenter.this.context.unregisterReceiver(this);
                                        }
                                    }
                                    c.close();
                                }

                            }
                        };
                        // 註冊廣播器
                        context.registerReceiver(receiver, new IntentFilter(
                                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Server errors also hide the download progress, unlike the list loaders.
                        Log.d(TAG, "accept: throwable:"+throwable);
                        ((BlockLevelViewBase)view).hideDownloadProgress();
                    }
                });


    }

    /**
     * Returns the absolute file path from the download's COLUMN_LOCAL_URI, or null if there is no
     * row for the id or the column is null; it asks the system DownloadManager service rather than
     * the injected field.
     */
    private String getLocalPath(long downloadId) {
        String fileName = null;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = ((DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE)).query(query);
        if (c.moveToFirst()) {
            int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            String local_filename = c.getString(columnIndex);
            if (local_filename != null) {
                // The column holds a URI string, so it is parsed and its path taken to get a plain
                // file path.
                fileName = new File(Uri.parse(local_filename).getPath()).getAbsolutePath();
            }
            Log.v(TAG, "fileName=" + fileName);
        }
        c.close();
        return fileName;
    }

    // Copies the downloaded file into the program directory on a background thread, then deletes the source.
    private void copyFile(final String sourcePath, final String fileName){
        new Thread() {
            @Override
            public void run(){
                Log.d(TAG, "run: copy file start");
                File srcFile = new File(sourcePath);
                // Same containment check as in downloadProgram, now against the program directory;
                // on rejection it returns before the try, so the downloaded source is not deleted.
                File direct = com.google.blockly.utils.FileUtils.getProgramDirectory(context);
                File targetFile = new File(direct, fileName);
                if (!isInsideDirectory(direct, targetFile)) {
                    Log.d(TAG, "run: invalid file name:" + fileName);
                    return;
                }


                FileInputStream input = null;
                FileOutputStream output = null;
                try {
                    input = new FileInputStream(srcFile);
                    output = new FileOutputStream(targetFile);
                    // Copies in 2048-byte chunks until read returns -1, flushing after each write.
                    byte[] buf = new byte[1024*2];
                    int bytesRead;
                    while ((bytesRead = input.read(buf)) != -1) {
                        output.write(buf, 0, bytesRead);
                        output.flush();
                    }
                } catch(FileNotFoundException e) {
                    e.printStackTrace();
                } catch(IOException e) { e.printStackTrace();}
                finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    }catch (IOException e1){
                        e1.printStackTrace();
                    }

                    // Runs in finally, so the downloaded source is deleted whether or not the copy
                    // succeeded; the log shows delete's boolean result.
                    Log.d(TAG, "run: srcFile.delete():"+srcFile.delete());
                    Log.d(TAG, "run: copy file end");
                }
            }
        }.start();
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks; appending a separator to the base
     * keeps a sibling such as "/a/Downloads2/f" from matching base "/a/Download", and a file equal
     * to the directory itself fails. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void saveProgram(String fileName){
        MCProgram mcProgram = new MCProgram();
        // A fresh random UUID per save, so downloading the same title twice adds two records.
        mcProgram.setId(UUID.randomUUID().toString());
        mcProgram.setName(fileName);
        // Path built the same way as copyFile's target, so the record points at the copied file.
        mcProgram.setFilePath(com.google.blockly.utils.FileUtils.getProgramDirectory(context).getPath()+"/"+fileName);
        // Handlers for item, error and completion only log; the result is not reported to the
        // view.
        dataStore.where(MCProgram.class).add(mcProgram)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MCProgram>() {
                    @Override
                    public void accept(MCProgram mcProgram) throws Exception {
                        Log.d(TAG, "accept mcProgram:"+mcProgram);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, "accept throwable: " + throwable);

                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "run: ");
                    }
                });
    }

    @Override
    public void handleAction(ProjectSummary item, int action) {
        // action 1: download
        switch (action){
            // Only code 1 is handled; the adapter's code 2 for the more button falls to default
            // and does nothing here.
            case 1:
                downloadProgram(item);
                break;
            default:
                break;
        }
    }
}
