/*
 * Robolectric tests that start MicroCodingActivity with its network settings pointed at loopback.
 * They tap controls on the home screen and check which fragment then fills content_frame, and they
 * feed robot JSON through EventDispatcher to check how the activity stores or answers it.
 * startLauncher fills the launcher, activity and service fields before each test, and stop
 * unregisters the activity from EventBus and destroys the service after it. Clicks and dispatches
 * post work to the main looper, so most steps are followed by idle before anything is checked.
 */
package com.braririo.android.microcoding.microcoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.event.EventDispatcher;
import com.braririo.android.microcoding.microcoding.connectiondialog.ConnectionDialogFragment;
import com.braririo.android.microcoding.microcoding.connectiondialog.MicroCodingConnectionActivity;
import com.braririo.android.microcoding.microcoding.home.MicroCodingHomeFragment;
import com.braririo.android.microcoding.microcoding.level.MicroCodingLevelFragment;
import com.braririo.android.microcoding.microcoding.myprogram.MicroCodingMyProgramFragment;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramChoiceFragment;

import com.braririo.lib.net.ConnectionManagerService;
import com.braririo.lib.net.Request;
import com.braririo.lib.network.Protocol;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The launcher shows the home screen, and each home button opens its screen over it.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroCodingActivityTest {
    /**
     * Kept alongside the activity so a test can move the launcher through pause, stop, start and
     * resume.
     */
    private ActivityController<MicroCodingActivity> launcher;
    private MicroCodingActivity activity;
    /**
     * Returned by Loopback.bindConnectionService; stop destroys it after each test.
     */
    private ServiceController<ConnectionManagerService> service;

    @Before
    public void startLauncher() {
        // The robot discovery and the platform client stay on loopback.
        NetworkConfig.discoveryAddress = "127.0.0.1";
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.vendorHost = "127.0.0.1";
        KGApplication app = (KGApplication) RuntimeEnvironment.getApplication();
        service = Loopback.bindConnectionService(app);
        // setup() takes the activity through create, start and resume; idle then runs what that
        // posted, so shownScreen finds the home fragment.
        launcher = Robolectric.buildActivity(MicroCodingActivity.class).setup();
        activity = launcher.get();
        idle();
    }

    @After
    public void stop() {
        // The bus outlives a test; this test's screen leaves it.
        EventBus.getDefault().unregister(activity);
        service.destroy();
    }

    /**
     * Robolectric's paused main looper holds posted tasks until asked; idle runs every task
     * already due but none delayed into the future.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Null when no fragment sits in content_frame.
     */
    private Fragment shownScreen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * A click swaps screens through posted work, so idle runs first. The screen must then have a
     * view and be resumed; an empty frame fails with a NullPointerException on getView.
     */
    private Fragment afterClick(int homeButtonId) {
        activity.findViewById(homeButtonId).performClick();
        idle();
        Fragment screen = shownScreen();
        assertNotNull(screen.getView());
        assertTrue(screen.isResumed());
        return screen;
    }

    @Test
    public void launcherShowsHome() {
        Fragment home = shownScreen();
        assertTrue(home instanceof MicroCodingHomeFragment);
        assertEquals(activity.getString(R.string.micro_coding_actionbar_home_title),
                ((TextView) home.getView().findViewById(R.id.tv_toolbar_title)).getText().toString());
        // All six home controls must be VISIBLE; an id missing from the home view gives null and
        // throws.
        for (int id : new int[]{R.id.mc_home_level, R.id.mc_home_new_program, R.id.mc_home_my_program,
                R.id.iv_mc_home_share_platform, R.id.iv_mc_home_user, R.id.btn_toolbar_more}) {
            assertEquals(View.VISIBLE, home.getView().findViewById(id).getVisibility());
        }
    }

    @Test
    public void levelButtonOpensLevels() {
        assertTrue(afterClick(R.id.mc_home_level) instanceof MicroCodingLevelFragment);
        // Level 1 is open, the others locked until the one before is passed.
        assertTrue(activity.findViewById(R.id.mc_level_1).isEnabled());
        assertTrue(!activity.findViewById(R.id.mc_level_2).isEnabled());
    }

    @Test
    public void newProgramButtonOpensChoices() {
        assertTrue(afterClick(R.id.mc_home_new_program) instanceof MicroCodingNewProgramChoiceFragment);
    }

    @Test
    public void myProgramButtonOpensMyPrograms() {
        assertTrue(afterClick(R.id.mc_home_my_program) instanceof MicroCodingMyProgramFragment);
    }

    @Test
    public void platformButtonOpensPlatformHome() {
        // The class is matched by its simple name as a string, so renaming that fragment breaks
        // this check while the code still compiles.
        assertEquals("MicroCodingPlatformHomeFragment",
                afterClick(R.id.iv_mc_home_share_platform).getClass().getSimpleName());
    }

    @Test
    public void userButtonOpensSignInChoiceWhenSignedOut() {
        assertEquals("MicroCodingPreLoginFragment",
                afterClick(R.id.iv_mc_home_user).getClass().getSimpleName());
    }

    @Test
    public void connectButtonShowsRobotConnectionDialog() {
        activity.findViewById(R.id.btn_toolbar_more).performClick();
        idle();
        // The dialog is found by its tag, not in content_frame; any other tag gives null and fails
        // the instanceof check.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("MC_ROBOT_CONNECTION_DIALOG");
        assertTrue(dialog instanceof ConnectionDialogFragment);
        assertTrue(((ConnectionDialogFragment) dialog).getDialog().isShowing());
    }

    /**
     * Builds a message with one target and the content spliced in unescaped, so content must
     * itself be valid JSON. robotMessage("MicroCodingActivity", "{}") gives
     * {"targets":["com.braririo.android.kiwigarden.microcoding.MicroCodingActivity"],"content":{}}.
     */
    private static Request robotMessage(String target, String content) {
        return new Request("{\"targets\":[\"com.braririo.android.kiwigarden.microcoding." + target
                + "\"],\"content\":" + content + "}");
    }

    @Test
    public void robotInfoReplyIsStoredAndMarksTheAdmin() {
        PreferenceStore settings = ((KGApplication) activity.getApplication()).getSettings();
        // The signed-in user's id matches the admin field sent below, and that match is what the
        // final check expects to mark the stored user as admin.
        Contact user = new Contact();
        user.setId("user-7");
        settings.set(SettingKey.user, user);

        // The checks follow the dispatch with no idle in between, so they pass only if the reply
        // is handled within the dispatch call.
        EventDispatcher.getInstance().dispatch(robotMessage("MicroCodingActivity",
                "{\"mibo_id\":\"12345678901\",\"robot\":\"{}\",\"admin\":\"user-7\"}"));

        assertEquals("12345678901", settings.get(SettingKey.miboId));
        assertEquals("user-7", settings.get(SettingKey.adminId));
        assertTrue(settings.get(SettingKey.user).isAdmin());
    }

    @Test
    public void robotMessageForAnotherScreenIsIgnored() {
        EventDispatcher.getInstance().dispatch(robotMessage("MicroCodingLevelActivity", "{}"));
        idle();
        // The message names another target, so the only check is that the launcher did not start
        // finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void robotQuittingTheCodingAppAsksToRestartIt() {
        EventDispatcher.getInstance().dispatch(robotMessage("MicroCodingNewProgramPresenter",
                "{\"action\":\"MC_QUIT\"}"));
        idle();
        // Whichever alert dialog was created last must be showing, with the quit hint as its
        // message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.micro_coding_danny_quit_hint),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void connectionDialogAsksToRestartWhenAnotherAppIsInFront() {
        // The launcher is paused and stopped so that the connection activity is in the foreground
        // when the message arrives.
        launcher.pause().stop();
        ActivityController<MicroCodingConnectionActivity> host =
                Robolectric.buildActivity(MicroCodingConnectionActivity.class).setup();
        idle();
        // The content names a package other than the app's, and the test expects the same restart
        // hint as for a quit.
        EventDispatcher.getInstance().dispatch(robotMessage("MicroCodingNewProgramPresenter",
                "{\"package\":\"com.example.other\"}"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(host.get().getString(R.string.micro_coding_danny_quit_hint),
                shadowOf(dialog).getMessage().toString());
        // The launcher is brought back to resumed after the host is destroyed, leaving it running
        // for stop.
        host.pause().stop().destroy();
        launcher.start().resume();
    }
}
