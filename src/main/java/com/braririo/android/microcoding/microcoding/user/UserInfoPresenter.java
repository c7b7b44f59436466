/*
 * Keeps the sign-up profile in step with the server for the login screen. Each request reads the
 * auth token from the PreferenceStore, builds a UserProfile from a Contact and runs the call on
 * the IO scheduler, with results delivered on the main thread. saveUser creates the user and falls
 * back to updateUser on one server error code. Either success caches the server's profile as a
 * Contact, marks the app as logged in and calls view.goBack. refreshUser fetches the profile and,
 * if one returns, caches it and calls view.refreshViews.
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
import com.braririo.lib.microcodingserviceclient.util.ErrorUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class UserInfoPresenter extends MicroCodingContract.BaseUserPresenter {
    public static final String CLASS_TAG = UserInfoPresenter.class.getSimpleName();
    /**
     * This store is the shared cache: getContact reads it, and every successful call writes the
     * user key here.
     */
    private PreferenceStore settingsStore;
    private MicroCodingService apiClient;

    public UserInfoPresenter(PreferenceStore preferenceStore, MicroCodingService microCodingService) {
        this.settingsStore = preferenceStore;
        this.apiClient = microCodingService;
    }

    @Override
    public Contact getContact() {
        // Reads only the local cache and never calls the network, so it returns whatever was last
        // stored under the user key.
        Contact contact = settingsStore.get(SettingKey.user);
        return contact;
    }

    @Override
    public void saveUser(final Contact contact) {
        Log.d(CLASS_TAG, "addUserApi: contact:" + contact.toString());

        // The token is read again on every call, so a newer authorization is picked up without
        // rebuilding the presenter.
        String token = settingsStore.get(SettingKey.authorization).getToken();

        UserProfile userProfile = new UserProfile();
        // Only create sends an avatar, always as an empty string. updateUser leaves it unset.
        userProfile.setAvatar("");
        userProfile.setName(contact.getNickName());
        userProfile.setGender(contact.getGender());
        userProfile.setBirthday(contact.getBirthday());
        // The request runs on an IO thread, and both callbacks run on the main thread, where they
        // may touch the view.
        this.apiClient.createUser(token, userProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserProfileResponse>() {
                    @Override
                    public void accept(UserProfileResponse userResponse) throws Exception {
                        Log.d(CLASS_TAG, "accept: userResponse");
                        // The server's profile is cached rather than the form's contact, so the
                        // stored id comes from the server.
                        settingsStore.set(SettingKey.user, toContact(userResponse.getProfile()));
                        settingsStore.set(SettingKey.alreadyLoggedIn, true);
                        view.goBack();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The final contact parameter lets the fallback resend exactly the
                        // submitted form. Errors with any other code stop here with only a log
                        // line.
                        Log.d(CLASS_TAG, "accept: throwable:" + throwable.toString());
                        // Error code 50304: fall back to updating the existing user
                        if(ErrorUtils.parseError(throwable).getError().getCode().equals("50304")){
                            updateUser(contact);
                        }
                    }
                });
    }

    /**
     * This is public, so the view can call it directly. Its success path matches saveUser's, and a
     * failure only logs, so the screen stays where it is.
     */
    public void updateUser(Contact contact) {
        Log.d(CLASS_TAG, "updateUserApi: ");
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
                        settingsStore.set(SettingKey.user, toContact(userResponse.getProfile()));
                        settingsStore.set(SettingKey.alreadyLoggedIn, true);
                        view.goBack();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(CLASS_TAG, "accept: throwable");
                    }
                });
    }

    @Override
    public void refreshUser() {
        Log.d(CLASS_TAG, "updateUserApi: ");
        // refreshUser needs both an authorization and a cached contact already stored, because it
        // sends the cached fields with the request.
        String token = settingsStore.get(SettingKey.authorization).getToken();
        Contact contact = getContact();
        UserProfile userProfile = new UserProfile();
        userProfile.setName(contact.getNickName());
        userProfile.setGender(contact.getGender());
        userProfile.setBirthday(contact.getBirthday());
        this.apiClient.getUser(token, userProfile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserProfileResponse>() {
                    @Override
                    public void accept(UserProfileResponse userResponse) throws Exception {
                        // A reply without a profile changes neither the cache nor the views.
                        if (userResponse.getProfile() != null) {
                            settingsStore.set(SettingKey.user, toContact(userResponse.getProfile()));
                            view.refreshViews();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(CLASS_TAG, "accept: throwable:" + throwable.toString());
                    }
                });
    }

    /**
     * Copies the id, name, gender and birthday from the server model into a new Contact and logs
     * the result.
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
