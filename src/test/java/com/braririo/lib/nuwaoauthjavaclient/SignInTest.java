/*
 * Exercises sign-in against a local sign-in server. A browser-like fetch walks the authorize page
 * and its redirect, and the token taken from the redirect is used to read profiles through the
 * profile client. Setup points NetworkConfig's service host and port at the server before any URL
 * or client is built from them. A second test exchanges an id token through OAuthClient, checks
 * which account it maps to, and checks that an empty id token is refused.
 */
package com.braririo.lib.nuwaoauthjavaclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.lib.network.Protocol;
import com.braririo.lib.nuwaoauthjavaclient.api.ApiClient;
import com.braririo.lib.nuwaoauthjavaclient.api.ProfileService;
import com.braririo.lib.nuwaoauthjavaclient.data.account.NuwaData;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthHeader;
import com.braririo.lib.nuwaoauthjavaclient.jwtparser.JwtParser;
import com.braririo.lib.oauth.OAuthClient;
import com.braririo.lib.oauth.model.TokenExchangeRequest;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import retrofit2.HttpException;
import server.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Redirect address given in the authorize URL; the server's 302 must point to it, followed by
     * "?data=" and JSON.
     */
    private static final String REDIRECT = "kiwigarden://com.braririo.android.kiwigarden/login_completed";
    private HttpServer server;

    @Before
    public void start() throws Exception {
        server = SignInServer.start(0);
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.serviceHost = "127.0.0.1";
        NetworkConfig.servicePort = server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The browser's part: GET, answering the page's text, or the redirect's address. */
    private static String fetch(String url, String cookie, String[] setCookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects aren't followed, so a 302 returns its Location address instead of requesting
        // it.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (c.getResponseCode() == 302) {
            if (setCookie != null) {
                // Only the name=value part before the first ';' is kept, the form a Cookie request
                // header takes.
                setCookie[0] = c.getHeaderField("Set-Cookie").split(";")[0];
            }
            return c.getHeaderField("Location");
        }
        try (InputStream in = c.getInputStream()) {
            // With the "\\A" delimiter, next() reads the whole body as a single token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static String authorizeUrl() {
        // The provider "xiaomi" passed here comes back as the prefix of the token's subject.
        return OAuthUrls.buildAuthorizeUri(NetworkConfig.authority(NetworkConfig.serviceHost, NetworkConfig.servicePort),
                "v1", "YOUR_CLIENT_ID", "STATE7", "xiaomi", REDIRECT, "token", "", "json_query").toString();
    }

    private static NuwaData profile(String token, String userId) {
        ProfileService profiles = ApiClient.getInstance(RuntimeEnvironment.getApplication(),
                NetworkConfig.url(NetworkConfig.serviceHost, NetworkConfig.servicePort) + "/v1/").getRetrofit().create(ProfileService.class);
        // The profile client is asked for with the local server's URL, and the token is sent as a
        // bearer header.
        return profiles.getUserProfile(NuwaOAuthHeader.toBearerToken(token), userId).blockingFirst().getData();
    }

    private static NuwaData profile(String token) {
        // The user id is the part after '|' in the token's subject; for example, "xiaomi|u1" gives
        // "u1".
        return profile(token, new JwtParser(token).parse().split("\\|")[1]);
    }

    @Test
    public void webSignInRedirectsWithATokenOfTheUserWhoseProfileFollows() throws Exception {
        // Without a login parameter the server answers with the page itself, which contains the
        // login form.
        assertTrue(fetch(authorizeUrl(), null, null).contains("name=\"login\""));
        String[] cookie = new String[1];
        // With login added, the server answers with a 302 and sets a cookie.
        String redirect = fetch(authorizeUrl() + "&login=kiwi", null, cookie);
        assertTrue(redirect, redirect.startsWith(REDIRECT + "?data={"));
        // read as the login screen reads it: the text between the first and second '='
        NuwaOAuthAuthorize authorize = new Gson().fromJson(redirect.split("=")[1], NuwaOAuthAuthorize.class);
        NuwaData profile = profile(authorize.getToken());
        // The token's subject is the provider, '|', then the account's user id, and the profile
        // lists the provider identity with the login name as its user id.
        assertEquals("xiaomi|" + profile.getUserId(), new JwtParser(authorize.getToken()).parse());
        assertEquals("xiaomi", profile.getIdentities().get(0).getProvider());
        assertEquals("kiwi", profile.getIdentities().get(0).getUserId());

        // the reload of the page signs the same user in again without asking; another user is another account
        String again = fetch(authorizeUrl(), cookie[0], null);
        // Sending the cookie alone signs the same account in again.
        assertEquals(profile.getUserId(), profile(new Gson().fromJson(again.split("=")[1], NuwaOAuthAuthorize.class).getToken()).getUserId());
        String other = fetch(authorizeUrl() + "&login=pear", null, null);
        String otherToken = new Gson().fromJson(other.split("=")[1], NuwaOAuthAuthorize.class).getToken();
        assertNotEquals(profile.getUserId(), profile(otherToken).getUserId());
        try {
            // pear's valid token asking for kiwi's profile is refused with 401.
            profile(otherToken, profile.getUserId());
            fail("another user's profile");
        } catch (HttpException e) {
            assertEquals(401, e.code());
        }
    }

    @Test
    public void exchangedIdTokenGivesTheAccountOnTheHostTheExchangeUsed() {
        // the activity asks for the profile client of its own host first
        ApiClient.getInstance(RuntimeEnvironment.getApplication(), "https://api.vendor.example/v1/");
        // The later profile() calls pass the local URL, so this test depends on ApiClient serving
        // that URL even though an instance was first asked for another host.
        OAuthClient client = new OAuthClient.Factory().setProtocol(NetworkConfig.protocol)
                .setHost(NetworkConfig.serviceHost).setPort(NetworkConfig.servicePort).build();
        TokenExchangeRequest request = new TokenExchangeRequest();
        request.setClientId("YOUR_CLIENT_ID");
        request.setIdToken("google-account-1");
        request.setResponseType("token");
        request.setConnection("google");
        // Exchanging the same id token a second time maps to the same account.
        String token = client.exchangeToken(request).blockingFirst().getAccessToken();
        NuwaData profile = profile(token);
        assertEquals("google-account-1", profile.getIdentities().get(0).getUserId());
        assertEquals(profile.getUserId(), profile(client.exchangeToken(request).blockingFirst().getAccessToken()).getUserId());

        // With the id token emptied, the exchange is refused with 400.
        request.setIdToken("");
        try {
            client.exchangeToken(request).blockingFirst();
            fail("empty id token");
        } catch (HttpException e) {
            assertEquals(400, e.code());
        }
    }
}
