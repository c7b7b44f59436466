/*
 * Drives the block editor inside EditorTestActivity. Tests load workspaces from Blockly XML and
 * click toolbox entries, block labels and picker dialogs, then read the results from the saved
 * XML, the generated actions and the text views inside each BlockView. Dialogs are DialogFragments
 * looked up by tag after the main looper is idled, because showing them is posted there. Helpers
 * find a block's view by id through the workspace helper, climb two parents from a field's text to
 * its clickable container, and click every view whose text matches.
 */
package com.google.blockly.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.blockly.android.ui.BlockView;
import com.google.blockly.android.ui.popupwindow.drive.SeekCircle;
import com.google.blockly.model.Block;
import com.google.blockly.model.LevelMajor;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BlockEditorTest {
    private EditorTestActivity activity;

    @Before
    public void setUp() {
        // setup() creates, starts and resumes a new activity for each test.
        activity = Robolectric.buildActivity(EditorTestActivity.class).setup().get();
    }

    @Test
    public void playGeneratesActionsWithBlockIds() throws Exception {
        activity.load("<xml><block type=\"start\" id=\"3345678\"><next>"
                + "<block type=\"loop\" id=\"L\"><field name=\"TIMES\">3</field>"
                + "<statement name=\"DO\"><block type=\"light_all\" id=\"A\">"
                + "<field name=\"COLOR\">#00ff00</field></block></statement></block>"
                + "</next></block></xml>");
        // Play generates code, and activity.generated keeps each result; the first one is read
        // here.
        activity.findViewById(R.id.blockly_play).performClick();

        // The generated text is a comma-separated list of JSON objects, so it is wrapped in
        // brackets to parse it: the start block, then the loop, whose DO holds its inner blocks as
        // an array.
        JSONArray actions = new JSONArray("[" + activity.generated.get(0) + "]");
        assertEquals(2, actions.length());
        assertEquals("3345678", actions.getJSONObject(0).getString("id"));
        assertEquals("3", actions.getJSONObject(1).getString("TIMES"));
        assertEquals("A", actions.getJSONObject(1).getJSONArray("DO").getJSONObject(0).getString("id"));
        assertEquals("#00ff00", actions.getJSONObject(1).getJSONArray("DO").getJSONObject(0).getString("COLOR"));
        // The start block's view still exists after play.
        assertNotNull(activity.getController().getWorkspaceHelper().getView("3345678"));
    }

    @Test
    public void workspaceSavesWhatItLoaded() throws Exception {
        String xml = "<xml><block type=\"start\" id=\"3345678\"><next>"
                + "<block type=\"speak\" id=\"s\"><field name=\"TEXT\">hello</field><next>"
                + "<block type=\"record_audio\" id=\"r\"><field name=\"SOUND\">slot_3</field><next>"
                + "<block type=\"condition\" id=\"c\"><field name=\"CONDITION\">PIRAction,1</field>"
                + "<statement name=\"DO\"><block type=\"drive_move\" id=\"m\"><field name=\"MOVE\">3,25,20</field>"
                + "</block></statement><next>"
                + "<block type=\"camera_picture\" id=\"p\"><field name=\"PHOTO\">slot_2</field><next>"
                + "<block type=\"camera_video\" id=\"v\"><field name=\"VIDEO\">slot_5</field><next>"
                + "<block type=\"screen_colour\" id=\"k\"><field name=\"COLOR\">#123456</field><next>"
                + "<block type=\"call_function\" id=\"f\"><field name=\"NAME\">Dance</field>"
                + "</block></next></block></next></block></next></block></next></block></next></block>"
                + "</next></block></next></block>"
                + "<block type=\"function\" id=\"d\"><field name=\"NAME\">Dance</field></block></xml>";
        // Chains start, speak, record, a condition with a nested move, picture, video, screen
        // colour and a call to Dance, plus a separate function block named Dance.
        activity.load(xml);
        String saved = activity.save();
        // Each field value must appear in the saved XML, including the call's NAME that ends the
        // chain and the name of the function definition.
        for (String field : new String[]{">hello<", ">slot_3<", ">PIRAction,1<", ">3,25,20<",
                ">slot_2<", ">slot_5<", ">#123456<", "\"NAME\">Dance</field></block></next>",
                "id=\"d\"><field name=\"NAME\">Dance<"}) {
            assertTrue(field + " in " + saved, saved.contains(field));
        }
        // Saves under the action bar title, then reloads from the folder by that name; the
        // reloaded XML must equal the first save exactly.
        activity.setSaveFile(true);
        activity.setActionBarTitle("trip");
        activity.onSaveFile();
        activity.onLoadWorkspace("mc_file_folder", "trip");
        assertEquals(saved, activity.save());
        // After the reload, the call block's view shows the function's name.
        assertEquals("Dance", text("f", R.id.mc_call_function_name));
    }

    @Test
    public void toolboxBlocksAreAddedAndRemoved() throws Exception {
        // The initial workspace's first top block is start, and blocks taken from the toolbox
        // attach after it.
        activity.onLoadInitialWorkspace();
        activity.reloadToolbox();
        clickText(activity.findViewById(R.id.blockly_categories), "Control");
        clickText(activity.findViewById(R.id.blockly_toolbox), "Repeat");
        // Wait, added after Repeat, lands in the loop's DO statement.
        clickText(activity.findViewById(R.id.blockly_toolbox), "Wait");

        Block loop = activity.getController().getTopBlocks().get(0).getNextBlock();
        assertEquals("loop", loop.getType());
        assertEquals("wait", loop.getStatement("DO").getType());
        // A long click on the loop removes it along with its nested wait: start has no next block
        // and the wait has no view.
        activity.getController().getWorkspaceHelper().getView(loop.getId()).performLongClick();
        assertEquals(null, activity.getController().getTopBlocks().get(0).getNextBlock());
        assertEquals(null, activity.getController().getWorkspaceHelper().getView(loop.getStatement("DO").getId()));

        clickText(activity.findViewById(R.id.blockly_categories), "Functions");
        clickText(activity.findViewById(R.id.blockly_toolbox), "Function");
        Block start = activity.getController().getTopBlocks().get(0);
        // The new Function block becomes a second top block.
        Block function = activity.getController().getTopBlocks().get(1);
        activity.getController().getWorkspaceHelper().getView(function.getId()).performLongClick();
        // A long click removes the function, but start stays, so it is the only top block left.
        activity.getController().getWorkspaceHelper().getView(start.getId()).performLongClick();
        assertEquals(Collections.singletonList(start), activity.getController().getTopBlocks());
    }

    @Test
    public void loopAndWaitPickersStayWithinOneToTen() throws Exception {
        activity.load("<xml><block type=\"start\" id=\"3345678\"><next>"
                + "<block type=\"loop\" id=\"L\"><next><block type=\"wait\" id=\"W\"/></next></block>"
                + "</next></block></xml>");
        // Clicking the loop's "Repeat" text opens its picker.
        clickText(activity.getController().getWorkspaceHelper().getView("L"), "Repeat");
        View loopDialog = dialog("mc_block_loop_view");
        // Twelve clicks up stop at 10 and twelve clicks down stop at 1, so the count stays within
        // 1 to 10.
        for (int i = 0; i < 12; i++) loopDialog.findViewById(R.id.ib_loop_more).performClick();
        assertEquals("10", text("L", R.id.mc_loop_text));
        for (int i = 0; i < 12; i++) loopDialog.findViewById(R.id.ib_loop_less).performClick();
        assertEquals("1", text("L", R.id.mc_loop_text));

        parentOf(activity.getController().getWorkspaceHelper().getView("W").findViewById(R.id.mc_wait_text)).performClick();
        View waitDialog = dialog("mc_block_wait_view");
        // Three clicks up on a new wait block show 4.
        for (int i = 0; i < 3; i++) waitDialog.findViewById(R.id.ib_loop_more).performClick();
        assertEquals("4", text("W", R.id.mc_wait_text));
    }

    @Test
    public void lightPickerRecoloursTheBlock() throws Exception {
        activity.load("<xml><block type=\"light_all\" id=\"A\"/></xml>");
        parentOf(activity.getController().getWorkspaceHelper().getView("A").findViewById(R.id.iv_light)).performClick();
        RecyclerView palette = dialog("mc_light_view").findViewById(R.id.rv_light);
        // measure and layout give the list a size so it binds view holders; without them there
        // would be no holder at position 3.
        palette.measure(1000, 1000);
        palette.layout(0, 0, 1000, 1000);
        palette.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.light_container).performClick();
        // Picking the fourth palette entry saves this colour value.
        assertTrue(activity.save().contains(">#4caf50<"));
    }

    @Test
    public void turnDialShowsTheStoredDegree() throws Exception {
        activity.load("<xml><block type=\"drive_turn\" id=\"T\"><field name=\"TURN\">0,90,10</field></block></xml>");
        // The TURN value "0,90,10" shows 90° on the block.
        assertEquals("90°", text("T", R.id.mc_drive_turn_degree));
        parentOf(activity.getController().getWorkspaceHelper().getView("T").findViewById(R.id.mc_drive_turn_degree)).performClick();
        View turnDialog = dialog("mc_block_drive_turn_view");
        // a left turn of 90° points the needle 270° clockwise from the top
        assertEquals(27, ((SeekCircle) turnDialog.findViewById(R.id.seekCircle)).getProgress());
        // Pressing right changes the direction label on the block.
        turnDialog.findViewById(R.id.btn_right).performClick();
        assertEquals("Turn right", text("T", R.id.mc_drive_turn_direction));
    }

    @Test
    public void everyFieldOpensItsPickerFromTheBlock() throws Exception {
        // Each pair is a block type and the tag of the dialog its label opens; picture and video
        // use the same tag as the record dialog.
        String[][] fields = {{"speak", "mc_block_speak_view"}, {"record_audio", "mc_record_audio_view"},
                {"motion_dance", "mc_block_rv_list_view"}, {"condition", "mc_block_condition"},
                {"function", "mc_block_function_view"}, {"call_function", "mc_block_call_function_view"},
                {"camera_picture", "mc_record_audio_view"}, {"camera_video", "mc_record_audio_view"},
                {"body_right_shoulder", "mc_block_body_view"}, {"drive_move", "mc_block_drive_move_view"}};
        for (String[] field : fields) {
            activity.load("<xml><block type=\"" + field[0] + "\" id=\"b\"/></xml>");
            BlockView block = activity.getController().getWorkspaceHelper().getView("b");
            // the block's label opens the same picker as its field
            ((ViewGroup) block.getChildAt(0)).getChildAt(0).performClick();
            // Fails with the block type as the message if no dialog of that tag is shown.
            assertNotNull(field[0], dialog(field[1]));
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(field[1])).dismiss();
            // Dismissing and idling closes the dialog, so the next lookup by a repeated tag finds
            // the newly shown one.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void functionDialogKeepsNamesUniqueAndListPickerSelects() throws Exception {
        activity.load("<xml><block type=\"function\" id=\"F1\"/><block type=\"function\" id=\"F2\"/>"
                + "<block type=\"motion_dance\" id=\"M\"/></xml>");
        // Two new function blocks get numbered default names.
        assertEquals("Function1", text("F1", R.id.mc_function_text1));
        assertEquals("Function2", text("F2", R.id.mc_function_text1));
        // Both blocks are given the name Dance, and dismissing the dialog applies it.
        for (String id : new String[]{"F1", "F2"}) {
            parentOf(activity.getController().getWorkspaceHelper().getView(id).findViewById(R.id.mc_function_text1)).performClick();
            ((TextView) dialog("mc_block_function_view").findViewById(R.id.et_function_naming)).setText("Dance");
            ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("mc_block_function_view")).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Dance", text("F1", R.id.mc_function_text1));
        // The second block keeps another name because Dance is already taken.
        assertNotEquals("Dance", text("F2", R.id.mc_function_text1));

        parentOf(activity.getController().getWorkspaceHelper().getView("M").findViewById(R.id.mc_rvlist_text)).performClick();
        RecyclerView list = dialog("mc_block_rv_list_view").findViewById(R.id.rv_list);
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        // Position 1 in the dance list is Spin.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Spin", text("M", R.id.mc_rvlist_text));
    }

    @Test
    public void levelModeLoadsTheCurrentMinorLevel() throws Exception {
        // A level major with two minors parsed from JSON; only the first is marked accessible.
        activity.setLevelMajor(new Gson().fromJson("{\"levelMajor\":1,\"levelMinors\":["
                + "{\"levelMinor\":1,\"description\":\"Light up\",\"descriptionImg\":\"img_mc_level_major_1_a\",\"hint\":\"h1\",\"accessible\":true},"
                + "{\"levelMinor\":2,\"description\":\"Now drive\",\"descriptionImg\":\"img_mc_level_major_1_b\",\"hint\":\"h2\"}]}",
                LevelMajor.class));
        // 1 selects the second entry (levelMinor 2), so its description is the one shown.
        activity.setLevelMinorNow(1);
        activity.updateInfo();
        assertEquals("Now drive", ((TextView) activity.findViewById(R.id.tv_mc_level_progress_description)).getText().toString());
        // The level workspace holds a block with the start block's id.
        assertNotNull(activity.getController().getWorkspaceHelper().getView("3345678"));
        activity.findViewById(R.id.blockly_hint).performClick();
        // The hint button opens the answer dialog.
        assertNotNull(dialog("level_answer_view"));
    }

    /**
     * Idles first so a pending show commits, then returns the fragment's view; if no fragment has
     * the tag, the cast value is null and getView throws NullPointerException.
     */
    private View dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    private String text(String blockId, int textId) {
        BlockView view = activity.getController().getWorkspaceHelper().getView(blockId);
        return ((TextView) view.findViewById(textId)).getText().toString();
    }

    /**
     * Two levels up from a field's text is the view these block layouts make clickable.
     */
    private static View parentOf(View view) {
        return (View) view.getParent().getParent();
    }

    /** Clicks the view under the root whose text is the given one, or its field view. */
    private static void clickText(View root, String text) {
        // On a match, clicks the TextView if it has a listener, otherwise its grandparent; every
        // child of every ViewGroup is searched, so each match in the tree is clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            (root.hasOnClickListeners() ? root : parentOf(root)).performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
