/*
 * Drives the main activity under Robolectric through the account flows reached from the home
 * screen's user button. Two servers on free ports answer the sign-in and platform calls, and a
 * third fails every path unless it is told otherwise. start points the static network
 * configuration at these servers before each test. The tests then click views in whichever
 * fragment fills the content frame, and they poll with await while answers arrive on server
 * threads. Assertions read the user, the token and the flags back from the app's settings store.
 */
package com.braririo.android.microcoding.microcoding.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.home.MicroCodingHomeFragment;
import com.braririo.android.microcoding.microcoding.loggin.MicroCodingPreLoginFragment;
import com.braririo.lib.network.Protocol;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaIdentify;
import com.braririo.lib.nuwaoauthjavaclient.jwtparser.JwtParser;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import server.PlatformServer;
import server.SignInServer;

/**
 * From the home screen's user button: web and Google sign-in, sign-up, the profile and log out,
 * against the sign-in and platform stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * troubled answers nothing by default, so a test reaches it only by overwriting a port in
     * NetworkConfig before launch.
     */
    private HttpServer signIn, platform, troubled;
    /**
     * Keyed by request path alone, so query strings make no difference; a path with no entry gets
     * a 500 and the error body.
     */
    private final Map<String, String> troubledAnswers = new HashMap<>();
    /**
     * The handler appends on the server's threads while the test thread calls contains, and
     * Vector's synchronized methods cover both sides.
     */
    private final List<String> troubledRequests = new Vector<>();
    private PreferenceStore settings;
    private MicroCodingActivity activity;
    /**
     * Only the name=value part of the last Set-Cookie is kept, and it is sent on each later fetch
     * until signInOnTheWeb clears it.
     */
    private String cookie;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below through
        // getAddress().getPort().
        signIn = SignInServer.start(0);
        platform = PlatformServer.start(0);
        troubled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A server in trouble: what troubledAnswers gives for a path, else a server error.
        troubled.createContext("/", ex -> {
            // Recorded as method, a space, then path, for example "POST /v1/microCodings/user",
            // which is the form the tests search for.
            troubledRequests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            String answer = troubledAnswers.get(ex.getRequestURI().getPath());
            byte[] body = (answer != null ? answer : "{\"status\":{\"code\":\"50000\",\"message\":\"down\"}}").getBytes(StandardCharsets.UTF_8);
            // A mapped path gets status 200 with its body; every other path gets status 500 with
            // the error JSON.
            ex.sendResponseHeaders(answer != null ? 200 : 500, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        troubled.start();
        // NetworkConfig is static and is read by the app, so these values must be in place before
        // launch; tests that need failures overwrite a port between start and launch.
        NetworkConfig.discoveryAddress = "127.0.0.1";
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.serviceHost = "127.0.0.1";
        NetworkConfig.servicePort = signIn.getAddress().getPort();
        NetworkConfig.vendorHost = "127.0.0.1";
        NetworkConfig.vendorPort = platform.getAddress().getPort();
        KGApplication app = (KGApplication) RuntimeEnvironment.getApplication();
        settings = app.getSettings();
        Loopback.bindConnectionService(app);
        // An error nothing handles crashes the app, as on a device.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError("the app crashed", e);
        });
    }

    @After
    public void stop() {
        // Cleared so the handler set in start does not carry over to later tests running on the
        // same thread.
        Thread.currentThread().setUncaughtExceptionHandler(null);
        EventBus.getDefault().unregister(activity);
        signIn.stop(0);
        platform.stop(0);
        troubled.stop(0);
    }

    private void launch() {
        // setup() moves the activity through create, start and resume, so its first fragment is in
        // place when this returns.
        activity = Robolectric.buildActivity(MicroCodingActivity.class).setup().get();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private View view(int id) {
        // Looks up ids only in the fragment shown at that moment, so an id from another screen's
        // layout yields null.
        return shown().getView().findViewById(id);
    }

    private void click(int id) {
        click(view(id));
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs the posted work the click queued, such as fragment
        // transactions, before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main thread run until the condition holds, the answers coming from the servers. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of 10 ms, about five seconds, and then the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle before the check, so work posted during the last sleep is run before the
        // condition is tested.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** The browser's part: a GET with the session cookie; gives the redirect's address or the page. */
    private String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location can be handed to the web view client as the
        // app would receive it.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (c.getResponseCode() == 302) {
            // Keeps the part before the first ';' of a new cookie, or the earlier cookie when the
            // redirect sets none.
            cookie = c.getHeaderField("Set-Cookie") != null ? c.getHeaderField("Set-Cookie").split(";")[0] : cookie;
            return c.getHeaderField("Location");
        }
        try (InputStream in = c.getInputStream()) {
            // The "\\A" delimiter makes the whole stream a single token, so next() returns the
            // full page.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** User button, web account; the browser sends the page's form, then the app's reload. */
    private void signInOnTheWeb(String name) throws Exception {
        // Cleared so that each sign-in, including the second one in
        // signUpCreatesTheUserOrUpdatesTheOneTheServerHas, starts a new session.
        cookie = null;
        click(R.id.iv_mc_home_user);
        click(R.id.layout_login_xiaomi);
        WebView web = (WebView) view(R.id.login_webview);
        ShadowWebView browser = shadowOf(web);
        assertTrue(fetch(browser.getLastLoadedUrl()).contains("name=\"login\""));
        // Adding the login parameter acts as the form's submission; the redirect's address goes to
        // the client, which then loads the app's next address.
        browser.getWebViewClient().shouldOverrideUrlLoading(web, fetch(browser.getLastLoadedUrl() + "&login=" + name));
        browser.getWebViewClient().shouldOverrideUrlLoading(web, fetch(browser.getLastLoadedUrl()));
        // The web sign-in counts as finished once the sign-up form is shown.
        await(() -> shown() instanceof MicroCodingLoginUserFragment);
    }

    /** User button, Google account; the account screen's answer comes back as the activity result. */
    private void signInWithGoogle(Parcelable answer) {
        // After a failed attempt the pre-login choice is already on screen, so the user button is
        // clicked only from home.
        if (shown() instanceof MicroCodingHomeFragment) {
            click(R.id.iv_mc_home_user);
        }
        click(R.id.layout_login_google);
        // A Status goes under googleSignInStatus and anything else under googleSignInAccount, then
        // it is replayed as the result of the intent the click started.
        Intent result = new Intent().putExtra(answer instanceof Status ? "googleSignInStatus" : "googleSignInAccount", answer);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    private static GoogleSignInAccount account(String idToken) throws Exception {
        // The token id and the identifier are both the given string, so each distinct argument
        // gives a distinct account.
        return GoogleSignInAccount.zaa("{\"tokenId\":\"" + idToken + "\",\"expirationTime\":\"4102444800\","
                + "\"grantedScopes\":[],\"obfuscatedIdentifier\":\"" + idToken + "\"}");
    }

    /** The sign-up form: nickname, girl, birthday from the date picker, then build. */
    private void signUp(String nickname) {
        ((EditText) view(R.id.et_nickname)).setText(nickname);
        click(R.id.btn_girl);
        click(R.id.tv_birthday_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, which is why the stored birthday checked later shows a
        // month one higher.
        picker.updateDate(2010, 2, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(R.id.btn_build);
    }

    private Contact user() {
        return settings.get(SettingKey.user);
    }

    private void signUpAndOpenTheProfile() throws Exception {
        launch();
        signInOnTheWeb("kiwi");
        signUp("Kiwi");
        // The flag becomes true only after the platform has accepted the sign-up.
        await(() -> settings.get(SettingKey.alreadyLoggedIn));
        click(R.id.iv_mc_home_user);
        assertTrue(shown() instanceof MicroCodingUserFragment);
        assertEquals("Kiwi", ((TextView) view(R.id.et_nickname)).getText().toString());
    }

    @Test
    public void webSignInStoresTheUserAndTokenAndOpensSignUp() throws Exception {
        launch();
        signInOnTheWeb("kiwi");
        // The token's subject is provider and user id joined by '|', and the split separates the
        // two.
        String[] sub = new JwtParser(settings.get(SettingKey.authorization).getToken()).parse().split("\\|");
        assertEquals("xiaomi", sub[0]);
        assertEquals(sub[1], user().getId());
        NuwaIdentify identity = settings.get(SettingKey.userProfile).getData().getIdentities().get(0);
        assertEquals("xiaomi", identity.getProvider());
        assertEquals("kiwi", identity.getUserId());
        // Still false at this point, because signing in without completing the sign-up form does
        // not set it.
        assertFalse(settings.get(SettingKey.alreadyLoggedIn));
    }

    @Test
    public void googleSignInExchangesTheIdTokenAndOpensSignUp() throws Exception {
        launch();
        signInWithGoogle(account("google-user-1"));
        await(() -> shown() instanceof MicroCodingLoginUserFragment);
        assertTrue(settings.get(SettingKey.refreshToken) != null);
        assertEquals("google|" + user().getId(), new JwtParser(settings.get(SettingKey.authorization).getToken()).parse());
        NuwaIdentify identity = settings.get(SettingKey.userProfile).getData().getIdentities().get(0);
        assertEquals("google-user-1", identity.getUserId());
    }

    /** The account screen's failure, a token that does not parse, a profile without identities. */
    @Test
    public void failedGoogleSignInToastsAndReturnsToTheChoice() throws Exception {
        // Sign-in calls go to the troubled server, and it fails the first two Google attempts.
        NetworkConfig.servicePort = troubled.getAddress().getPort();
        launch();
        troubledAnswers.put("/v1/oauth2/exchange/token", "{\"access_token\":\"not.a.token\"}");
        // A three-part token whose payload carries the subject "google|u1", so the third attempt
        // parses and then asks for user u1's profile.
        String jwt = Base64.getUrlEncoder().withoutPadding().encodeToString("{}".getBytes()) + "."
                + Base64.getUrlEncoder().withoutPadding().encodeToString("{\"sub\":\"google|u1\"}".getBytes()) + ".c2ln";
        // The three answers are the account screen's failure status, an account whose exchange
        // returns an unparsable token, and an account whose profile has no identities.
        Parcelable[] answers = {new Status(12501), account("google-user-2"), account("google-user-3")};
        for (int i = 0; i < answers.length; i++) {
            if (i == 2) {
                troubledAnswers.put("/v1/oauth2/exchange/token", "{\"access_token\":\"" + jwt + "\"}");
                troubledAnswers.put("/v1/users/u1/profile", "{\"data\":{\"userId\":\"u1\"}}");
            }
            signInWithGoogle(answers[i]);
            // Each attempt adds one toast, so attempt i waits for i + 1 in total; the copy keeps
            // the value effectively final for the lambda.
            int toast = i + 1;
            await(() -> ShadowToast.shownToastCount() == toast);
            assertEquals(activity.getString(R.string.google_login_failed), ShadowToast.getTextOfLatestToast());
            assertTrue(shown() instanceof MicroCodingPreLoginFragment);
            assertNull(user());
        }
        // Shows that the third attempt got as far as requesting the profile before it failed.
        assertTrue(troubledRequests.contains("GET /v1/users/u1/profile"));
    }

    /** Created the first time; after logging out and in again the server has it, so it is updated. */
    @Test
    public void signUpCreatesTheUserOrUpdatesTheOneTheServerHas() throws Exception {
        signUpAndOpenTheProfile();
        // Kept so the test can check that the second sign-up updates the same user instead of
        // creating a new one.
        String id = user().getId();
        assertEquals("female", user().getGender());
        assertEquals("2010-3-5", user().getBirthday());
        click(R.id.btn_logout);

        signInOnTheWeb("kiwi");
        // The second form is filled in with the nickname the server already holds.
        await(() -> "Kiwi".equals(((TextView) view(R.id.et_nickname)).getText().toString()));
        signUp("Kiwi Two");
        await(() -> settings.get(SettingKey.alreadyLoggedIn));
        assertEquals(id, user().getId());
        assertEquals("Kiwi Two", user().getNickName());
    }

    @Test
    public void profileIsEditedAndSaved() throws Exception {
        signUpAndOpenTheProfile();
        // The nickname is read-only until the toolbar's more button turns on editing.
        assertFalse(view(R.id.et_nickname).isFocusable());
        click(R.id.btn_toolbar_more);
        assertTrue(view(R.id.et_nickname).isFocusable());
        ((EditText) view(R.id.et_nickname)).setText("Kiwi Bird");
        click(R.id.btn_boy);
        // While editing, this button saves rather than logs out: the user is updated, the field
        // turns read-only again and the button is back to its logout label.
        click(R.id.btn_logout);
        await(() -> "Kiwi Bird".equals(user().getNickName()));
        assertEquals("male", user().getGender());
        assertFalse(view(R.id.et_nickname).isFocusable());
        assertEquals(activity.getString(R.string.user_logout), ((TextView) view(R.id.btn_logout)).getText().toString());
    }

    @Test
    public void logOutClearsTheUserAndToken() throws Exception {
        signUpAndOpenTheProfile();
        click(R.id.btn_logout);
        assertNull(user());
        assertNull(settings.get(SettingKey.authorization));
        assertFalse(settings.get(SettingKey.alreadyLoggedIn));
        assertTrue(shown() instanceof MicroCodingHomeFragment);
        click(R.id.iv_mc_home_user);
        assertTrue(shown() instanceof MicroCodingPreLoginFragment);
    }

    /** The platform answers the sign-up with server errors: the form stays and nobody is signed in. */
    @Test
    public void serverErrorOnSignUpKeepsTheForm() throws Exception {
        // Platform calls go to the troubled server, which has no entries for them, so each one
        // gets a 500; sign-in still uses the sign-in server.
        NetworkConfig.vendorPort = troubled.getAddress().getPort();
        launch();
        signInWithGoogle(account("google-user-4"));
        await(() -> shown() instanceof MicroCodingLoginUserFragment);
        signUp("Pear");
        await(() -> troubledRequests.contains("POST /v1/microCodings/user"));
        // After the request is seen, the wait and the idle let the error answer reach the main
        // thread, so the checks below see the state after the failure.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof MicroCodingLoginUserFragment);
        assertFalse(settings.get(SettingKey.alreadyLoggedIn));
    }
}
