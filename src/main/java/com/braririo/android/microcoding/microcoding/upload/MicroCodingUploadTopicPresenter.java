/*
 * Fetches the subject list from the service and forwards each subject click to the view along with
 * a user id. loadTopics reads the authorization token from preferences and requests a page with
 * default page parameters on an IO thread. It hands the subjects to the view on the main thread
 * and only logs errors. A click stores the topic id and sends it, with the current user id, to
 * openPage.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.util.Log;

import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.lib.microcodingserviceclient.MicroCodingService;
import com.braririo.lib.microcodingserviceclient.model.PageParams;
import com.braririo.lib.microcodingserviceclient.model.SubjectListResponse;
import com.braririo.lib.microcodingserviceclient.model.Subject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MicroCodingUploadTopicPresenter extends MicroCodingContract.BaseTopicPresenter
                                        implements OnTopicClickListener {

    private static final String TAG = MicroCodingUploadTopicPresenter.class.getSimpleName();
    /**
     * Last clicked topic; written on each click.
     */
    private String selectedTopicId;
    private PreferenceStore settings;
    private MicroCodingService client;
    private String userId;


    public MicroCodingUploadTopicPresenter(PreferenceStore settings, MicroCodingService client,
                                           String userId) {
        Log.d(TAG, "MicroCodingMyProgramPresenter");

        this.settings = settings;
        this.client = client;
        this.userId = userId;
    }

    @Override
    public void loadTopics() {
        // The token is read fresh on each load, so a changed login takes effect on the next call.
        String authorization = settings.get(SettingKey.authorization).getToken();
        // Sent with no fields set.
        PageParams pageParams = new PageParams();
        client.getSubjects(authorization,pageParams)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        handleSubjects((SubjectListResponse)value);
                    }
                    public void handleSubjects(SubjectListResponse response) throws Exception {
                        Log.d(TAG, "accept: ");
                        List<Subject> topics = response.getSubjects();
                        // The list is passed on as returned; the adapter copies it in setData.
                        view.showTopics(topics);
                    }
                }, new Consumer() {
                    @Override
                    public void accept(Object value) throws Exception {
                        handleError((Throwable)value);
                    }
                    public void handleError(Throwable throwable) throws Exception {
                        // On failure the view gets no callback, so the list keeps its previous
                        // contents.
                        Log.e(TAG, "handleError: ", throwable);
                    }
                });
    }

    @Override
    public void onTopicClick(String topicId){
        this.selectedTopicId = topicId;
        // Only logs the privacy reminder setting; it does not change which page opens.
        Log.d(TAG, "onItemClick: DO_NOT_REMIND_UPLOAD_PRIVACY:"+settings.get(SettingKey.doNotRemindUploadPrivacy));

        // Uses the userId current at click time, so setItemName must run before the click to take
        // effect.
        view.openPage(this.selectedTopicId, userId);
    }

    @Override
    public void setItemName(String userId) {
        this.userId = userId;
    }

}
