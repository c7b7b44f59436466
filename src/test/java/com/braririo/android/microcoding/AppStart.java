package com.braririo.android.microcoding;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.lib.net.ConnectionManagerService;
import com.braririo.lib.network.Protocol;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import robot.StandInRobot;
import server.PlatformServer;
import server.SignInServer;

/**
 * The start (README: mvn -B test -Dtest=AppStart): the stand-in robot, sign-in and platform
 * servers on loopback, then the app as Android starts it, KGApplication and then the launcher.
 * Saves the first screen to target/start-screen.png and prints the texts on it. Surefire runs it
 * only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInRobot robot = new StandInRobot("robot1", "1234");
        // Each port is probed free first and then stored, so the robot below and the app both use
        // the same numbers.
        NetworkConfig.relayPort = freePort();
        NetworkConfig.wifiPort = freePort();
        NetworkConfig.discoveryPort = freePort();
        robot.listen(NetworkConfig.relayPort, true);
        robot.listen(NetworkConfig.wifiPort, false);
        robot.answerProbes(NetworkConfig.discoveryPort);
        // Port 0 lets the system choose a free port; the chosen ports are read back into
        // servicePort and vendorPort below.
        HttpServer signIn = SignInServer.start(0);
        HttpServer platform = PlatformServer.start(0);
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.relayScheme = "ws://";
        NetworkConfig.relayHost = "127.0.0.1";
        NetworkConfig.connectionHost = "127.0.0.1";
        NetworkConfig.discoveryAddress = "127.0.0.1";
        NetworkConfig.serviceHost = "127.0.0.1";
        NetworkConfig.servicePort = signIn.getAddress().getPort();
        NetworkConfig.vendorHost = "127.0.0.1";
        NetworkConfig.vendorPort = platform.getAddress().getPort();

        // Android binds the connection service the app names; Robolectric is told its binder.
        KGApplication app = (KGApplication) RuntimeEnvironment.getApplication();
        ServiceController<ConnectionManagerService> service = Loopback.bindConnectionService(app);

        // setup() runs create, start, resume and makes the window visible. The idle that follows
        // runs the main-looper tasks posted during start-up, so the screen is drawn after they
        // run.
        MicroCodingActivity activity = Robolectric.buildActivity(MicroCodingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view under the w800dp-h480dp-land qualifiers. A
        // view that was never laid out would have width 0, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect. compress returns false on
            // failure, which fails the assertion.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        printTexts(screen);

        service.destroy();
        robot.stop();
        signIn.stop(0);
        platform.stop(0);
    }

    /** Each shown text, and the description of each shown control without one. */
    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so the method returns before
        // visiting any children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text falls through to the content-description branch. A control
        // with a description is printed only if it is clickable.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view.getContentDescription() != null && view.isClickable()) {
            System.out.println("button: " + view.getContentDescription());
        }
        // Children are visited depth-first in drawing order, so the lines print in the screen's
        // tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
