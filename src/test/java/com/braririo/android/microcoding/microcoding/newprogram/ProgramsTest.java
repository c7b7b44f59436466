/*
 * Robolectric tests that drive the micro-coding home screen: starting a program blank or from a
 * template, editing it in the Blockly editor, then listing, deleting and sharing it from My
 * programs. They check the program and screenshot files under the app's files directory. With a
 * StandInRobot listening on a local wifi port, they also cover playing a program, sending picture
 * slots and reading the robot's contacts. setUp points the static NetworkConfig at the loopback
 * address and opens the home activity. The editor controller and robot kept in fields are closed
 * in tearDown. Every editor is built through openedEditor, which waits for its started intent and,
 * when a robot is connected, for its resume to finish asking for contacts.
 */
package com.braririo.android.microcoding.microcoding.newprogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.data.settings.SettingKey;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.ConnectionManagerService;
import com.braririo.lib.network.Protocol;
import com.braririo.lib.nuwaoauthjavaclient.data.oauth.NuwaOAuthAuthorize;
import com.google.blockly.android.ui.BlockView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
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

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import robot.StandInRobot;

/** New program, the editor, My programs and the robot's side of the editor, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ProgramsTest {
    private KGApplication app;
    private MicroCodingActivity home;
    /**
     * The bound connection service, kept so tearDown can destroy it after the activities.
     */
    private ServiceController<ConnectionManagerService> service;
    /**
     * The editor currently open, or null once closeEditor has run; tearDown only closes it when it
     * is still set.
     */
    private ActivityController<MicroCodingNewProgramActivity> editor;
    /**
     * Null unless a test called connectRobot, which decides whether resumed waits for a contact
     * query.
     */
    private StandInRobot robot;
    private Connection connection;

    @Before
    public void setUp() {
        // These are static fields, so every test sets them again before the service and activity
        // read them.
        NetworkConfig.discoveryAddress = "127.0.0.1";
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.vendorHost = "127.0.0.1";
        NetworkConfig.vendorPort = 9;
        app = (KGApplication) RuntimeEnvironment.getApplication();
        service = Loopback.bindConnectionService(app);
        home = Robolectric.buildActivity(MicroCodingActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // The activity registers itself on the default EventBus, so it is unregistered here to
        // keep one test's activity from receiving the next test's events.
        EventBus.getDefault().unregister(home);
        if (editor != null) editor.pause().stop().destroy();
        service.destroy();
        if (robot != null) robot.stop();
    }

    private static void idle() {
        // Runs main-looper tasks due within 100 ms of paused shadow time, including posted delays
        // up to that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Polls the condition for up to 10 seconds of wall time. Each round runs the main looper and
     * sleeps 20 ms so background threads can answer. The assert fails the test as soon as the
     * deadline has passed.
     */
    private static void await(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static View item(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        // A RecyclerView has no view holders until it is measured and laid out, so without these
        // two calls findViewHolderForAdapterPosition would return null.
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View choice(int position) {
        // Position 0 of the choice list is the blank new program and position 1 is the "Hello
        // robot" template, as the tests use them.
        home.findViewById(R.id.mc_home_new_program).performClick();
        idle();
        return item(screen().getView(), R.id.rv_mc_my_program_choice, position);
    }

    private MicroCodingNewProgramActivity openedEditor() throws Exception {
        // Robolectric only records the editor intent, so the editor activity is built from it here
        // by hand once it appears.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The count is taken before setup so that resumed can wait for the one new query this
        // resume sends.
        int queries = contactQueries();
        editor = Robolectric.buildActivity(MicroCodingNewProgramActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        resumed(queries);
        return editor.get();
    }

    private int contactQueries() {
        // Counts every message the robot has received that names QUERY_CONTACT; this is 0 while no
        // robot is connected.
        return robot == null ? 0 : (int) robot.messages.stream().filter(m -> m.contains("QUERY_CONTACT")).count();
    }

    /**
     * The editor's resume asks the robot for its contacts from an io thread; the manager keeps one
     * send callback a connection, so a send started before that query has gone would lose its own.
     */
    private void resumed(int queriesBefore) throws Exception {
        if (robot != null) {
            await(() -> contactQueries() > queriesBefore);
            // A query being seen on the robot does not mean the editor's send has finished, so the
            // extra 200 ms lets it complete before the test sends again.
            Thread.sleep(200);
        }
        idle();
    }

    private MicroCodingNewProgramActivity newProgram(String name) throws Exception {
        // Row 0 leads to the naming screen; the name typed next replaces the one it suggests.
        choice(0).findViewById(R.id.layout_mc_my_program_list).performClick();
        idle();
        ((TextView) screen().getView().findViewById(R.id.mc_new_program_name)).setText(name);
        // Picks the third item of the new-program list before pressing New.
        item(screen().getView(), R.id.rv_mc_new_program, 2).performClick();
        screen().getView().findViewById(R.id.mc_new_program_new).performClick();
        return openedEditor();
    }

    private void closeEditor() {
        // Walks the editor through pause, stop and destroy, which is when the tests expect the
        // program and its screenshot to be written.
        editor.pause().stop().destroy();
        editor = null;
        idle();
    }

    private View myPrograms(int position) {
        home.findViewById(R.id.mc_home_my_program).performClick();
        idle();
        return item(screen().getView(), R.id.mc_my_program_recycle, position);
    }

    private BlockView block(String id) {
        // Returns null when no block with that id is on the workspace, which is how a deleted
        // block is checked.
        return editor.get().getController().getWorkspaceHelper().getView(id);
    }

    /** The first view under root showing the text, or null. */
    private static View withText(View root, String text) {
        // Recurses depth-first in child order, so the first match in that order wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof RecyclerView) {
            // RecyclerViews are laid out on the way down so their rows exist as children to
            // search.
            root.measure(2000, 2000);
            root.layout(0, 0, 2000, 2000);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        idle();
    }

    private static String title(Activity editor) {
        return ((TextView) editor.findViewById(com.google.blockly.android.R.id.blockly_title)).getText().toString();
    }

    private File program(String name) {
        // Programs are stored by name as plain files in mc_file_folder, and screenshots under the
        // same name in mc_screenshot_file_folder.
        return new File(app.getFilesDir(), "mc_file_folder/" + name);
    }

    private File screenshot(String name) {
        return new File(app.getFilesDir(), "mc_screenshot_file_folder/" + name);
    }

    @Test
    public void templateOpensTheEditorWithItsBlocks() throws Exception {
        View template = choice(1);
        assertEquals("Hello robot", ((TextView) template.findViewById(R.id.iv_mc_my_program_list_name)).getText().toString());
        // The template file is in place before it is opened, because the choice screen has copied
        // it to mc_default_program_folder.
        assertTrue(new File(app.getFilesDir(), "mc_default_program_folder/Hello robot").isFile());
        template.findViewById(R.id.layout_mc_my_program_list).performClick();
        MicroCodingNewProgramActivity activity = openedEditor();
        assertEquals("Hello robot", title(activity));
        assertNotNull(withText(block("hello_speak"), "Hello!"));
        // its first resume writes it among the own programs
        assertTrue(program("Hello robot").isFile());
        closeEditor();
        choice(1).findViewById(R.id.layout_mc_my_program_list).performClick();
        // Opening the template again while a "Hello robot" program already exists gives the copy
        // the name with 1 appended.
        assertEquals("Hello robot1", title(openedEditor()));
        assertNotNull(block("hello_light"));
    }

    @Test
    public void namedProgramStartsOnTheInitialWorkspace() throws Exception {
        choice(0).findViewById(R.id.layout_mc_my_program_list).performClick();
        idle();
        TextView name = screen().getView().findViewById(R.id.mc_new_program_name);
        // The name field comes pre-filled; it is cleared to check that an empty name is refused
        // with a toast.
        assertTrue(name.getText().length() > 0);
        name.setText("");
        screen().getView().findViewById(R.id.mc_new_program_new).performClick();
        idle();
        assertEquals(home.getString(R.string.micro_coding_toast_new_program_empty), ShadowToast.getTextOfLatestToast());

        MicroCodingNewProgramActivity activity = newProgram("Garden");
        assertEquals("Garden", title(activity));
        // A fresh program holds exactly one top block, the start block with id 3345678, which
        // later tests use for highlights.
        assertEquals(1, activity.getController().getTopBlocks().size());
        assertNotNull(block("3345678"));
    }

    @Test
    public void editedProgramIsSavedListedAndReopened() throws Exception {
        MicroCodingNewProgramActivity activity = newProgram("Garden");
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_categories), "Control");
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_toolbox), "Repeat");
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_toolbox), "Wait");
        // Blocks from the toolbox are appended after the start block; with a Repeat and then a
        // Wait, the Wait goes into the loop's DO statement.
        String loop = activity.getController().getTopBlocks().get(0).getNextBlock().getId();
        String wait = activity.getController().getTopBlocks().get(0).getNextBlock().getStatement("DO").getId();
        // the wait block's picker: one more second
        click(block(wait), "1");
        activity.getSupportFragmentManager().findFragmentByTag("mc_block_wait_view").getView()
                .findViewById(R.id.ib_loop_more).performClick();
        assertNotNull(withText(block(wait), "2"));
        // the loop goes with a long tap, the wait block with it
        block(loop).performLongClick();
        assertNull(block(wait));
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_toolbox), "Wait");
        // The new Wait is appended straight after the start block this time, so it is the start
        // block's next block.
        click(block(activity.getController().getTopBlocks().get(0).getNextBlock().getId()), "1");
        activity.getSupportFragmentManager().findFragmentByTag("mc_block_wait_view").getView()
                .findViewById(R.id.ib_loop_more).performClick();
        closeEditor();
        String saved = new String(Files.readAllBytes(program("Garden").toPath()), "UTF-8");
        // The saved XML must hold a wait block with the value 2 and no loop at all.
        assertTrue(saved, saved.contains("type=\"wait\"") && saved.contains(">2</field>") && !saved.contains("loop"));
        assertTrue(screenshot("Garden").isFile());

        // Row 0 of My programs is the only program so far.
        View row = myPrograms(0);
        assertEquals("Garden", ((TextView) row.findViewById(R.id.mc_my_program_name)).getText().toString());
        row.findViewById(R.id.mc_my_program_item_layout).performClick();
        activity = openedEditor();
        assertEquals("Garden", title(activity));
        assertEquals("wait", activity.getController().getTopBlocks().get(0).getNextBlock().getType());
    }

    @Test
    public void deleteRemovesTheFilesAndRefreshesTheList() throws Exception {
        newProgram("Garden");
        closeEditor();
        assertTrue(program("Garden").isFile() && screenshot("Garden").isFile());
        View row = myPrograms(0);
        row.findViewById(R.id.mc_my_program_delete).performClick();
        // The first tap only shows the confirm layout; the program is removed by the tap on
        // delete_yes.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_delete).getVisibility());
        row.findViewById(R.id.mc_my_program_delete_yes).performClick();
        // The delete completes off the main thread, so the test polls until the list is empty
        // before checking the files.
        await(() -> ((RecyclerView) screen().getView().findViewById(R.id.mc_my_program_recycle))
                .getAdapter().getItemCount() == 0);
        assertFalse(program("Garden").exists() || screenshot("Garden").exists());
    }

    @Test
    public void shareOpensTheUploadWhenSignedInElseTheSignInChoice() throws Exception {
        newProgram("Garden");
        closeEditor();
        myPrograms(0).findViewById(R.id.mc_my_program_upload).performClick();
        idle();
        // Without a sign-in, the share button opens the pre-login screen.
        assertEquals("MicroCodingPreLoginFragment", screen().getClass().getSimpleName());
        // The settings are set to what a sign-in leaves behind, an alreadyLoggedIn flag and an
        // authorization holding an access token, so the same button now opens the topic choice for
        // the upload.
        app.getSettings().set(SettingKey.alreadyLoggedIn, true);
        app.getSettings().set(SettingKey.authorization,
                new Gson().fromJson("{\"access_token\":\"t\"}", NuwaOAuthAuthorize.class));
        myPrograms(0).findViewById(R.id.mc_my_program_upload).performClick();
        idle();
        assertEquals("MicroCodingUploadTopicFragment", screen().getClass().getSimpleName());
    }

    /** A name is free when no stored name equals it; records whose file is gone are dropped. */
    @Test
    public void uniqueNamesAndRecordsWithoutFiles() throws Exception {
        newProgram("Garden");
        closeEditor();
        // A second "Garden" becomes "Garden1".
        assertEquals("Garden1", title(newProgram("Garden")));
        closeEditor();
        // "Gard" is inside "Garden" but equals no name
        assertEquals("Gard", title(newProgram("Gard")));
        closeEditor();
        // Deleting Gard's file while its record stays makes the list still show 2 rows, one of
        // them without a file.
        assertTrue(program("Gard").delete());
        View row = myPrograms(0);
        RecyclerView list = screen().getView().findViewById(R.id.mc_my_program_recycle);
        assertEquals(2, list.getAdapter().getItemCount());
        // a delete purges every record whose file is gone, so "Gard" is free again
        row.findViewById(R.id.mc_my_program_delete_yes).performClick();
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Gard", title(newProgram("Gard")));
    }

    private void connectRobot() throws Exception {
        robot = new StandInRobot("robot1", "1234");
        // Port 0 lets the system pick a free port. The socket is closed at once so that the robot
        // can listen on that port number.
        try (ServerSocket socket = new ServerSocket(0)) {
            NetworkConfig.wifiPort = socket.getLocalPort();
        }
        robot.listen(NetworkConfig.wifiPort, false);
        // The app's connection comes over wifi to that port; the test only keeps it for
        // conditionFacesComeFromTheRobotsContacts.
        connection = Loopback.connectOverWifi(app);
    }

    private static String message() {
        // Reads the message text of the most recent dialog, used for the permission explanations.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String sent(String action) throws Exception {
        // Waits for the first message whose JSON has the given action, then returns that message;
        // a later match of the same action is ignored.
        await(() -> robot.messages.stream().anyMatch(m -> m.contains("\"action\":\"" + action + "\"")));
        return robot.messages.stream().filter(m -> m.contains("\"action\":\"" + action + "\"")).findFirst().get();
    }

    @Test
    public void playSendsTheActionsTheRobotHighlightsAndStopStops() throws Exception {
        connectRobot();
        MicroCodingNewProgramActivity activity = newProgram("Garden");
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_categories), "Control");
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_toolbox), "Wait");
        String wait = activity.getController().getTopBlocks().get(0).getNextBlock().getId();
        TextView play = activity.findViewById(com.google.blockly.android.R.id.blockly_play);
        play.performClick();
        // Pressing play highlights the start block at once, before anything comes back from the
        // robot.
        assertTrue(block("3345678").isBlockHighlighted());
        // The program travels as a JSON string inside content.json; actions[0] is the start block,
        // so the wait block is actions[1].
        String json = new JSONObject(sent("PLAY")).getJSONObject("content").getString("json");
        JSONArray actions = new JSONObject(json).getJSONArray("actions");
        assertEquals("microCoding", new JSONObject(json).getString("app"));
        assertEquals(wait, actions.getJSONObject(1).getString("id"));
        // the robot's HIGHLIGHT_BLOCK replies light the wait block up, then off again
        List<Boolean> states = new ArrayList<>();
        // Loops until a highlight has been seen and the latest sample is off. For example, the
        // samples false, true, true, false end the loop, while false, true keeps it going. The
        // play label is expected to read Play again afterwards.
        for (long end = System.currentTimeMillis() + 10000; !states.contains(true) || states.get(states.size() - 1); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Tasks run one at a time with a sample after each. Running the looper until idle in
            // one step could turn the highlight on and off between two samples.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
            states.add(block(wait).isBlockHighlighted());
        }
        assertEquals(activity.getString(com.google.blockly.android.R.string.blockly_play), play.getText().toString());

        // The first press plays the program again and the label turns to Stop; the second press
        // stops it, clears the start block's highlight and sends STOP.
        play.performClick();
        assertEquals(activity.getString(com.google.blockly.android.R.string.blockly_stop), play.getText().toString());
        play.performClick();
        assertFalse(block("3345678").isBlockHighlighted());
        sent("STOP");
    }

    @Test
    public void playWithoutARobotSaysSo() throws Exception {
        // With no robot connected, play only shows the not-connected toast.
        newProgram("Garden").findViewById(com.google.blockly.android.R.id.blockly_play).performClick();
        assertEquals(app.getString(com.google.blockly.android.R.string.blockly_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureSlotIsTakenPreviewedAndUpdatedOnTheRobot() throws Exception {
        connectRobot();
        MicroCodingNewProgramActivity activity = newProgram("Garden");
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_categories), "Media");
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_toolbox), "Show photo");
        // Clicking the block's own "Show photo" label opens its slot dialog, which is registered
        // under the tag mc_record_audio_view.
        click(block(activity.getController().getTopBlocks().get(0).getNextBlock().getId()), "Show photo");
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("mc_record_audio_view").getView();

        // no camera permission yet: it is asked for; a refusal explains, then points to the settings
        dialog.findViewById(R.id.cpb_record).performClick();
        // Recording without the camera permission asks for it and records the request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // A denial (-1 is PackageManager.PERMISSION_DENIED) while a rationale should still be
        // shown gives the explanation dialog; with no rationale, the dialog points to the settings
        // instead.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(activity.getString(R.string.micro_coding_ask_permission_camera), message());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals(activity.getString(R.string.micro_coding_setting_permission_camera), message());
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // granted: the camera app takes the picture into the slot's file
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // A resolvable activity for ACTION_IMAGE_CAPTURE is registered, so the capture intent has
        // a camera app to go to.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, filter);
        shadowOf(activity).clearNextStartedActivities();
        dialog.findViewById(R.id.cpb_record).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The editor is paused as if the camera app had come to the front. Its resume afterwards
        // sends another contact query, so resumed waits for it.
        editor.pause();
        byte[] picture = {1, 2, 3, 4};
        // The capture result carries no data, so the test writes the picture bytes itself into
        // mc_picture/temp_picture0.jpg, which the test treats as slot 0's file.
        Files.write(new File(app.getFilesDir(), "mc_picture/temp_picture0.jpg").toPath(), picture);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        int queries = contactQueries();
        editor.resume();
        resumed(queries);

        // preview sends the file and plays it on the robot; update gives it the slot's name there
        dialog.findViewById(R.id.cpb_play).performClick();
        assertTrue(sent("START_PLAYING_AUDIO").contains("temp_picture0.jpg"));
        // The robot received the whole four-byte file before playing it.
        assertEquals(4, robot.files.get("temp_picture0.jpg").length);
        dialog.findViewById(R.id.cpb_update).performClick();
        sent("UPDATE");
        // After UPDATE, the robot ends up holding the picture under the slot's own name,
        // slot_1.jpg.
        await(() -> robot.files.containsKey("slot_1.jpg"));

        // a second slot taken after the first was sent is sent in its turn, not played unsent
        RecyclerView slots = dialog.findViewById(R.id.rv_list);
        slots.measure(1000, 1000);
        slots.layout(0, 0, 1000, 1000);
        // Selects the second slot before recording, so the new picture goes to temp_picture1.jpg.
        slots.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.cpb_record).performClick();
        capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        editor.pause();
        Files.write(new File(app.getFilesDir(), "mc_picture/temp_picture1.jpg").toPath(), new byte[]{5, 6});
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        queries = contactQueries();
        editor.resume();
        resumed(queries);
        slots.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Counts earlier messages naming slot 0's file, so the wait below needs a new one.
        long plays = robot.messages.stream().filter(m -> m.contains("temp_picture0.jpg")).count();
        dialog.findViewById(R.id.cpb_play).performClick();
        await(() -> robot.messages.stream().filter(m -> m.contains("temp_picture0.jpg")).count() > plays);
        idle();
        slots.findViewHolderForAdapterPosition(1).itemView.performClick();
        dialog.findViewById(R.id.cpb_play).performClick();
        // Playing slot 1 must first send its file to the robot, which shows up in the robot's file
        // map.
        await(() -> robot.files.containsKey("temp_picture1.jpg"));
    }

    @Test
    public void conditionFacesComeFromTheRobotsContacts() throws Exception {
        connectRobot();
        // the robot knows a user once she has asked for its info
        app.getConnectionManager().createSender(connection).setTarget("com.braririo.service.home.HomeService")
                .putString("task", "GET_ROBOT_INFO").putString("requestUser", "Ann")
                .putString("sender", "x").send((ConnectionManager.SendResultCallback) null);
        // Any message seen on the robot means the request arrived before the editor opens.
        await(() -> !robot.messages.isEmpty());
        MicroCodingNewProgramActivity activity = newProgram("Garden");
        // (asking getFaceList while it is empty would ask the robot again, and each answer waits anew)
        await(() -> app.getSettings().get(SettingKey.faceId) != null && app.getSettings().get(SettingKey.faceId).contains("Ann"));
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_categories), "Control");
        click(activity.findViewById(com.google.blockly.android.R.id.blockly_toolbox), "When");
        click(block(activity.getController().getTopBlocks().get(0).getNextBlock().getId()), "When");
        // The When block's condition picker lists Ann among its faces.
        assertNotNull(withText(activity.getSupportFragmentManager().findFragmentByTag("mc_block_condition").getView(), "Ann"));
    }
}
