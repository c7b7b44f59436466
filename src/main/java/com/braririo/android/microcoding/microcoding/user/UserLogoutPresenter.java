/*
 * Backs the profile screen with the local PreferenceStore and the service client. getContact reads
 * the cached user. logout clears the session keys locally without any server call. updateUser
 * sends the edited profile and, on success, caches the server's copy and then tells the view to
 * leave edit mode and redraw.
 */
package com.braririo.android.microcoding.microcoding.user;

import android.util.Log;

import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.microcodingserviceclient.MicroCodingService;
import com.braririo.lib.microcodingserviceclient.model.UserInfo;
import com.braririo.lib.microcodingserviceclient.model.UserProfile;
import com.braririo.lib.microcodingserviceclient.model.UserProfileResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UserLogoutPresenter extends MicroCodingContract.BaseLogoutPresenter {
    public static final String CLASS_TAG = UserLogoutPresenter.class.getSimpleName();
    private PreferenceStore settingsStore;
    private MicroCodingService apiClient;

    public UserLogoutPresenter(PreferenceStore preferenceStore, MicroCodingService microCodingService) {
        this.settingsStore = preferenceStore;
        this.apiClient = microCodingService;
    }

    @Override
    public Contact getContact() {
        Contact contact = settingsStore.get(SettingKey.user);
        return contact;
    }

    @Override
    public void logout() {
        // Clears the user, authorization and userProfile keys and sets alreadyLoggedIn to false.
        // Nothing is sent to the server.
        settingsStore.set(SettingKey.user, null);
        settingsStore.set(SettingKey.authorization, null);
        settingsStore.set(SettingKey.userProfile, null);
        settingsStore.set(SettingKey.alreadyLoggedIn, false);
    }

    @Override
    public void updateUser(Contact contact) {
        // The authorization must still be stored, so this has to run before logout.
        String token = settingsStore.get(SettingKey.authorization).getToken();

        UserProfile userProfile = new UserProfile();
        userProfile.setName(contact.getNickName());
        userProfile.setGender(contact.getGender());
        userProfile.setBirthday(contact.getBirthday());
        this.apiClient.updateUser(token, userProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserProfileResponse>() {
                    @Override
                    public void accept(UserProfileResponse userResponse) throws Exception {
                        Log.d(CLASS_TAG, "accept: userResponse:" + userResponse);
                        // The order matters: the cache is written first, toggleEditMode takes the
                        // view out of edit mode, and refreshViews then reads the new cache back
                        // into the fields.
                        settingsStore.set(SettingKey.user, toContact(userResponse.getProfile()));
                        view.toggleEditMode();
                        view.refreshViews();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failure is only logged, so the view stays in edit mode with the user's
                        // changes still in the fields.
                        Log.e(CLASS_TAG, "updateUser failed", throwable);
                    }
                });
    }


    /**
     * Builds a Contact from the server's id, name, gender and birthday for the user cache.
     */
    private Contact toContact(UserInfo userInfo) {
        Contact contact = new Contact();
        contact.setId(userInfo.getId());
        contact.setNickName(userInfo.getName());
        contact.setGender(userInfo.getGender());
        contact.setBirthday(userInfo.getBirthday());
        Logger.debug("Check created contact: " + contact.toString());
        return contact;
    }

}
