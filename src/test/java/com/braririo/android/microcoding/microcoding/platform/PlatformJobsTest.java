/*
 * Robolectric tests of the share platform from the home screen against real HTTP servers started
 * locally by SignInServer and PlatformServer. setUp starts both on free ports, points
 * NetworkConfig at the platform and builds its own MicroCodingService client to seed shares and
 * read back uploads. Each test seeds data through shared or myProgram, sets sign-in state through
 * signIn, and drives the screens with click and row. Background answers arrive on other threads,
 * so waitFor polls while running the main looper. Downloads are finished by hand through the
 * shadow DownloadManager, in systemDownload.
 */
package com.braririo.android.microcoding.microcoding.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.database.RealmDataStore;
import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.model.MCProgram;
import com.braririo.android.microcoding.data.settings.PreferenceStore;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramActivity;
import com.braririo.lib.microcodingserviceclient.MicroCodingService;
import com.braririo.lib.microcodingserviceclient.model.PageParams;
import com.braririo.lib.microcodingserviceclient.model.ProjectQuery;
import com.braririo.lib.microcodingserviceclient.model.ProjectRequest;
import com.braririo.lib.microcodingserviceclient.model.ProjectSummary;
import com.braririo.lib.network.Protocol;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;
import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.utils.FileUtils;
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
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.PlatformServer;
import server.SignInServer;

/**
 * The platform's jobs from the home screen against the platform and sign-in stand-ins: browse,
 * download into My programs and open it, the signed-in user's uploads, delete, and share.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    /**
     * The shared code is a single start block with id shared1, so an opened download can be
     * recognised on the workspace.
     */
    private static final byte[] CODE = "<xml><block type=\"start\" id=\"shared1\"></block></xml>".getBytes();
    private HttpServer signIn, platform;
    private MicroCodingService service;
    private KGApplication app;
    private MicroCodingActivity activity;
    private String alice;

    @Before
    public void start() throws Exception {
        signIn = SignInServer.start(0);
        platform = PlatformServer.start(0);
        NetworkConfig.discoveryAddress = "127.0.0.1";
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.vendorHost = "127.0.0.1";
        NetworkConfig.vendorPort = platform.getAddress().getPort();
        service = new MicroCodingService.ServiceFactory().setProtocol(Protocol.HTTP)
                .setHost("127.0.0.1/v1").setPort(NetworkConfig.vendorPort).build();
        // Every test starts with a token for the account "alice" issued by the sign-in server.
        alice = token("alice");
        app = (KGApplication) RuntimeEnvironment.getApplication();
        Loopback.bindConnectionService(app);
        activity = Robolectric.buildActivity(MicroCodingActivity.class).setup().get();
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(activity);
        signIn.stop(0);
        platform.stop(0);
    }

    private String token(String googleAccount) {
        return Loopback.googleToken(signIn, googleAccount);
    }

    /** Stores the user and token as sign-in and sign-up store them. */
    private void signIn(String token) {
        PreferenceStore settings = app.getSettings();
        NuwaOAuthAuthorize authorization = new NuwaOAuthAuthorize();
        authorization.setAccessToken(token);
        settings.set(SettingKey.authorization, authorization);
        Contact user = new Contact();
        user.setId(Loopback.userId(token));
        user.setNickName("Kiwi");
        settings.set(SettingKey.user, user);
        settings.set(SettingKey.alreadyLoggedIn, true);
    }

    /** Another device's share of a program by the token's user. */
    private void shared(String token, String title, String type) throws Exception {
        ProjectRequest request = new ProjectRequest();
        // The user id comes from the token, so the share belongs to that token's user, and Pear is
        // the editor name the list is expected to show as nickname.
        request.setUserId(Loopback.userId(token));
        request.setEditor("Pear");
        request.setTitle(title);
        request.setType(type);
        File code = new File(app.getCacheDir(), "code");
        Files.write(code.toPath(), CODE);
        // blockingFirst waits for the upload, so the share exists before the app asks.
        service.saveItem(token, Loopback.userId(token), request, false, code).blockingFirst();
    }

    private List<ProjectSummary> uploadsOf(String token) {
        ProjectQuery query = new ProjectQuery();
        query.setType("uploaded");
        query.setLimit("0");
        query.setPage("0");
        // blockingFirst makes the call synchronous, for checks against what the server really
        // holds.
        return service.getUserItems(token, query, Loopback.userId(token)).blockingFirst().getProjects();
    }

    /** Lets the app's background calls answer and the main thread run what they posted. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds of a 10 ms sleep plus 20 ms of looper time. The final assert fails if
        // the condition still does not hold.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Fragment click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen();
    }

    private static RecyclerView list(Fragment screen, int id) {
        return (RecyclerView) screen.getView().findViewById(id);
    }

    /** The list's rows once the server's answer is in (placeholders replaced), in order. */
    private static View row(RecyclerView list, int count, int position) throws InterruptedException {
        // Waits for both the final count and a laid-out row; a count alone could still be the
        // placeholders.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Fragment platformHome() {
        return click(activity.findViewById(R.id.iv_mc_home_share_platform));
    }

    private Fragment myUploads() {
        // The user button only works with a signed-in user, so callers call signIn first.
        return click(((MicroCodingPlatformHomeFragment) platformHome()).getUserButton());
    }

    private void grantStorage() {
        // The download path is expected to need both storage permissions; without them no request
        // is queued.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** What the system's download does: fetches the file into the destination, then says it is done. */
    private static void systemDownload(long id) throws Exception {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow keeps each enqueued request, so its URI and destination can be read back.
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        ShadowDownloadManager.ShadowRequest download = shadowOf(request);
        try (InputStream in = new URL(download.getUri().toString()).openStream();
             FileOutputStream out = new FileOutputStream(download.getDestination().getPath())) {
            // Copies byte by byte from the server URL to the destination file the app chose.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
        }
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the request id, so the app can match the finished download to its
        // own request.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    private static int downloads() {
        return shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }

    @Test
    public void signedOutBrowsesTopicsAndPublicPrograms() throws Exception {
        // The private share must not show for a signed-out visitor, so one public program is
        // expected.
        shared(alice, "Secret", "private");
        shared(alice, "Dance", "public");
        Fragment home = platformHome();
        // The topic list has 3 rows, and the first one is expected to show the public program's
        // title.
        View topic = row(list(home, R.id.rv_mc_share_platform_topic), 3, 0);
        assertEquals("Dance", text(topic, R.id.tv_mc_share_platform_topic_name));
        View program = row(list(home, R.id.rv_mc_share_platform_program), 1, 0);
        assertEquals("Dance", text(program, R.id.tv_program_info_1_title));
        assertEquals("Pear", text(program, R.id.tv_program_info_1_nickname));
        // the nickname stands under the title, not run on after it
        assertTrue(program.findViewById(R.id.tv_program_info_1_nickname).getTop()
                >= program.findViewById(R.id.tv_program_info_1_title).getBottom());
        // pulled down: the new share comes in first and the spinner stops
        shared(alice, "Tango", "public");
        SwipeRefreshLayout pull = home.getView().findViewById(R.id.srl_topic);
        ((MicroCodingPlatformHomeFragment) home).onRefresh();
        assertEquals("Tango", text(row(list(home, R.id.rv_mc_share_platform_program), 2, 0), R.id.tv_program_info_1_title));
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void downloadedProgramIsInMyProgramsAndOpensInTheEditor() throws Exception {
        grantStorage();
        shared(alice, "Dance", "public");
        View program = row(list(platformHome(), R.id.rv_mc_share_platform_program), 1, 0);
        program.findViewById(R.id.iv_program_info_2_download).performClick();
        waitFor(() -> downloads() == 1);
        // A progress dialog shows while the download runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first request the shadow queued has id 0.
        systemDownload(0);
        File copy = new File(FileUtils.getProgramDirectory(app), "Dance");
        // The finished file is copied into My programs under the program's title, and the progress
        // dialog goes away once this is done.
        waitFor(() -> copy.length() == CODE.length && !ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(CODE, Files.readAllBytes(copy.toPath()));

        // Leaves the platform for the home screen, so the My programs button is there.
        activity.onBackPressed();
        Fragment myPrograms = click(activity.findViewById(R.id.mc_home_my_program));
        View mine = row(list(myPrograms, R.id.mc_my_program_recycle), 1, 0);
        assertEquals("Dance", text(mine, R.id.mc_my_program_name));
        mine.findViewById(R.id.mc_my_program_item_layout).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        AbstractBlocklyActivity opened = Robolectric.buildActivity(MicroCodingNewProgramActivity.class, editor).setup().get();
        // The editor built from the started intent loaded the downloaded code, since the block
        // shared1 is on its workspace.
        assertTrue(opened.getController().getWorkspaceHelper().getView("shared1") != null);
    }

    @Test
    public void failedDownloadHidesTheProgress() throws Exception {
        grantStorage();
        shared(alice, "Dance", "public");
        View program = row(list(platformHome(), R.id.rv_mc_share_platform_program), 1, 0);
        program.findViewById(R.id.iv_program_info_2_download).performClick();
        waitFor(() -> downloads() == 1);
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(manager).getRequest(0)).setStatus(DownloadManager.STATUS_FAILED);
        // The id goes in as 0L because DownloadManager.EXTRA_DOWNLOAD_ID holds a long; an int 0
        // would be a different extra type.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // the platform can't be reached: the project isn't fetched and the progress goes away too
        platform.stop(0);
        program.findViewById(R.id.iv_program_info_2_download).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, downloads());
    }

    @Test
    public void titleLeavingTheDownloadFolderIsNotDownloaded() throws Exception {
        grantStorage();
        // A title with ../ components would point outside the download folder; the app is expected
        // to queue nothing and show no progress.
        shared(alice, "../../escape", "public");
        View program = row(list(platformHome(), R.id.rv_mc_share_platform_program), 1, 0);
        program.findViewById(R.id.iv_program_info_2_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, downloads());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInUserSeesOwnUploadsPublicAndPrivate() throws Exception {
        shared(alice, "Dance", "public");
        shared(alice, "Secret", "private");
        // Bob's public program must not show among alice's uploads.
        shared(token("bob"), "Other", "public");
        signIn(alice);
        RecyclerView uploads = list(myUploads(), R.id.rv_program);
        // Secret was shared after Dance and is expected at row 0, so the expected order is latest
        // first, each with its privacy label.
        assertEquals(activity.getString(R.string.platform_privacy), text(row(uploads, 2, 0), R.id.tv_program_info_1_type));
        assertEquals("Secret", text(row(uploads, 2, 0), R.id.tv_program_info_1_title));
        assertEquals(activity.getString(R.string.platform_public), text(row(uploads, 2, 1), R.id.tv_program_info_1_type));
    }

    private DialogFragment moreMenu(View row) {
        row.findViewById(R.id.btn_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("user_more");
    }

    @Test
    public void deleteRemovesTheUploadThereAndOnTheServer() throws Exception {
        shared(alice, "Dance", "public");
        shared(alice, "Secret", "private");
        signIn(alice);
        RecyclerView uploads = list(myUploads(), R.id.rv_program);
        DialogFragment menu = moreMenu(row(uploads, 2, 0));
        menu.getDialog().findViewById(R.id.ib_delete).performClick();
        assertEquals("Dance", text(row(uploads, 1, 0), R.id.tv_program_info_1_title));
        assertEquals(1, uploadsOf(alice).size());
        // The menu counts as closed when its dialog is gone or hidden.
        assertFalse(menu.getDialog() != null && menu.getDialog().isShowing());
    }

    @Test
    public void deletingAnotherUsersProgramIsRefusedAndKept() throws Exception {
        shared(alice, "Dance", "public");
        signIn(alice);
        RecyclerView uploads = list(myUploads(), R.id.rv_program);
        DialogFragment menu = moreMenu(row(uploads, 1, 0));
        // Signed in anew as someone else while the list still shows alice's program.
        String bob = token("bob");
        // The sign-in settings change to bob's after the menu is open, so the delete goes out with
        // bob's token.
        signIn(bob);
        menu.getDialog().findViewById(R.id.ib_delete).performClick();
        // There is no change to wait for on a refusal, so the test waits a fixed 200 ms and runs
        // the looper before checking that the row and the server copy remain.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dance", text(row(uploads, 1, 0), R.id.tv_program_info_1_title));
        assertEquals(1, uploadsOf(alice).size());
    }

    /** A program kept in My programs with its screenshot, as the editor saves them. */
    private void myProgram(String name) throws Exception {
        File file = new File(FileUtils.getProgramDirectory(app), name);
        Files.write(file.toPath(), CODE);
        try (FileOutputStream out = new FileOutputStream(new File(FileUtils.getScreenshotDirectory(app), name))) {
            // A 4 by 4 PNG stands as the screenshot, since the upload sends the screenshot along
            // with the code.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MCProgram program = new MCProgram();
        program.setId(name);
        program.setName(name);
        program.setFilePath(file.getPath());
        // blockingFirst waits until the record is stored, so My programs lists it.
        new RealmDataStore().where(MCProgram.class).add(program).blockingFirst();
    }

    /** My programs, its share button, a topic, the privacy agreement, the detail screen with the program. */
    private Fragment share(String name, int topic, boolean doNotRemind) throws Exception {
        // The row is 0 when the name's String.hashCode is below the other name's. The test thus
        // expects My programs to order "Dance" and "Secret" by hash code, and only works with
        // those two names.
        int position = name.hashCode() < (name.equals("Dance") ? "Secret" : "Dance").hashCode() ? 0 : 1;
        View row = row(list(screen(), R.id.mc_my_program_recycle), 2, position);
        Fragment topics = click(row.findViewById(R.id.mc_my_program_upload));
        // The topic list has 3 rows, and tapping one opens the privacy agreement.
        Fragment privacy = click(row(list(topics, R.id.rv_topic), 3, topic).findViewById(R.id.iv_background));
        if (doNotRemind) {
            // The remind button sets the doNotRemindUploadPrivacy setting, which the test reads
            // back afterwards.
            click(privacy.getView().findViewById(R.id.btn_remind));
        }
        Fragment detail = click(privacy.getView().findViewById(R.id.btn_agree));
        // The detail screen fills in the program's name once its data is in.
        waitFor(() -> text(detail.getView(), R.id.tv_program_name_content).equals(name));
        return detail;
    }

    private DialogFragment uploaded(Fragment detail, int typeButton) throws Exception {
        // Picks public or private, then the upload button.
        click(detail.getView().findViewById(typeButton));
        click(detail.getView().findViewById(R.id.btn_agree));
        // The upload_hint dialog appears only after the server has accepted the upload.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("upload_hint") != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("upload_hint");
    }

    @Test
    public void shareUploadsPublicToThePlatformAndPrivateToMyUploadsOnly() throws Exception {
        signIn(alice);
        myProgram("Dance");
        myProgram("Secret");
        click(activity.findViewById(R.id.mc_home_my_program));
        Fragment detail = share("Secret", 0, true);
        assertTrue(app.getSettings().get(SettingKey.doNotRemindUploadPrivacy));
        assertEquals("Kiwi", text(detail.getView(), R.id.tv_nickname_content));
        // After a private upload, btn_back returns to My programs for the next share.
        uploaded(detail, R.id.btn_private).getDialog().findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // back in My programs; this time another topic
        detail = share("Dance", 1, false);
        // Going through the agreement without the remind button leaves the setting false.
        assertFalse(app.getSettings().get(SettingKey.doNotRemindUploadPrivacy));
        // After a public upload, btn_platform leads to the platform home, where the new program
        // shows.
        uploaded(detail, R.id.btn_public).getDialog().findViewById(R.id.btn_platform).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        MicroCodingPlatformHomeFragment home = (MicroCodingPlatformHomeFragment) screen();
        View shown = row(list(home, R.id.rv_mc_share_platform_program), 1, 0);
        assertEquals("Dance", text(shown, R.id.tv_program_info_1_title));
        assertEquals("Kiwi", text(shown, R.id.tv_program_info_1_nickname));
        RecyclerView uploads = list(click(home.getUserButton()), R.id.rv_program);
        // Dance was uploaded later, so it takes row 0 and Secret takes row 1 with the privacy
        // label.
        assertEquals("Secret", text(row(uploads, 2, 1), R.id.tv_program_info_1_title));
        assertEquals(activity.getString(R.string.platform_privacy), text(row(uploads, 2, 1), R.id.tv_program_info_1_type));

        ProjectSummary dance = uploadsOf(alice).get(0);
        // The server holds exactly the code and screenshot bytes the app had on disk.
        assertArrayEquals(CODE, read(dance.getCodePackage()));
        assertArrayEquals(Files.readAllBytes(new File(FileUtils.getScreenshotDirectory(app), "Dance").toPath()),
                read(dance.getScreenshotFile()));
        ProjectQuery secondTopic = new ProjectQuery();
        // Subject index 1 is the second topic, the one chosen with topic 1 in share, and Dance is
        // listed under it.
        secondTopic.setSubjectId(service.getSubjects("empty", new PageParams()).blockingFirst().getSubjects().get(1).getSubjectId());
        assertEquals("Dance", service.getItems("empty", secondTopic).blockingFirst().getProjects().get(0).getTitle());
    }

    private static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadRefusedByTheServerResetsTheUploadButton() throws Exception {
        signIn(alice);
        myProgram("Dance");
        myProgram("Secret");
        NuwaOAuthAuthorize expired = new NuwaOAuthAuthorize();
        expired.setAccessToken("expired");
        // Replacing alice's token makes the server refuse the upload, which is expected to leave
        // nothing stored for her.
        app.getSettings().set(SettingKey.authorization, expired);
        click(activity.findViewById(R.id.mc_home_my_program));
        Fragment detail = share("Dance", 0, false);
        TextView upload = (TextView) detail.getView().findViewById(R.id.btn_agree);
        upload.performClick();
        // The upload button stays disabled while the request runs, then comes back enabled with
        // its original label and no upload_hint dialog.
        assertFalse(upload.isEnabled());
        waitFor(upload::isEnabled);
        assertEquals(activity.getString(R.string.upload_program_upload), upload.getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("upload_hint") == null);
        assertEquals(0, uploadsOf(alice).size());
    }
}
