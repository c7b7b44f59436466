/*
 * Robolectric tests that start MicroCodingActivity with the discovery, platform and service hosts
 * on loopback and open the sign-in choice from the home screen's user button before each test.
 * Each test then taps one option and checks where it leads: the fragment in content_frame, the URL
 * the login WebView last loaded, or the activity started for a result.
 */
package com.braririo.android.microcoding.microcoding.loggin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.home.MicroCodingHomeFragment;
import com.braririo.android.microcoding.microcoding.loginGoogle.LoginGoogleFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The home screen's user button, while nobody is signed in, leads to the sign-in choice. */
@RunWith(RobolectricTestRunner.class)
public class SignInChoiceTest {
    private MicroCodingActivity activity;

    @Before
    public void openSignInChoice() {
        // The robot discovery, the platform and the sign-in service stay on loopback.
        NetworkConfig.discoveryAddress = "127.0.0.1";
        NetworkConfig.vendorHost = "127.0.0.1";
        NetworkConfig.serviceHost = "127.0.0.1";
        Application app = RuntimeEnvironment.getApplication();
        Loopback.bindConnectionService(app);
        activity = Robolectric.buildActivity(MicroCodingActivity.class).setup().get();
        // Each test starts from here, so the sign-in choice must already be showing before any
        // test body runs.
        click(R.id.iv_mc_home_user);
        assertTrue(shown() instanceof MicroCodingPreLoginFragment);
    }

    @After
    public void leaveBus() {
        EventBus.getDefault().unregister(activity);
    }

    @Test
    public void notNowGoesBackHome() {
        click(R.id.ib_nothing);
        assertTrue(shown() instanceof MicroCodingHomeFragment);
    }

    @Test
    public void webAccountOpensTheAuthorizePage() {
        click(R.id.layout_login_xiaomi);
        MicroCodingLoginFragment login = (MicroCodingLoginFragment) shown();
        ShadowWebView web = shadowOf((android.webkit.WebView) login.getView().findViewById(R.id.login_webview));
        // The URL doubles as the failure message, so a failed check prints what was loaded.
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains("/v1/oauth2/authorize?"));
    }

    @Test
    public void googleAccountStartsGoogleSignIn() {
        click(R.id.layout_login_google);
        assertTrue(shown() instanceof LoginGoogleFragment);
        // This option must start an activity for a result with request code 123.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(123, started.requestCode);
    }

    /**
     * Idling after the click runs the posted fragment transaction before shown is read.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when nothing sits in content_frame.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
