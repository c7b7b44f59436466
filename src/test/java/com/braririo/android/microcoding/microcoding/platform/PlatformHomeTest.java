/*
 * Robolectric tests of the share-platform home screen and the signed-in user's uploads screen,
 * opened from the home activity, while no server answers. setUp points NetworkConfig at a free
 * local port that nothing listens on, so every list keeps its placeholder rows. One test stays
 * signed out, and the other stores an authorization and user first, then opens the uploads screen
 * through the user button.
 */
package com.braririo.android.microcoding.microcoding.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.lib.network.Protocol;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/**
 * The platform home shows placeholders until its lists arrive; the button to the user's own
 * uploads shows only while someone is signed in, and neither screen shows the More button.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformHomeTest {
    private KGApplication app;
    private MicroCodingActivity activity;

    @Before
    public void pointAtLoopback() throws Exception {
        NetworkConfig.discoveryAddress = "127.0.0.1";
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.vendorHost = "127.0.0.1";
        // A port nothing listens on: the lists never arrive and the placeholders stay.
        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket is closed when the block ends, so the port is free but unused.
            NetworkConfig.vendorPort = socket.getLocalPort();
        }
        app = (KGApplication) RuntimeEnvironment.getApplication();
        // The connection service is bound before the activity is built in openPlatform.
        Loopback.bindConnectionService(app);
    }

    @After
    public void leaveBus() {
        // The activity is only set once a test has opened the platform; each test here does, so it
        // is set when this runs.
        EventBus.getDefault().unregister(activity);
    }

    private Fragment open(View button) {
        button.performClick();
        // Runs the posted fragment transaction so the new screen sits in content_frame.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Fragment openPlatform() {
        activity = Robolectric.buildActivity(MicroCodingActivity.class).setup().get();
        return open(activity.findViewById(R.id.iv_mc_home_share_platform));
    }

    private static void assertScreen(Fragment screen, int titleId, int listId, int placeholders) {
        View view = screen.getView();
        assertEquals(screen.getString(titleId),
                ((TextView) view.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The number of rows counted here is the number of placeholders while no answer has come.
        assertEquals(placeholders, ((RecyclerView) view.findViewById(listId)).getAdapter().getItemCount());
    }

    @Test
    public void signedOutSeesPlaceholdersAndNoUserButton() {
        MicroCodingPlatformHomeFragment home = (MicroCodingPlatformHomeFragment) openPlatform();
        // Signed out, the program list shows 5 placeholders and the topic list shows 1.
        assertScreen(home, R.string.platform_title, R.id.rv_mc_share_platform_program, 5);
        assertEquals(1, ((RecyclerView) home.getView().findViewById(R.id.rv_mc_share_platform_topic)).getAdapter().getItemCount());
        assertEquals(View.GONE, home.getUserButton().getVisibility());
    }

    @Test
    public void signedInUserButtonOpensOwnUploads() {
        PreferenceStore settings = app.getSettings();
        NuwaOAuthAuthorize authorization = new NuwaOAuthAuthorize();
        authorization.setAccessToken("token");
        // The access token and user id are what the fragment reads to decide that someone is
        // signed in.
        settings.set(SettingKey.authorization, authorization);
        Contact user = new Contact();
        user.setId("user-7");
        settings.set(SettingKey.user, user);

        MicroCodingPlatformHomeFragment home = (MicroCodingPlatformHomeFragment) openPlatform();
        assertEquals(View.VISIBLE, home.getUserButton().getVisibility());
        assertEquals(View.GONE, home.getMoreButton().getVisibility());
        MicroCodingPlatformUserFragment uploads = (MicroCodingPlatformUserFragment) open(home.getUserButton());
        assertScreen(uploads, R.string.platform_user_title, R.id.rv_program, 5);
        assertEquals(View.GONE, uploads.getMoreButton().getVisibility());
    }
}
