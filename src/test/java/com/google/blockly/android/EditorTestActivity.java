/*
 * A concrete editor activity for tests. It gives the asset paths of the block definitions and the
 * toolbox, starts the workspace with a single start block, and answers checkConnect with true, so
 * Play goes on to generate code, which the callback collects in generated. load and save let a
 * test replace the workspace with an XML string and read it back as UTF-8 XML. Both need onCreate
 * to have run first, since they work through the controller that onCreate builds.
 */
package com.google.blockly.android;

import com.google.blockly.android.codegen.CodeGenerationRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The editor without the robot: it keeps the code that Play generates. */
public class EditorTestActivity extends AbstractBlocklyActivity {
    final List<String> generated = new ArrayList<>();

    @Override
    protected void onLoadInitialWorkspace() {
        // Each test starts from a workspace holding one start block, and its fixed id is the same
        // in every run.
        load("<xml><block type=\"start\" id=\"3345678\"/></xml>");
    }

    void load(String xml) {
        try {
            // The reset comes first so the XML replaces the workspace instead of being added to
            // the blocks already there.
            getController().resetWorkspace();
            getController().loadWorkspaceContents(
                    new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // Any load failure, including malformed XML, is rethrown unchecked, so
            // onLoadInitialWorkspace can call this without a throws clause.
            throw new IllegalStateException(e);
        }
    }

    String save() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getController().serializeWorkspace(out);
        return out.toString("UTF-8");
    }

    @Override
    protected List<String> getBlockDefinitionsJsonPaths() {
        return Arrays.asList("blockly/mibo_start_blocks.json", "blockly/mibo_light_blocks.json",
                "blockly/mibo_sound_blocks.json", "blockly/mibo_motion_blocks.json",
                "blockly/mibo_control_blocks.json", "blockly/mibo_condition_blocks.json",
                "blockly/mibo_other_function_blocks.json", "blockly/mibo_body_blocks_v1.json",
                "blockly/mibo_drive_blocks_v1.json");
    }

    @Override
    protected String getToolboxContentsXmlPath() {
        return "blockly/toolbox.xml";
    }

    @Override
    protected List<String> getGeneratorsJsPaths() {
        return Collections.emptyList();
    }

    @Override
    protected CodeGenerationRequest.CodeGeneratorCallback getCodeGenerationCallback() {
        // Each Play appends the code it generated, so after three plays the list holds three
        // entries in order.
        return generated::add;
    }

    @Override
    public boolean checkConnect() {
        // Returning true lets the play button get past the not-connected toast and reach code
        // generation.
        return true;
    }
}
