/*
 * Robolectric tests of how the MC field types parse, clamp and print their serialized values once
 * they are built from the app's block definition assets. setUp loads seven definition files into
 * one BlockFactory. Each test obtains a new block by type and takes its field by name. Most fields
 * therefore share nothing between calls. The function fields are the exception: their names are
 * visible from other blocks, as functionNamesStayUnique shows.
 */
package com.google.blockly.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Arrays;

/** The value each MC field keeps, as the block definitions create it. */
@RunWith(RobolectricTestRunner.class)
public class FieldValueRulesTest {
    /**
     * Rebuilt by setUp before every test, so definitions never pile up across tests.
     */
    private BlockFactory factory;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        factory = new BlockFactory(context.getResources());
        for (String name : Arrays.asList("mibo_light_blocks", "mibo_control_blocks",
                "mibo_condition_blocks", "mibo_other_function_blocks", "mibo_body_blocks_v1",
                "mibo_drive_blocks_v1", "mibo_motion_blocks")) {
            // Each asset is read from blockly/<name>.json and closed by try-with-resources. A
            // missing or unparsable file fails setUp, and every test then errors.
            try (InputStream in = context.getAssets().open("blockly/" + name + ".json")) {
                factory.addJsonDefinitions(in);
            }
        }
    }

    private Field field(String type, String name) throws Exception {
        // Every call builds a fresh block, so two calls with the same type give two separate
        // fields, which the function test relies on.
        return factory.obtainBlock(type, null).getFieldByName(name);
    }

    @Test
    public void bodyDegreeStaysWithinThePartsLimits() throws Exception {
        FieldMCBody body = (FieldMCBody) field("body_right_shoulder", "BODY");
        body.setFromString("4,1,45");
        // A value inside the range is kept as given.
        assertEquals("4,1,45", body.getSerializedValue());
        body.setFromString("4,1,500");
        // The third part is clamped to this part's limits and the first two parts are kept: 500
        // becomes 180, and -30 below becomes 0.
        assertEquals("4,1,180", body.getSerializedValue());
        body.setFromString("4,1,-30");
        assertEquals("4,1,0", body.getSerializedValue());
        // A part that is not a number is refused, and setFromString reports it with false.
        assertFalse(body.setFromString("4,x,1"));
    }

    @Test
    public void turnKeepsTheShownDegreeForBothDirections() throws Exception {
        FieldMCDriveTurn turn = (FieldMCDriveTurn) field("drive_turn", "TURN");
        turn.setFromString("0,90,10");
        assertEquals("0,90,10", turn.getSerializedValue());
        // The first part is the direction. 0 reads as not clockwise and shows the degree as 90°,
        // while 1 in the next value reads as Turn right; the degree is kept as typed in both
        // cases.
        assertEquals("90°", turn.getDegreePresenterUnit());
        assertFalse(turn.isClockwise());
        turn.setFromString("1,270,5");
        assertEquals("1,270,5", turn.getSerializedValue());
        assertEquals("Turn right", turn.getDirectionPresent());
    }

    @Test
    public void driveMoveKeepsDirectionDistanceAndSpeed() throws Exception {
        FieldMCDriveMove move = (FieldMCDriveMove) field("drive_move", "MOVE");
        // A new move field starts at 2,10,10.
        assertEquals("2,10,10", move.getSerializedValue());
        move.setFromString("3,25,20");
        assertEquals("3,25,20", move.getSerializedValue());
        // Direction 3 is shown as Backward and speed 20 as Fast.
        assertEquals("Backward", move.getDirectionPresent());
        assertEquals("Fast", move.getSpeedPresent());
        // Too few parts or a non-number is refused, and the earlier value 3,25,20 stays unchanged,
        // as the next line checks.
        assertFalse(move.setFromString("3,25"));
        assertFalse(move.setFromString("1,x,5"));
        assertEquals("3,25,20", move.getSerializedValue());
    }

    @Test
    public void conditionKeepsEachCategory() throws Exception {
        FieldMCCondition condition = (FieldMCCondition) field("condition", "CONDITION");
        // A new condition field starts as TouchAction,0.
        assertEquals("TouchAction,0", condition.getSerializedValue());
        // The value after the category may itself hold a comma, as in hi, robot, and still comes
        // back whole.
        for (String value : Arrays.asList("TouchAction,2", "ListenAction,hi robot", "ListenAction,hi, robot",
                "WakeUpVoiceAction,0", "PIRAction,1")) {
            condition.setFromString(value);
            assertEquals(value, condition.getSerializedValue());
        }
        // After the last value, PIRAction,1, the layer-1 key is OtherAction, so the category
        // written in the value is not the same as the layer-1 key.
        assertEquals("OtherAction", condition.getSelectedLayer1Key());
    }

    @Test
    public void lightAndListValuesFallBackSafely() throws Exception {
        FieldMCLight light = (FieldMCLight) field("light_all", "COLOR");
        // A new light block starts red. Text that is not a colour is refused, and upper-case hex
        // is stored in lower case.
        assertEquals("#ff0000", light.getSerializedValue());
        assertFalse(light.setFromString("no colour"));
        light.setFromString("#00FF00");
        assertEquals("#00ff00", light.getSerializedValue());
        // a light field made with only a name is the palette's red, not a resource id
        assertEquals("#ff0000", new FieldMCLight("COLOR").getSerializedValue());

        FieldMCRvList list = (FieldMCRvList) field("motion_dance", "DANCE");
        list.setFromString("spin");
        // The serialized value is the lower-case key spin, and its display name is Spin.
        assertEquals("Spin", list.getSelectedDisplayName());
        list.setFromString("unknown");
        // An unknown key falls back to wave rather than keeping the earlier spin.
        assertEquals("wave", list.getSerializedValue());
        list.setSelectedDisplayName("Nod");
        // Selecting by display name stores the matching key, so Nod gives nod.
        assertEquals("nod", list.getSerializedValue());
    }

    @Test
    public void functionNamesStayUnique() throws Exception {
        FieldFunction first = (FieldFunction) field("function", "NAME");
        FieldFunction second = (FieldFunction) field("function", "NAME");
        first.addFunctionName();
        second.addFunctionName();
        // Names are numbered in the order addFunctionName is called on the two fields.
        assertEquals("Function1", first.getFunctionName());
        assertEquals("Function2", second.getFunctionName());

        second.setFunctionName("Function1");
        // Renaming to a name another field holds, or to an empty one, ends with some other name
        // instead.
        assertNotEquals("Function1", second.getFunctionName());
        first.setFunctionName("");
        assertNotEquals("", first.getFunctionName());

        FieldCallFunction call = (FieldCallFunction) field("call_function", "NAME");
        // A call field lists every live function name, in the order the names were added.
        assertEquals(Arrays.asList(first.getFunctionName(), second.getFunctionName()),
                call.getFunctionNameList());
        call.setFunctionName(second.getFunctionName());
        // Selecting the second name sets index 1.
        assertEquals(1, call.getSelectedIndex());

        FieldFunction third = (FieldFunction) field("function", "NAME");
        third.addFunctionName();
        assertNotNull(third.getFunctionName());
        second.deleteFunctionView();
        // Deleting a function's view drops its name from the list, and the other two names keep
        // their order.
        assertEquals(Arrays.asList(first.getFunctionName(), third.getFunctionName()),
                call.getFunctionNameList());
    }
}
