/*
 * Robolectric tests of the level map on MicroCodingActivity and of the level editor
 * MicroCodingNewProgramActivity, with a robot object listening on a free loopback port and the app
 * linked to it over Wi-Fi. Tests drive the screens with clicks, then check views, dialogs found by
 * tag, progress stored as JSON under "level_progress" in the "microcoding" preferences, and the
 * messages the robot received. An EventBus subscription collects the verdict of each IS_PASSED
 * request. Robot traffic can arrive off the main looper, so await and awaitSent poll between
 * main-looper tasks instead of idling once. playLevel and backToMap hand control between launcher
 * and editor in the lifecycle order Android uses.
 */
package com.braririo.android.microcoding.microcoding.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braririo.android.microcoding.KGApplication;
import com.braririo.android.microcoding.Loopback;
import com.braririo.android.microcoding.NetworkConfig;
import com.braririo.android.microcoding.R;
import com.braririo.android.microcoding.event.NewProgramRequestEvent;
import com.braririo.android.microcoding.microcoding.MicroCodingActivity;
import com.braririo.android.microcoding.microcoding.newprogram.MicroCodingNewProgramActivity;
import com.braririo.android.microcoding.utils.JsonUtils;
import com.braririo.lib.net.ConnectionManagerService;
import com.braririo.lib.network.Protocol;
import com.google.blockly.android.ui.BlockView;
import com.google.blockly.model.Block;
import com.google.blockly.model.LevelAll;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import robot.StandInRobot;

/**
 * The level map and the level editor, from the home screen's level button, with the stand-in robot
 * on a Wi-Fi link on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
    /**
     * Map buttons in order, so index i is level i+1; on a fresh store only index 0 starts enabled.
     */
    private static final int[] LEVELS = {R.id.mc_level_1, R.id.mc_level_2, R.id.mc_level_3,
            R.id.mc_level_4, R.id.mc_level_5, R.id.mc_level_6};
    private final StandInRobot robot = new StandInRobot("robot1", "1234");
    private ServiceController<ConnectionManagerService> service;
    private ActivityController<MicroCodingActivity> launcher;
    private ActivityController<MicroCodingNewProgramActivity> editor;
    private KGApplication app;
    /**
     * With EventBus's default posting mode, a verdict is added on whichever thread posts it while
     * await reads the list on the test thread; a copy-on-write list lets both happen without a
     * ConcurrentModificationException.
     */
    private final List<Boolean> verdicts = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        NetworkConfig.discoveryAddress = "127.0.0.1";
        // Discovery and the Wi-Fi link each get their own freshly picked port, so no fixed number
        // is assumed.
        NetworkConfig.discoveryPort = freePort();
        NetworkConfig.wifiPort = freePort();
        NetworkConfig.protocol = Protocol.HTTP;
        NetworkConfig.vendorHost = "127.0.0.1";
        // The robot listens on the Wi-Fi port before connectOverWifi is called, and this test
        // joins the bus before the launcher is built, so no early verdict is lost.
        robot.listen(NetworkConfig.wifiPort, false);
        app = (KGApplication) RuntimeEnvironment.getApplication();
        service = Loopback.bindConnectionService(app);
        Loopback.connectOverWifi(app);
        EventBus.getDefault().register(this);
        launcher = Robolectric.buildActivity(MicroCodingActivity.class).setup();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        // Each subscriber this test brought onto the shared bus is taken off; the editor is
        // skipped when no test opened it or it is no longer registered.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(launcher.get());
        if (editor != null && EventBus.getDefault().isRegistered(editor.get())) {
            EventBus.getDefault().unregister(editor.get());
        }
        service.destroy();
        robot.stop();
    }

    /**
     * Only IS_PASSED requests count, and their isPassed flag is appended, so verdicts holds pass
     * and fail results in arrival order.
     */
    @Subscribe
    public void onEvent(NewProgramRequestEvent event) {
        if ("IS_PASSED".equals(event.getRequest().getString("action"))) {
            verdicts.add(event.getRequest().getBoolean("isPassed"));
        }
    }

    @Test
    public void mapShowsWelcomeOnceAndLocksTheLevelsNotYetOpen() throws Exception {
        openMap();
        // The first opening of the map shows the welcome dialog, which must send its description
        // to the robot.
        DialogFragment welcome = dialog(launcher.get(), "level_welcom_dialog");
        assertTrue(welcome.getDialog().isShowing());
        awaitSent("DESCRIPTION_LEVEL", description("microcoding_Level_Welcome"));
        for (int i = 0; i < LEVELS.length; i++) {
            ImageButton level = (ImageButton) launcher.get().findViewById(LEVELS[i]);
            // Index 0 must be enabled with a plain drawable; indexes 1 to 5 must be disabled and
            // drawn as a LayerDrawable.
            assertEquals(i == 0, level.isEnabled());
            assertEquals(i != 0, level.getDrawable() instanceof LayerDrawable);
        }
        // Tapping the explanation root closes the welcome, which sends STOP.
        welcome.getView().findViewById(R.id.layout_mc_level_explain_root).performClick();
        awaitSent("STOP", null);
        // A restart of the launcher must not add the welcome again, so it shows only once.
        launcher.pause().stop().restart().resume();
        idle();
        assertFalse(welcome.isAdded());
    }

    @Test
    public void levelTapShowsItsEntryDialogAndSendsItsDescription() throws Exception {
        openMap();
        launcher.get().findViewById(R.id.mc_level_1).performClick();
        idle();
        View entry = dialog(launcher.get(), "level_entry_dialog").getView();
        // Name and description come from the bundled level data, so these strings follow that
        // asset.
        assertEquals("Lights", text(entry, R.id.tv_mc_level_name));
        assertEquals("Light up the robot.", text(entry, R.id.tv_mc_level_description));
        awaitSent("DESCRIPTION_LEVEL", description("microcoding_Level_1"));
    }

    @Test
    public void goOpensTheLevelEditorOnItsFirstMinor() throws Exception {
        MicroCodingNewProgramActivity level = playLevel(R.id.mc_level_1);
        assertEquals(View.VISIBLE, level.findViewById(R.id.btn_mc_level_progress_hint).getVisibility());
        // Level 1 opens on minor 0 of major 0, and the progress text is that minor's description
        // from the bundled asset.
        assertEquals(minorText(0, 0), text(level.getWindow().getDecorView(), R.id.tv_mc_level_progress_description));
        assertEquals(0, level.getLevelMinorNow());
        View dashes = level.findViewById(R.id.mc_level_dashed_line_bar);
        // The dashed bar's private fields are read by reflection: two dots for level 1's two
        // minors, with the first one active.
        assertEquals(2, (int) ReflectionHelpers.getField(dashes, "mNumberOfDots"));
        assertEquals(0, (int) ReflectionHelpers.getField(dashes, "mActiveDotIndex"));
        assertTrue(dialog(level, "mc_level_progress_hint_dialog").isAdded());
        // Next cannot be tapped before the current minor is passed;
        // nextAndPreviousMoveBetweenMinors uses it after a pass.
        assertFalse(level.findViewById(R.id.btn_mc_level_progress_next).isClickable());
    }

    @Test
    public void playSendsTheProgramWithTheAnswerAndHighlightsItsBlocks() throws Exception {
        MicroCodingNewProgramActivity level = playLevel(R.id.mc_level_1);
        // The view is taken before playing so that its highlight can be watched while the program
        // runs.
        Block light = addBlock(level, "Light", "Lights");
        BlockView lightView = level.getController().getWorkspaceHelper().getView(light.getId());
        level.findViewById(R.id.blockly_play).performClick();
        JsonObject play = awaitSent("PLAY_LEVEL", null);
        // The play message carries the text of the answer_1_1.json asset, and its program JSON
        // contains the added block's id.
        assertEquals(asset("levels/answer_1_1.json"), play.get("answer").getAsString());
        assertTrue(play.get("json").getAsString().contains(light.getId()));
        // Highlight must come on while the program runs and go off again when it ends.
        await(lightView::isBlockHighlighted);
        await(() -> !lightView.isBlockHighlighted());
    }

    @Test
    public void stopUnhighlightsAndStopsTheRobot() throws Exception {
        MicroCodingNewProgramActivity level = playLevel(R.id.mc_level_1);
        // Older messages are dropped so that the STOP awaited below can only come from this play
        // and stop.
        robot.messages.clear();
        level.findViewById(R.id.blockly_play).performClick();
        idle();
        assertTrue(level.getController().getWorkspaceHelper().getView("3345678").isBlockHighlighted());
        // A second tap on play while running acts as stop: the highlight goes, the label returns
        // to play, and STOP reaches the robot.
        level.findViewById(R.id.blockly_play).performClick();
        idle();
        assertFalse(level.getController().getWorkspaceHelper().getView("3345678").isBlockHighlighted());
        assertEquals(level.getString(R.string.blockly_play), text(level.getWindow().getDecorView(), R.id.blockly_play));
        awaitSent("STOP", null);
    }

    @Test
    public void programThatDoesNotMatchIsNotPassed() throws Exception {
        MicroCodingNewProgramActivity level = playLevel(R.id.mc_level_1);
        addBlock(level, "Sound", "Say");
        level.findViewById(R.id.blockly_play).performClick();
        await(() -> verdicts.contains(false));
        // A second of looper time lets any delayed passed dialog appear, so null here means none
        // came.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, passedDialog());
        assertFalse(level.getLevelMinor().isPass());
        // The failed try leaves both the editor's minor and the stored progress unpassed.
        assertFalse(stored().getLevelMajors()[0].getLevelMinors()[0].isPass());
    }

    @Test
    public void passingEveryMinorGoesBackToTheMapWithTheNextLevelOpenAndKeepsIt() throws Exception {
        MicroCodingNewProgramActivity level = playLevel(R.id.mc_level_1);
        // One Lights block passes minor 0; the store then marks it passed and opens minor 1, while
        // major 2 stays locked.
        pass(level, "Lights");
        LevelAll saved = stored();
        assertTrue(saved.getLevelMajors()[0].getLevelMinors()[0].isPass());
        assertTrue(saved.getLevelMajors()[0].getLevelMinors()[1].isAccessible());
        assertFalse(saved.getLevelMajors()[1].isAccessible());
        assertEquals(1, level.getLevelMinorNow());
        assertEquals(minorText(0, 1), text(level.getWindow().getDecorView(), R.id.tv_mc_level_progress_description));

        // Two Lights blocks pass minor 1, the last minor, which finishes the editor and opens
        // level 2 on the map.
        pass(level, "Lights", "Lights");
        assertTrue(level.isFinishing());
        backToMap();
        assertTrue(stored().getLevelMajors()[1].isAccessible());
        assertTrue(launcher.get().findViewById(R.id.mc_level_2).isEnabled());

        // A new start of the app reads the saved progress: level 1 now opens on its first minor
        // again (all passed), and level 2 is open.
        launcher.pause().stop().destroy();
        launcher = Robolectric.buildActivity(MicroCodingActivity.class).setup();
        idle();
        assertEquals(0, playLevel(R.id.mc_level_1).getLevelMinorNow());
    }

    @Test
    public void sayLevelPassesWithTheWordsItsTextNames() throws Exception {
        // Level 1 is stored fully passed under version "1" with all six majors, which opens level
        // 2.
        saveProgress("1", 6, true, true);
        MicroCodingNewProgramActivity level = playLevel(R.id.mc_level_2);
        assertTrue(minorText(1, 0).contains("Hello"));
        Block say = addBlock(level, "Sound", "Say");
        ((ViewGroup) level.getController().getWorkspaceHelper().getView(say.getId()).getChildAt(0)).getChildAt(0).performClick();
        idle();
        ((TextView) dialog(level, "mc_block_speak_view").getView().findViewById(R.id.et_speak_content)).setText("Hello");
        // No block names are given, so pass only plays the program already built and accepts the
        // dialog.
        pass(level);
    }

    @Test
    public void nextAndPreviousMoveBetweenMinors() throws Exception {
        MicroCodingNewProgramActivity level = playLevel(R.id.mc_level_1);
        // The null is skipped, so a single Lights block passes minor 0 and moves the editor to
        // minor 1.
        pass(level, null, "Lights");
        level.findViewById(R.id.btn_mc_level_progress_previous).performClick();
        assertEquals(0, level.getLevelMinorNow());
        assertEquals(minorText(0, 0), text(level.getWindow().getDecorView(), R.id.tv_mc_level_progress_description));
        level.findViewById(R.id.btn_mc_level_progress_next).performClick();
        assertEquals(1, level.getLevelMinorNow());
        assertEquals(minorText(0, 1), text(level.getWindow().getDecorView(), R.id.tv_mc_level_progress_description));
    }

    @Test
    public void hintButtonShowsTheHintAndSendsItsDescriptionClosingStops() throws Exception {
        MicroCodingNewProgramActivity level = playLevel(R.id.mc_level_1);
        // The hint shown on arrival is dismissed first, which sends STOP; the messages are then
        // cleared so the hint button's own description is awaited alone.
        closeHint(level);
        awaitSent("STOP", null);
        robot.messages.clear();
        level.findViewById(R.id.btn_mc_level_progress_hint).performClick();
        idle();
        View hint = dialog(level, "mc_level_progress_hint_dialog").getView();
        assertEquals("Red light", text(hint, R.id.tv_mc_level_progress_title));
        awaitSent("DESCRIPTION_LEVEL", description("microcoding_Level_1_1"));
        hint.findViewById(R.id.btn_mc_level_close).performClick();
        awaitSent("STOP", null);
    }

    @Test
    public void savedProgressOfAnotherVersionIsMergedByIndexOrResetWhenTheLevelsChanged() throws Exception {
        // Progress saved under version "0" with the same six majors keeps its passes by index and
        // is rewritten as version "1".
        saveProgress("0", 6, true, true);
        openMap();
        assertTrue(launcher.get().findViewById(R.id.mc_level_2).isEnabled());
        assertEquals("1", stored().getVersion());
        assertTrue(stored().getLevelMajors()[0].getLevelMinors()[1].isPass());

        // Version "0" with only five majors does not line up, so after a restart the store holds
        // six fresh majors with nothing passed and level 2 locked.
        saveProgress("0", 5, true, true);
        launcher.pause().stop().restart().resume();
        idle();
        assertFalse(launcher.get().findViewById(R.id.mc_level_2).isEnabled());
        assertEquals(6, stored().getLevelMajors().length);
        assertFalse(stored().getLevelMajors()[0].getLevelMinors()[0].isPass());
    }

    @Test
    public void levelOpensOnItsLastOpenMinorOrOnTheFirstOnceAllArePassed() throws Exception {
        // With minor 0 passed and minor 1 open but unpassed, level 1 opens on minor 1; once both
        // are passed it opens on minor 0 again.
        saveProgress("1", 6, true, false);
        assertEquals(1, playLevel(R.id.mc_level_1).getLevelMinorNow());
        saveProgress("1", 6, true, true);
        backToMap();
        assertEquals(0, playLevel(R.id.mc_level_1).getLevelMinorNow());
    }

    /**
     * Stores progress on the bundled levels under the version, cut to the first majors: major 1's
     * minors passed as given, each one after a passed minor open, and major 2 open once all are.
     */
    private void saveProgress(String version, int majors, boolean... passed) {
        // Trace for passed = {true, false}: minor 0 is open and passed, minor 1 is open and
        // unpassed, and open ends false, so major 1 is unpassed and major 2 closed. With {true,
        // true}, major 1 is passed and major 2 open. majors = 5 drops the last major.
        JsonObject all = new JsonParser().parse(asset("levels/level_all.json")).getAsJsonObject();
        all.addProperty("version", version);
        JsonArray list = all.getAsJsonArray("levelMajors");
        JsonArray minors = list.get(0).getAsJsonObject().getAsJsonArray("levelMinors");
        boolean open = true;
        for (int i = 0; i < passed.length; i++) {
            minors.get(i).getAsJsonObject().addProperty("accessible", open);
            minors.get(i).getAsJsonObject().addProperty("pass", passed[i]);
            open = passed[i];
        }
        list.get(0).getAsJsonObject().addProperty("pass", open);
        list.get(1).getAsJsonObject().addProperty("accessible", open);
        while (list.size() > majors) list.remove(list.size() - 1);
        // commit writes synchronously, so the app's next read sees this progress.
        app.getSharedPreferences("microcoding", Context.MODE_PRIVATE).edit()
                .putString("level_progress", all.toString()).commit();
    }

    /** Opens the map from the home screen and lets the welcome go. */
    private void openMap() {
        launcher.get().findViewById(R.id.mc_home_level).performClick();
        idle();
    }

    /** From the home screen: the map, the level's entry dialog, Go; returns the level editor. */
    private MicroCodingNewProgramActivity playLevel(int levelId) {
        // The map is opened only when the level button is not already among the launcher's views.
        if (launcher.get().findViewById(levelId) == null) openMap();
        launcher.get().findViewById(levelId).performClick();
        idle();
        dialog(launcher.get(), "level_entry_dialog").getView().findViewById(R.id.btn_mc_level_go).performClick();
        idle();
        // The launcher pauses before the editor is built and stops after it resumes, the order
        // Android uses when one activity starts another; the editor is built from the intent that
        // Go started.
        launcher.pause();
        editor = Robolectric.buildActivity(MicroCodingNewProgramActivity.class,
                shadowOf(launcher.get()).getNextStartedActivity()).setup();
        launcher.stop();
        idle();
        return editor.get();
    }

    private void backToMap() {
        // The reverse hand-off: the editor pauses, the launcher restarts and resumes, and then the
        // editor stops and is destroyed.
        editor.pause();
        launcher.restart().resume();
        editor.stop().destroy();
        idle();
    }

    /** Closes the hint that opens with each minor. */
    private void closeHint(MicroCodingNewProgramActivity level) {
        ((DialogFragment) level.getSupportFragmentManager().findFragmentByTag("mc_level_progress_hint_dialog")).dismiss();
        idle();
    }

    /** Adds the blocks (toolbox button texts; null for none) after Start, plays, and takes the passed dialog's Go. */
    private void pass(MicroCodingNewProgramActivity level, String... blocks) throws Exception {
        // Each block is looked up under the Light category, so only blocks from that category can
        // be added here.
        String category = "Light";
        for (String block : blocks) {
            if (block != null) addBlock(level, category, block);
        }
        level.findViewById(R.id.blockly_play).performClick();
        // The list is cleared after a pass so that a later call waits for a new verdict rather
        // than this one.
        await(() -> verdicts.contains(true));
        verdicts.clear();
        // A second of looper time lets the delayed passed dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog passed = passedDialog();
        assertEquals(level.getString(R.string.blockly_passed_message), text(passed.getWindow().getDecorView(), android.R.id.message));
        passed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The passed dialog, if it is the last dialog shown and still showing. */
    private static AlertDialog passedDialog() {
        // Null when the latest dialog is not an AlertDialog or has been dismissed.
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private Block addBlock(MicroCodingNewProgramActivity level, String category, String block) {
        clickText(level.findViewById(R.id.blockly_categories), category);
        clickText(level.findViewById(R.id.blockly_toolbox), block);
        // The new block is taken as the tail of the first top block's chain, so this relies on the
        // toolbox tap attaching it there.
        Block last = level.getController().getTopBlocks().get(0);
        while (last.getNextBlock() != null) last = last.getNextBlock();
        return last;
    }

    private static void clickText(View root, String text) {
        // Walks the view tree depth-first and clicks each TextView whose text equals the given
        // text exactly, not only the first one found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private String minorText(int major, int minor) {
        // Reads the bundled levels, not the stored progress.
        return new Gson().fromJson(asset("levels/level_all.json"), LevelAll.class)
                .getLevelMajors()[major].getLevelMinors()[minor].getDescription();
    }

    private LevelAll stored() {
        // Gson returns null for a null string, so this is null when no progress has been stored.
        return new Gson().fromJson(app.getSharedPreferences("microcoding", Context.MODE_PRIVATE)
                .getString("level_progress", null), LevelAll.class);
    }

    private String description(String name) {
        return asset("levels/level_description/" + name + ".json");
    }

    private String asset(String path) {
        try {
            // Checked exceptions are wrapped so the helper can be called from expressions and
            // lambdas.
            return JsonUtils.readStream(app.getAssets().open(path));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the robot to receive a message with the action (and content, unless null). */
    private JsonObject awaitSent(String action, String content) throws Exception {
        // A one-element array lets the lambda hand back the matching message.
        JsonObject[] found = new JsonObject[1];
        await(() -> {
            for (String message : robot.messages) {
                // Each raw message is parsed and only its content object is examined: the action
                // must match and, when content is given, the inner content string must equal it.
                JsonObject sent = new JsonParser().parse(message).getAsJsonObject().getAsJsonObject("content");
                if (sent.has("action") && action.equals(sent.get("action").getAsString())
                        && (content == null || content.equals(sent.get("content").getAsString()))) {
                    found[0] = sent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's tasks one at a time until the condition holds. */
    private static void await(BooleanSupplier condition) throws Exception {
        // Fails after ten seconds of wall time. While the main looper has nothing to run it sleeps
        // 10 ms so other threads can post work; otherwise it runs one task and checks again.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private static int freePort() throws Exception {
        // Binding port 0 makes the OS pick a free port, and the socket closes on return so the app
        // or the robot can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
