package com.google.blockly.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockEditorTest {
    private EditorTestActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(EditorTestActivity.class).setup().get();
    }

    @Test
    public void playGeneratesActionsWithBlockIds() throws Exception {
        activity.load("<xml><block type=\"start\" id=\"3345678\"><next>"
                + "<block type=\"loop\" id=\"L\"><field name=\"TIMES\">3</field>"
                + "<statement name=\"DO\"><block type=\"light_all\" id=\"A\">"
                + "<field name=\"COLOR\">#00ff00</field></block></statement></block>"
                + "</next></block></xml>");
        activity.findViewById(R.id.blockly_play).performClick();

        JSONArray actions = new JSONArray("[" + activity.generated.get(0) + "]");
        assertEquals(2, actions.length());
        assertEquals("3345678", actions.getJSONObject(0).getString("id"));
        assertEquals("3", actions.getJSONObject(1).getString("TIMES"));
        assertEquals("A", actions.getJSONObject(1).getJSONArray("DO").getJSONObject(0).getString("id"));
        assertEquals("#00ff00", actions.getJSONObject(1).getJSONArray("DO").getJSONObject(0).getString("COLOR"));
        assertNotNull(activity.getController().getWorkspaceHelper().getView("3345678"));
    }
}
