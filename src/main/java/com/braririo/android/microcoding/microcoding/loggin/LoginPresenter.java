/*
 * Runs the OAuth login in a web view and then fetches the user's profile. loadAuthPage builds the
 * authorize URI and loads it. saveOAuthInfo parses the JSON carried by the redirect URL and stores
 * the authorization. loadUserProfile reads the access token from that authorization, so it must
 * come after saveOAuthInfo. The profile request runs on an IO thread, and its result is stored on
 * the main thread before the caller's callback fires.
 */
package com.braririo.android.microcoding.microcoding.loggin;

import android.util.Log;

import com.google.gson.Gson;
import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.android.microcoding.utils.JsonUtils;
import com.braririo.android.microcoding.utils.NetworkUtils;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.nuwaoauthjavaclient.NuwaOAuthWebViewClient;
import com.braririo.lib.nuwaoauthjavaclient.OAuthUrls;
import com.braririo.lib.nuwaoauthjavaclient.WebAuthLoader;
import com.braririo.lib.nuwaoauthjavaclient.api.ProfileService;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaData;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaIdentify;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaUserProfile;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthHeader;
import com.braririo.lib.nuwaoauthjavaclient.jwtparser.JwtParser;
import com.braririo.lib.nuwaoauthjavaclient.view.NuwaOAuthWebView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LoginPresenter extends MicroCodingContract.ScanQrPresenterBase {
    private ProfileService userProfileApi;
    private KGApplication application;
    private PreferenceStore settingsStore;
    /**
     * Set only by saveOAuthInfo; loadUserProfile dereferences it, so it is null until a redirect
     * has been saved.
     */
    private NuwaOAuthAuthorize authorize;

    public LoginPresenter(PreferenceStore settingsStore, ProfileService userProfileApi, KGApplication application) {
        this.settingsStore = settingsStore;
        this.userProfileApi = userProfileApi;
        this.application = application;
    }

    @Override
    public void loadAuthPage(NuwaOAuthWebViewClient webViewClient, NuwaOAuthWebView nuwaOAuthWebView) {
        // The authorize URI combines the service authority built from NetworkConfig host and port,
        // the V1 API environment, a random string made on each call, the provider "xiaomi", and
        // the redirect URI that the login fragment watches for. It also carries response type
        // "token", the device's Wi-Fi MAC address and "json_query".
        new WebAuthLoader.Builder()
                .setUri(OAuthUrls.buildAuthorizeUri(NetworkConfig.authority(NetworkConfig.serviceHost, NetworkConfig.servicePort),
                        OAuthUrls.ApiEnvironment.V1.toString(),
                        "YOUR_CLIENT_ID",
                        JsonUtils.randomString(20),
                        "xiaomi",
                        "kiwigarden://com.braririo.android.kiwigarden/login_completed",
                        "token",
                        NetworkUtils.getWifiMacAddress(),
                        "json_query"))
                .setWebViewClient(webViewClient)
                .setWebView(nuwaOAuthWebView).build();
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(application);
    }

    @Override
    public void showAuthPage(NuwaOAuthWebViewClient webViewClient, NuwaOAuthWebView nuwaOAuthWebView) {
        // Loads the same authorize page again; the login fragment calls this on the first redirect
        // it sees.
        loadAuthPage(webViewClient, nuwaOAuthWebView);
    }

    /**
     * Parses the text after the first '=' of the redirect URL as JSON; for
     * "...login_completed?data={...}" that is "{...}". Must run before loadUserProfile, which
     * reads the authorization saved here.
     */
    @Override
    public void saveOAuthInfo(String url) {
        Log.d("LoginPresenter", "url received, length:" + url.length());
        Pattern p = Pattern.compile("=");
        // The split limit of 2 stops at the first '=', so any '=' inside the JSON is kept. A URL
        // with no '=' gives a one-element array, and items[1] then throws
        // ArrayIndexOutOfBoundsException.
        String[] items = p.split(url, 2);
        authorize =
                new Gson().fromJson(items[1], NuwaOAuthAuthorize.class);

        Log.d("LoginPresenter", "access token received: " + (authorize.getAccessToken() != null));
        // Saved under SettingKey.authorization so the token outlives this presenter instance.
        settingsStore.set(SettingKey.authorization, authorize);

    }

    @Override
    public void loadUserProfile(final MicroCodingContract.ScanQrPresenterBase.OnConnectedCallback callback) {
        // Requires saveOAuthInfo to have run; with authorize still null this line throws
        // NullPointerException.
        final JwtParser parser = new JwtParser(authorize.getAccessToken());
        String claim = parser.parse();
        String id_arr[] = new String[0];
        if (claim != null) {
            // The pipe is escaped because split takes a regex. A claim "p|42" gives ["p", "42"],
            // and "42" is used as the user id.
            id_arr = claim.split("\\|");
        }
        // A null claim or one without a '|' ends the flow here, and the callback is never invoked.
        if (id_arr.length < 2) {
            Log.e("LoginPresenter", "user id missing from token claim");
            return;
        }
        Log.d("LoginPresenter", "user id:" + id_arr[1]);

        // The token is sent as a bearer header. The request is subscribed on the IO scheduler and
        // observed on the Android main thread, so the consumers below can touch the UI.
        userProfileApi.getUserProfile(NuwaOAuthHeader.toBearerToken(authorize.getAccessToken()), id_arr[1])
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NuwaUserProfile>() {
                    @Override
                    public void accept(NuwaUserProfile nuwaUserProfile) throws Exception {
                        Log.d("LoginPresenter", "nuwaUserProfileApi response=" + nuwaUserProfile.getData().getUserId());
                        settingsStore.set(SettingKey.userProfile, nuwaUserProfile);
                        settingsStore.set(SettingKey.user, buildContact(nuwaUserProfile));
                        // Invoked only after both the profile and the derived contact have been
                        // stored.
                        callback.onConnected();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged; the callback is not invoked, so the screen
                        // stays where it is.
                        Log.e("LoginPresenter", "nuwaUserProfileApi throwable=" + throwable.toString());
                    }
                });

    }

    /**
     * Builds a contact from the profile's user id and only the first identity's provider and user
     * id; the other identities are ignored.
     */
    public Contact buildContact(NuwaUserProfile nuwaUserProfile) {
        NuwaData nuwaData = nuwaUserProfile.getData();
        Contact newContact = new Contact();
        newContact.setId(nuwaData.getUserId());
        NuwaIdentify nuwaIdentify = nuwaData.getIdentities().get(0);
        List<Contact.ProviderInfo> providerInfoList = new ArrayList<>();
        providerInfoList.add(new Contact.ProviderInfo(nuwaIdentify.getProvider(), nuwaIdentify.getUserId()));
        newContact.setProviderInfoList(providerInfoList);
        Logger.debug("Check created contact: " + newContact.toString());
        return newContact;
    }

}
