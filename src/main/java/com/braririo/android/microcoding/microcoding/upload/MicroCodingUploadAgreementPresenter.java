/*
 * Holds the program name and topic id for one upload and, when the user agrees, passes both to the
 * view to start it; it also saves the user's choice about the privacy reminder. setItemName
 * replaces the name given at construction, so a later agree sends the newer name.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.util.Log;

import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;

public class MicroCodingUploadAgreementPresenter extends MicroCodingContract.BaseAgreementPresenter {

    private static final String TAG = MicroCodingUploadAgreementPresenter.class.getSimpleName();
    private PreferenceStore settings;
    private String programName;
    private String topicId;


    public MicroCodingUploadAgreementPresenter(PreferenceStore settings, String programName, String topicId) {
        Log.d(TAG, "MicroCodingMyProgramPresenter");
        this.settings = settings;
        this.programName = programName;
        this.topicId = topicId;
    }

    @Override
    public void setRemind(boolean doNotRemindPrivacy) {
        settings.set(SettingKey.doNotRemindUploadPrivacy, doNotRemindPrivacy);
    }

    @Override
    public void agree() {
        // Passes topicId first and programName second, so the view's parameter order must match.
        view.startUpload(topicId, programName);
    }

    @Override
    public void setItemName(String programName) {
        this.programName = programName;
    }

}
