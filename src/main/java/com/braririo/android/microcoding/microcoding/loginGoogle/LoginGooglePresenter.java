/*
 * Runs a Google sign-in and turns its result into a stored user session. startSignIn launches the
 * Google sign-in activity, and handleSignInResult passes the returned account's ID token to
 * exchangeToken. exchangeToken trades it with the OAuth service for access and refresh tokens,
 * then fetchUserProfile reads the user id from the access token, loads the profile and builds a
 * Contact from it. Each network step runs on the RxJava io scheduler, delivers its result on the
 * main thread, writes what it gets to the PreferenceStore and reports failure through showError.
 * Success ends by hiding the view's loading and moving the activity to the logged-in user screen.
 */
package com.braririo.android.microcoding.microcoding.loginGoogle;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.MicroCodingContract;
import com.braririo.android.microcoding.utils.TokenConverter;
import com.braririo.lib.crypto.Logger;
import com.braririo.lib.nuwaoauthjavaclient.api.ApiClient;
import com.braririo.lib.nuwaoauthjavaclient.api.ProfileService;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaData;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaIdentify;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaUserProfile;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthHeader;
import com.braririo.lib.nuwaoauthjavaclient.jwtparser.JwtParser;
import com.braririo.lib.oauth.OAuthClient;
import com.braririo.lib.oauth.model.TokenExchangeRequest;
import com.braririo.lib.oauth.model.TokenResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LoginGooglePresenter extends MicroCodingContract.MicroCodingBasePresenter2 {
    private int attemptCount = 0;
    private PreferenceStore settings;
    private ProfileService oauthApi;
    private HandlerThread networkThread;
    private Handler networkHandler;
    private GoogleSignInClient signInClient;
    private KGApplication app;

    public LoginGooglePresenter(PreferenceStore settings, ProfileService oauthApi, KGApplication app) {
        this.settings = settings;
        this.oauthApi = oauthApi;
        this.app = app;

        // Asks Google to return an ID token and the email with the account; the ID token is what
        // exchangeToken sends to the OAuth service.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        signInClient = GoogleSignIn.getClient(app, gso);

        this.settings = this.app.getSettings();
        this.oauthApi = ApiClient.getInstance(app, NetworkConfig.url(NetworkConfig.serviceHost, NetworkConfig.servicePort) + "/v1/").getRetrofit().create(ProfileService.class);

        networkThread = new HandlerThread("network");
        networkThread.start();
        networkHandler = new Handler(networkThread.getLooper());
    }

    @Override
    protected void finalize() throws Throwable {
        networkThread.quit();
        networkThread = null;
        networkHandler = null;
        super.finalize();
    }

    @Override
    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult(ApiException.class) rethrows the sign-in's ApiException, so a failed
            // sign-in lands in the catch and reaches the view through onLoginFail.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            exchangeToken(account.getIdToken());
        } catch (ApiException e) {
            Logger.error("signInResult:failed code=" + e.getStatusCode());
            Logger.error("signInResult:failed code=" + e.getMessage());
            e.printStackTrace();
            // This text becomes the message handed to onLoginFail, which the fragment only logs
            // before showing its fixed toast.
            showError("google signIn fail");
        }
    }

    @Override
    public void startSignIn() {
            Intent signInIntent = signInClient.getSignInIntent();
            // The result comes back to the activity's onActivityResult under request code 123, so
            // any code that hands it to handleSignInResult must check that same number.
            getView().getActivity().startActivityForResult(signInIntent, 123);
    }

    private void exchangeToken(String token) {
        Logger.debug("exchangeToken idToken=" + token);
        // A new client is built for each exchange from NetworkConfig's protocol, host and port,
        // with request logging on.
        OAuthClient client = new OAuthClient.Factory()
                .setProtocol(NetworkConfig.protocol)
                .setHost(NetworkConfig.serviceHost)
                .setLogging(true)
                .setPort(NetworkConfig.servicePort)
                .build();

        TokenExchangeRequest request = new TokenExchangeRequest();

        request.setClientId("YOUR_CLIENT_ID");
        request.setIdToken(token);
        request.setExpiresIn(0);
        request.setResponseType("token");
        request.setConnection("google");

        // The request runs on the io scheduler and both callbacks run on the main thread, so they
        // can touch settings and the view directly.
        client.exchangeToken(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TokenResponse>() {
                    @Override
                    public void accept(TokenResponse response) throws Exception {
                        Logger.debug("success");
                        NuwaOAuthAuthorize authorize = TokenConverter.toAuthorize(response);
                        // Both tokens are saved before the profile request starts, so they stay
                        // stored even if the profile step then fails.
                        settings.set(SettingKey.refreshToken, response.getRefreshToken());
                        settings.set(SettingKey.authorization, authorize);

                        fetchUserProfile(authorize);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.debug("exchange token fail =" + throwable);
                        showError("exchange token fail");
                    }
                });
    }

    private void fetchUserProfile(NuwaOAuthAuthorize authorize) {
        String[] userId = new String[0];
        String getClaimfromToken = new JwtParser(authorize.getAccessToken()).getClaim();
        // the user id is the second '|'-separated part of the claim
        if (getClaimfromToken != null)
            userId = getClaimfromToken.split("\\|");

        // For a claim "p|123" the split gives ["p", "123"], so userId[1] is "123". That id is sent
        // together with the access token in a Bearer header.
        Logger.debug("user id:" + userId[1]);
        oauthApi.getUserProfile(
                NuwaOAuthHeader.toBearerToken(authorize.getAccessToken()),
                userId[1]
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NuwaUserProfile>() {
                    @Override
                    public void accept(NuwaUserProfile response) throws Exception {
                        Logger.error("nuwaUserProfileApi response=" + response.getData().getUserId());
                        // The raw profile and the Contact built from it are stored under separate
                        // keys, userProfile and user.
                        settings.set(SettingKey.userProfile, response);
                        Contact contact = buildContact(response);
                        settings.set(SettingKey.user, contact);

                        // The view may be gone when the response arrives; in that case the data is
                        // still saved but the screen does not change.
                        if (view != null) {
                            view.hideLoading();
                            ((MicroCodingActivity) view.getActivity()).showLoginUserFragment();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.error("nuwa user ProfileApi throwable=" + throwable.toString());
                        showError("user profile fail");
                    }
                });
    }

    /**
     * Copies the profile's user id into a new Contact and adds one ProviderInfo, pairing the
     * provider and provider-side user id of the first identity only. Any further identities are
     * ignored, and the list must hold at least one entry.
     */
    private Contact buildContact(NuwaUserProfile profile) {
        Contact contact = new Contact();
        NuwaData nuwaData = profile.getData();
        contact.setId(nuwaData.getUserId());
        List<NuwaIdentify> nuwaIdentityList = nuwaData.getIdentities();
        NuwaIdentify nuwaIdentify = nuwaIdentityList.get(0);
        List<Contact.ProviderInfo> providerInfoList = new ArrayList<>();
        providerInfoList.add(new Contact.ProviderInfo(nuwaIdentify.getProvider(), nuwaIdentify.getUserId()));
        contact.setProviderInfoList(providerInfoList);
        Logger.debug("Check created contact: " + contact.toString());
        return contact;
    }

    /**
     * Sends msg to onLoginFail on the UI thread; it is dropped if the view is null when called or
     * when the runnable runs.
     */
    void showError(String msg) {
        if (view == null) {
            return;
        }
        view.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onLoginFail(msg);
                }
            }
        });

    }
}
