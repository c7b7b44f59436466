package com.braririo.android.microcoding.microcoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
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
import com.braririo.android.microcoding.microcoding.connectiondialog.MicroCodingConnectionActivity;
import com.braririo.android.microcoding.microcoding.connectiondialog.MicroCodingNoConnectionActivity;
import com.braririo.android.microcoding.microcoding.scanqr.ScanQRActivity;
import com.braririo.lib.crypto.AesCrypto;
import com.braririo.lib.net.ConnectionManagerService;
import com.braririo.lib.net.ConnectionParams;
import com.braririo.lib.network.Protocol;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.crypto.SecretKey;

import robot.StandInRobot;

/**
 * Connecting to the stand-in robot from the screens: the Wi-Fi picker, the QR scanner and the
 * internet relay, the no-connection screen, the quit command and the external connect intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectRobotTest {
    /**
     * Eleven digits; the parse test shows a ten-digit id is rejected.
     */
    private static final String MIBO_ID = "12345678901";
    /**
     * The key is cut to AesCrypto.constantLength() characters because qrCode puts it in front of
     * the cipher text.
     */
    private static final String KEY = "0123456789abcdefghijklmnopqrstuvwxyz".substring(0, AesCrypto.constantLength());

    /**
     * The password given here is what the QR payload must match; the payload with "wrong" is
     * refused.
     */
    private final StandInRobot robot = new StandInRobot(MIBO_ID, "1234");
    private ServiceController<ConnectionManagerService> service;
    private ActivityController<MicroCodingActivity> launcher;
    private MicroCodingActivity activity;
    private PreferenceStore settings;

    @Before
    public void setUp() throws Exception {
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.vendorHost = "127.0.0.1";
        NetworkConfig.relayScheme = "ws://";
        NetworkConfig.relayHost = "127.0.0.1";
        NetworkConfig.connectionHost = "127.0.0.1";
        NetworkConfig.discoveryAddress = "127.0.0.1";
        NetworkConfig.relayPort = freePort();
        NetworkConfig.wifiPort = freePort();
        NetworkConfig.discoveryPort = freePort();
        robot.listen(NetworkConfig.relayPort, true);
        robot.listen(NetworkConfig.wifiPort, false);
        robot.answerProbes(NetworkConfig.discoveryPort);
        KGApplication app = (KGApplication) RuntimeEnvironment.getApplication();
        service = Loopback.bindConnectionService(app);
        settings = app.getSettings();
        launcher = Robolectric.buildActivity(MicroCodingActivity.class).setup();
        activity = launcher.get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // The default EventBus is a static singleton that outlives each test, so the test's
        // activity is unregistered from it.
        EventBus.getDefault().unregister(activity);
        service.destroy();
        robot.stop();
    }

    @Test
    public void wifiPickerConnectsToTheFoundRobotWhichAnswersTheForegroundApp() throws Exception {
        connectOverWifi();
        // The robot's home app is in front, so the launcher starts the coding app.
        assertTrue(robot.messages.get(0).contains("GET_FOREGROUND_APP_INFO"));
        // The quotes make the match hit the START command itself, not a longer word that merely
        // contains it.
        await(() -> sent("\"START\""));
    }

    @Test
    public void disconnectShowsNoConnectionScreenWhoseConfirmOpensTheConnectionScreen() throws Exception {
        connectOverWifi();
        // Stopping the robot drops the connection. peek waits for the started activity without
        // consuming it, and getNextStartedActivity then takes it.
        robot.stop();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MicroCodingNoConnectionActivity.class.getName(), intent.getComponent().getClassName());

        // The no-connection screen is built from the very intent the launcher sent, so it sees the
        // same extras.
        MicroCodingNoConnectionActivity screen =
                Robolectric.buildActivity(MicroCodingNoConnectionActivity.class, intent).setup().get();
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("NoConnectionDialog");
        dialog.getDialog().findViewById(R.id.tv_mc_more_connection_confirm).performClick();
        assertEquals(MicroCodingConnectionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void qrRowAsksToSignInFirstThenOpensTheScanner() {
        RecyclerView list = openConnectionDialog();
        // Row 0 is the QR row. Before sign-in it only shows the please-login message and starts no
        // activity.
        row(list, 0).performClick();
        idle();
        assertEquals(activity.getString(R.string.connect_robot_please_login), ((TextView)
                ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        signIn();
        row(list, 0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScanQRActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for a result with request code 1003.
        assertEquals(1003, scan.requestCode);
    }

    @Test
    public void scannerShowsWrongTypeAndKeepsScanningThenReturnsTheRobotCode() throws Exception {
        ScanQRActivity scanner = Robolectric.buildActivity(ScanQRActivity.class).setup().get();
        idle();
        Object fragment = scanner.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The fragment's private camera callback is taken by reflection, so decoded texts can be
        // fed in as if the camera had read them.
        BarcodeCallback camera = ReflectionHelpers.getField(fragment, "barcodeCallback");
        DecoratedBarcodeView view = scanner.findViewById(R.id.barcode_scanner);

        camera.barcodeResult(scanned("https://example.com/page"));
        assertEquals(scanner.getString(R.string.connect_robot_scanqr_wrong_type), view.getStatusView().getText().toString());
        // After showing the wrong-type message, the scanner clears its status text and keeps
        // scanning rather than finishing.
        await(() -> view.getStatusView().getText().length() == 0);

        String code = qrCode(payload("1234"));
        camera.barcodeResult(scanned(code));
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // The scanner returns the scanned text unchanged under the "qrResult" extra.
        assertEquals(code, shadowOf(scanner).getResultIntent().getStringExtra("qrResult"));
    }

    @Test
    public void scannedCodeConnectsOverTheRelayStoresTheRobotAndStartsTheCodingApp() throws Exception {
        signIn();
        scanFromTheConnectionDialog(qrCode(payload("1234")));
        // Over the relay, the signed-in user "user-7" becomes adminId. The first message the robot
        // gets is GET_ROBOT_INFO rather than the GET_FOREGROUND_APP_INFO seen over Wi-Fi.
        await(() -> sent("\"START\"") && "user-7".equals(settings.get(SettingKey.adminId))
                && activity.getString(R.string.connect_robot_qr_robot_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(robot.messages.get(0).contains("GET_ROBOT_INFO"));
        assertEquals(MIBO_ID, settings.get(SettingKey.miboId));
        // The stored robot record's id is "0-" followed by MIBO_ID.
        assertEquals("0-" + MIBO_ID, settings.get(SettingKey.robot).getId());
    }

    @Test
    public void scannedCodeOnTheConnectionScreenConnectsQueriesContactsAndCloses() throws Exception {
        signIn();
        MicroCodingConnectionActivity screen = Robolectric.buildActivity(MicroCodingConnectionActivity.class).setup().get();
        idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MicroCodingConnectionDialogFragment");
        row(dialog.getDialog().findViewById(R.id.rv_mc_more_connection), 0).performClick();
        // The scanner's result is delivered straight to the connection screen, standing in for a
        // real scan.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("qrResult", qrCode(payload("1234"))));
        await(() -> sent("\"START\"") && sent("QUERY_CONTACT") && "user-7".equals(settings.get(SettingKey.adminId)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void codeTheRelayRefusesGivesTheErrorToast() throws Exception {
        signIn();
        scanFromTheConnectionDialog(qrCode(payload("wrong")));
        await(() -> activity.getString(R.string.connect_robot_qr_error).equals(ShadowToast.getTextOfLatestToast()));
        // The refused relay login means no message ever reaches the robot.
        assertTrue(robot.messages.isEmpty());
    }

    @Test
    public void leavingTheAppSendsQuit() throws Exception {
        connectOverWifi();
        // Both the home-key close-dialogs broadcast and screen-off send QUIT. The list is cleared
        // in between, so the second await cannot be satisfied by the first QUIT.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        await(() -> sent("\"QUIT\""));
        robot.messages.clear();
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        await(() -> sent("\"QUIT\""));
    }

    @Test
    public void resumingAsksTheForegroundApp() throws Exception {
        connectOverWifi();
        // Cleared so that the GET_FOREGROUND_APP_INFO sent while connecting cannot satisfy the
        // await after resume.
        robot.messages.clear();
        launcher.pause().resume();
        await(() -> sent("GET_FOREGROUND_APP_INFO"));
    }

    @Test
    public void connectIntentConnectsToTheAddressItCarries() throws Exception {
        // newIntent delivers the connect action to the running launcher, which connects to the
        // RobotAddress extra without any dialog.
        launcher.newIntent(new Intent("com.braririo.android.microcoding.ACTION_CONNECT_ROBOT")
                .putExtra("RobotAddress", "127.0.0.1"));
        await(() -> sent("GET_FOREGROUND_APP_INFO"));
        // Its disconnect shows the no-connection dialog over the launcher; confirm opens the picker.
        robot.stop();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("MC_NO_CONNECTION_DIALOG") != null);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MC_NO_CONNECTION_DIALOG"))
                .getDialog().findViewById(R.id.tv_mc_more_connection_confirm).performClick();
        idle();
        assertTrue(((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("MC_ROBOT_CONNECTION_DIALOG")).getDialog().isShowing());
    }

    @Test
    public void qrDataNeedsAPhoneNumberIdAUserWithItsAddressAndAPassword() throws Exception {
        signIn();
        // The private parser is called through reflection. The access_token is the "token" that
        // signIn stored.
        Method parse = MicroCodingActivity.class.getDeclaredMethod("buildConnectParams", String.class);
        parse.setAccessible(true);
        ConnectionParams params = (ConnectionParams) parse.invoke(activity, "miboId=" + MIBO_ID + "?user=a-b-AABBCC#x?password=1234");
        // Any security token is acceptable, even none.
        assertEquals("2-" + MIBO_ID + "-AABBCC-" + Build.SERIAL, params.getParam("clientId"));
        assertEquals("token", params.getParam("access_token"));
        params = (ConnectionParams) parse.invoke(activity,
                "miboId=" + MIBO_ID + "?security_token=ab==?user=a-b-AABBCC#x?password=12=3");
        assertEquals("ab==", params.getParam("security_token"));
        // In order, the bad inputs are: a ten-digit miboId, no user, no password, a security_token
        // with no value, a user with one dash, and a user without '#'.
        for (String bad : new String[] {
                "miboId=1234567890?security_token=t?user=a-b-AABBCC#x?password=1234",
                "miboId=" + MIBO_ID + "?security_token=t?password=1234",
                "miboId=" + MIBO_ID + "?security_token=t?user=a-b-AABBCC#x",
                "miboId=" + MIBO_ID + "?security_token?user=a-b-AABBCC#x?password=1234",
                "miboId=" + MIBO_ID + "?user=a-AABBCC#x?password=1234",
                "miboId=" + MIBO_ID + "?user=a-b-AABBCC?password=1234"}) {
            try {
                parse.invoke(activity, bad);
                // This AssertionError is outside the catch below, so a parse that succeeds fails
                // the test.
                throw new AssertionError(bad);
            } catch (InvocationTargetException e) {
                // Reflection wraps whatever the parser throws in InvocationTargetException, so its
                // cause is checked.
                assertTrue(bad, e.getCause() instanceof MicroCodingActivity.QrDecodeException);
            }
        }
    }

    private void connectOverWifi() throws Exception {
        RecyclerView list = openConnectionDialog();
        // Waits until the list has two rows: the QR row at position 0 and, at position 1, the
        // robot picked below.
        await(() -> list.getAdapter().getItemCount() == 2);
        // The scan ends after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        row(list, 1).performClick();
        ((View) list.getParent()).getRootView().findViewById(R.id.tv_mc_more_connection_confirm).performClick();
        await(() -> sent("GET_FOREGROUND_APP_INFO"));
    }

    private RecyclerView openConnectionDialog() {
        // The toolbar's more button opens the dialog fragment tagged MC_ROBOT_CONNECTION_DIALOG.
        activity.findViewById(R.id.btn_toolbar_more).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MC_ROBOT_CONNECTION_DIALOG");
        return dialog.getDialog().findViewById(R.id.rv_mc_more_connection);
    }

    private static View row(RecyclerView list, int position) {
        // The RecyclerView has no view holders until it is measured and laid out. The AT_MOST 2000
        // by 1000 bounds leave room for the rows used here. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_mc_connection);
    }

    /** The QR row opens the scanner; its result comes back to the launcher as the scanner sets it. */
    private void scanFromTheConnectionDialog(String code) {
        row(openConnectionDialog(), 0).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("qrResult", code));
    }

    private void signIn() {
        // Stores the access token "token" and the user id "user-7", which the tests expect as
        // access_token and adminId.
        NuwaOAuthAuthorize authorize = new NuwaOAuthAuthorize();
        authorize.setAccessToken("token");
        settings.set(SettingKey.authorization, authorize);
        Contact user = new Contact();
        user.setId("user-7");
        settings.set(SettingKey.user, user);
    }

    private static String payload(String password) {
        // The fields after "v1" are joined with '?', the layout the parser test also uses.
        return "v1?miboId=" + MIBO_ID + "?security_token=st?user=a-b-AABBCC#x?password=" + password;
    }

    /** The robot's code: the key, then the data encrypted under it the way AesCrypto decrypts it. */
    private static String qrCode(String data) throws Exception {
        // KeyMaterial splits KEY into a password, a salt and an IV. Those parts, with 32, feed
        // deriveKey, and the derived key and the IV then feed crypt.
        Class<?> material = Class.forName(AesCrypto.class.getName() + "$KeyMaterial");
        Constructor<?> split = material.getDeclaredConstructor(String.class);
        split.setAccessible(true);
        Object key = split.newInstance(KEY);
        SecretKey secret = ReflectionHelpers.callStaticMethod(AesCrypto.class, "deriveKey",
                ReflectionHelpers.ClassParameter.from(String.class, ReflectionHelpers.callInstanceMethod(key, "getPassword")),
                ReflectionHelpers.ClassParameter.from(byte[].class, ReflectionHelpers.callInstanceMethod(key, "getSalt")),
                ReflectionHelpers.ClassParameter.from(int.class, 32));
        String cipher = ReflectionHelpers.callStaticMethod(AesCrypto.class, "crypt",
                ReflectionHelpers.ClassParameter.from(String.class, data),
                ReflectionHelpers.ClassParameter.from(SecretKey.class, secret),
                ReflectionHelpers.ClassParameter.from(byte[].class, ReflectionHelpers.callInstanceMethod(key, "getIv")),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The data parameter is KEY followed directly by the cipher text, which is why KEY has a
        // fixed length.
        return "https://robot.example/connect?data=" + KEY + cipher;
    }

    private static BarcodeResult scanned(String text) {
        // Only the text and the QR_CODE format matter to the scanner; the raw bytes, points and
        // source image are left null.
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    private boolean sent(String text) {
        // A message counts if it contains the text anywhere, so callers quote a token when an
        // exact command must match.
        for (String message : robot.messages) {
            if (message.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void idle() {
        // idle runs only the tasks due now; delayed tasks need idleFor, as in connectOverWifi.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // Polls every 20 ms for up to 10 seconds. Idling on each pass lets main-looper tasks run
        // so the condition can become true.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 and closing the socket right away yields a number that was free a moment
        // ago, for the robot to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
