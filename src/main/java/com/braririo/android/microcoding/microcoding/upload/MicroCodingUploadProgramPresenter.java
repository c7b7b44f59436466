/*
 * Loads a stored program record by name and uploads its code file, plus an optional screenshot, to
 * the service. loadProgram queries the data store on an IO thread and keeps the first match in the
 * program field, which uploadProgram and getScreenshot later read. visibility, set through
 * setUploadType, decides whether the subject id goes into the request. Results reach the view on
 * the main thread: the loaded program, an upload hint on success, or a reset of the upload button
 * on failure.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.braririo.android.microcoding.data.database.Condition;
import com.braririo.android.microcoding.data.database.RxDataStore;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.model.MCProgram;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.lib.microcodingserviceclient.MicroCodingService;
import com.braririo.lib.microcodingserviceclient.UploadResponse;
import com.braririo.lib.microcodingserviceclient.model.ProjectRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class MicroCodingUploadProgramPresenter extends MicroCodingContract.ProgramPresenterBase {

    private static final String TAG = MicroCodingUploadProgramPresenter.class.getSimpleName();

    private Context context;
    private RxDataStore dataStore;
    private PreferenceStore settings;
    private String itemName;
    private String subjectId;
    private String visibility;
    private MicroCodingService client;
    /**
     * Written only by the success path of loadProgram and stays null until that query delivers a
     * record.
     */
    private MCProgram program;

    public MicroCodingUploadProgramPresenter(RxDataStore dataStore,
                                             PreferenceStore settings, MicroCodingService client,
                                             String itemName, String subjectId, Context context) {
        Log.d(TAG, "MicroCodingMyProgramPresenter");
        this.dataStore = dataStore;
        this.settings = settings;
        this.client = client;
        this.itemName = itemName;
        this.subjectId = subjectId;
        this.context = context;
    }

    @Override
    public void loadProgram() {
        Log.d(TAG,"getMCProgram: mItemName:"+itemName);
        // Filters on the current itemName, so setItemName must run before loadProgram for a
        // different program to load.
        dataStore.where(MCProgram.class).findAll(new Condition.Builder() {
            @Override
            public Condition setup(Condition condition) {
                return condition.equalTo("name", itemName);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                handlePrograms((List<MCProgram>)value);
            }
            public void handlePrograms(List<MCProgram> mcPrograms) throws Exception {
                Log.d(TAG, "accept: mcPrograms:"+mcPrograms);
                // Only the first match is used. With an empty list get(0) throws, and the
                // exception is passed to the error consumer below instead of reaching showProgram.
                Log.d(TAG, "accept: mcPrograms.get(0):"+mcPrograms.get(0));
                program = mcPrograms.get(0);
                view.showProgram(program);
            }
        }, new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                handleError((Throwable)value);
            }
            // Ignores every error, so the view gets no callback and program keeps its previous
            // value.
            public void handleError(Throwable throwable) throws Exception { }
        });
    }

    @Override
    public void uploadProgram() {
        view.showUploading();
        Log.d(TAG, "addItemRxOfUserId: ");
        // Requires loadProgram to have delivered a program and setUploadType to have been called.
        // Otherwise program or visibility is null and this method throws.
        final MCProgram mcProgram = program;
        final String authorization = settings.get(SettingKey.authorization).getToken();
        final Contact user = settings.get(SettingKey.user);
        final String userId = user.getId();
        ProjectRequest projectRequest = new ProjectRequest();
        Log.d(TAG, "addItemRxOfUserId: mcProgram.getFilePath():"+mcProgram.getFilePath());
        File f = new File(mcProgram.getFilePath());

        // For a program named Car this gives <filesDir>/mc_screenshot_file_folder/Car; the path is
        // attached only if a same-named file is found in the directory that FileUtils reports.
        String screenshotPathName = view.getContext().getFilesDir() + "/mc_screenshot_file_folder/" + program.getName();
        Log.d(TAG, "addItemRxOfUserId: screenshotPathName:"+screenshotPathName);

        boolean hasScreenshot = false;
        // hasScreenshot is passed to saveItem so that the request and the flag agree on whether a
        // screenshot path is present.
        if(getProgramScreenshotFilePath(program.getName()) != null) {
            hasScreenshot = true;
            projectRequest.setScreenshotFile(screenshotPathName);
        }

        projectRequest.setIcon("test");
        projectRequest.setUserId(userId);
        projectRequest.setCodePackage(mcProgram.getFilePath());
        projectRequest.setUseIn("test");
        projectRequest.setEditor(user.getNickName());
        projectRequest.setTitle(mcProgram.getName());
        projectRequest.setVersion("test");
        projectRequest.setDesc("test");
        projectRequest.setType(this.visibility);

        // Public uploads carry the subject id, and any other visibility leaves it unset.
        if(visibility.equals("public")) {
            projectRequest.setSubjectId(subjectId);
        }
        Log.d(TAG, "addItemRxOfUserId: setCodePackage:"+projectRequest.getCodePackage()
                +" getUseIn:"+projectRequest.getUseIn()
                +" getEditor:"+projectRequest.getEditor()
                +" getTitle:"+projectRequest.getTitle()
                +" getType:"+projectRequest.getType()
                +" getSubjectId:"+projectRequest.getSubjectId());


        // The code file f is sent along with the request; the network call runs on IO and the view
        // callbacks on the main thread.
        client.saveItem(authorization, userId, projectRequest, hasScreenshot,
                f).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                handleUploadResponse((UploadResponse)value);
            }
            public void handleUploadResponse(UploadResponse response) throws Exception {
                Log.d(TAG, "accept: addMicroCodingResponse:"+response);
                // The response is only logged, and any successful emission shows the hint.
                view.showUploadHint();
            }
        }, new Consumer() {
            @Override
            public void accept(Object value) throws Exception {
                handleError((Throwable)value);
            }
            public void handleError(Throwable throwable) throws Exception {
                Log.d(TAG, "accept: throwable:"+throwable);
                // Paired with showUploading at the start of uploadProgram; the success path calls
                // showUploadHint instead.
                view.resetUploadButton();
            }
        });
    }

    @Override
    public PreferenceStore getSettings() {
        return this.settings;
    }

    @Override
    public void setUploadType(String visibility) {
        this.visibility = visibility;
    }

    @Override
    public Drawable getScreenshot() {
        // Builds the same path as uploadProgram and reads the loaded program, so it needs
        // loadProgram to have succeeded. createFromPath returns null when no image can be decoded
        // from the path.
        String screenShotPath = view.getContext().getFilesDir() + "/mc_screenshot_file_folder/"+program.getName();
        Log.d(TAG, "getScreenshotDrawable: pathName");
        return Drawable.createFromPath(screenShotPath);
    }

    @Override
    public void setItemName(String name) {
        // Affects only later loadProgram calls; a program that is already loaded is kept.
        this.itemName = name;
    }

    /**
     * Returns the path of the first file, in listing order, whose name equals name exactly. It
     * returns null when FileUtils gives no directory or no file matches.
     */
    private String getProgramScreenshotFilePath(String name) {
        File defaultPath = com.google.blockly.utils.FileUtils.getScreenshotDirectory(context);
        if (defaultPath != null) {
            File[] supportedPrograms = defaultPath.listFiles();
            for (File file : supportedPrograms) {
                if (file.getName().equals(name)) {
                    Log.d(TAG,"getProgramScreenshotFilePath:"+file.getPath());
                    return file.getPath();
                }
            }
        }
        return null;
    }
}
