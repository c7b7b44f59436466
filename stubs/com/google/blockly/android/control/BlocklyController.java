// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere), with
// the maker's level hooks: the workspace model, its XML, code generation and block editing.
package com.google.blockly.android.control;

import android.content.Context;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;

import com.google.blockly.android.LevelProgressFragment;
import com.google.blockly.android.ui.WorkspaceHelper;
import com.google.blockly.model.Block;
import com.google.blockly.model.BlockFactory;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.utils.BlockLoadingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the workspace: its top-level stacks, the selected block (where a toolbox block goes)
 * and the views that show them.
 */
public class BlocklyController {
    private final BlockFactory mFactory;
    private final WorkspaceHelper mHelper;
    private final ViewGroup mWorkspaceView;
    private final LevelProgressFragment mLevelProgressFragment;
    private final List<Block> mTopBlocks = new ArrayList<>();
    private Block mSelected;

    /**
     * Built directly here from its parts, whereas the library makes its controller through
     * BlocklyController.Builder and keeps the blocks in a Workspace object.
     */
    public BlocklyController(Context context, BlockFactory factory, ViewGroup workspaceView,
            LevelProgressFragment levelProgressFragment) {
        mFactory = factory;
        mHelper = new WorkspaceHelper(context);
        mWorkspaceView = workspaceView;
        mLevelProgressFragment = levelProgressFragment;
    }

    public LevelProgressFragment getLevelProgressFragment() {
        return mLevelProgressFragment;
    }

    public void updateLevelDashedLine() {
        mLevelProgressFragment.updateDashedLine();
    }

    public WorkspaceHelper getWorkspaceHelper() {
        return mHelper;
    }

    public BlockFactory getBlockFactory() {
        return mFactory;
    }

    public List<Block> getTopBlocks() {
        return mTopBlocks;
    }

    /** Variables are not offered by these blocks, so there is nothing to delete. */
    public void deleteVariable(String variable) {
    }

    /** Removes every block. */
    public void resetWorkspace() {
        for (Block block : mTopBlocks) {
            for (Block b = block; b != null; b = b.getNextBlock()) removeViews(b);
        }
        mTopBlocks.clear();
        mSelected = null;
        updateViews();
    }

    /** Adds the blocks of Blockly workspace XML (xml > block, with field, statement and next). */
    public void loadWorkspaceContents(InputStream in) throws BlockLoadingException {
        // Only block, field, statement and next elements are read here, so value inputs, shadow
        // blocks, mutations and x/y positions are skipped, whereas the library's XML loader reads
        // them.
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2
                        && parser.getName().equals("block")) {
                    mTopBlocks.add(parseBlock(parser));
                }
            }
        } catch (XmlPullParserException | IOException | RuntimeException e) {
            throw new BlockLoadingException("Bad workspace XML", e);
        }
        updateViews();
    }

    private Block parseBlock(XmlPullParser parser)
            throws BlockLoadingException, XmlPullParserException, IOException {
        Block block = mFactory.obtainBlock(parser.getAttributeValue(null, "type"),
                parser.getAttributeValue(null, "id"));
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                continue;
            }
            String name = parser.getAttributeValue(null, "name");
            switch (parser.getName()) {
                case "field":
                    Field field = block.getFieldByName(name);
                    String value = parser.nextText();
                    if (field == null || !field.setFromString(value)) {
                        throw new BlockLoadingException("Bad field " + name + " in " + block.getType());
                    }
                    break;
                case "statement":
                    block.setStatement(name, parseChild(parser));
                    break;
                case "next":
                    block.setNextBlock(parseChild(parser));
                    break;
            }
        }
        return block;
    }

    private Block parseChild(XmlPullParser parser)
            throws BlockLoadingException, XmlPullParserException, IOException {
        while (parser.nextTag() != XmlPullParser.START_TAG || !parser.getName().equals("block")) {
            if (parser.getEventType() == XmlPullParser.END_TAG) return null;
        }
        Block child = parseBlock(parser);
        parser.nextTag();
        return child;
    }

    /** Writes the workspace as Blockly XML. */
    public void serializeWorkspace(OutputStream out) throws IOException {
        // No x/y position attributes are written, so stacks carry no placement when reloaded,
        // unlike the library's serializer, which records the position of each top-level block.
        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startTag(null, "xml");
        for (Block block : mTopBlocks) {
            writeBlock(serializer, block);
        }
        serializer.endTag(null, "xml");
        serializer.flush();
    }

    private void writeBlock(XmlSerializer serializer, Block block) throws IOException {
        serializer.startTag(null, "block");
        serializer.attribute(null, "type", block.getType());
        serializer.attribute(null, "id", block.getId());
        for (Field field : block.getFields()) {
            if (field instanceof FieldLabel || field.getName() == null) continue;
            serializer.startTag(null, "field").attribute(null, "name", field.getName());
            String value = field.getSerializedValue();
            serializer.text(value == null ? "" : value);
            serializer.endTag(null, "field");
        }
        for (String name : block.getStatementNames()) {
            if (block.getStatement(name) == null) continue;
            serializer.startTag(null, "statement").attribute(null, "name", name);
            writeBlock(serializer, block.getStatement(name));
            serializer.endTag(null, "statement");
        }
        if (block.getNextBlock() != null) {
            serializer.startTag(null, "next");
            writeBlock(serializer, block.getNextBlock());
            serializer.endTag(null, "next");
        }
        serializer.endTag(null, "block");
    }

    /**
     * The workspace as comma-separated JSON actions, stack by stack: each holds the block's id
     * and type, its field values by field name and, per statement, the array of its actions.
     */
    public String generateCode() {
        // Runs synchronously and returns JSON text, whereas the library hands the workspace to its
        // code generator service, which runs JavaScript generators and reports through
        // CodeGeneratorCallback.
        StringBuilder code = new StringBuilder();
        try {
            for (Block top : mTopBlocks) {
                for (Object action : toActions(top)) {
                    if (code.length() > 0) code.append(',');
                    code.append(action);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return code.toString();
    }

    private List<JSONObject> toActions(Block first) throws JSONException {
        List<JSONObject> actions = new ArrayList<>();
        for (Block block = first; block != null; block = block.getNextBlock()) {
            JSONObject action = new JSONObject().put("id", block.getId()).put("type", block.getType());
            for (Field field : block.getFields()) {
                if (!(field instanceof FieldLabel) && field.getName() != null) {
                    action.put(field.getName(), field.getSerializedValue());
                }
            }
            for (String name : block.getStatementNames()) {
                action.put(name, new JSONArray(toActions(block.getStatement(name))));
            }
            actions.add(action);
        }
        return actions;
    }

    /**
     * Adds a new block of the type: into the selected block's first statement, else after the
     * selected block, else at the end of the first stack. A block that can follow no other block
     * starts a new stack. The new block becomes the selected one.
     */
    public Block addBlock(String type) throws BlockLoadingException {
        Block block = mFactory.obtainBlock(type, null);
        if (!block.hasPrevious() || mTopBlocks.isEmpty()) {
            mTopBlocks.add(block);
        } else if (mSelected != null && !mSelected.getStatementNames().isEmpty()) {
            String name = mSelected.getStatementNames().get(0);
            Block last = mSelected.getStatement(name);
            if (last == null) {
                mSelected.setStatement(name, block);
            } else {
                while (last.getNextBlock() != null) last = last.getNextBlock();
                last.setNextBlock(block);
            }
        } else {
            Block before = mSelected;
            if (before == null) {
                before = mTopBlocks.get(0);
                while (before.getNextBlock() != null) before = before.getNextBlock();
            }
            block.setNextBlock(before.getNextBlock());
            before.setNextBlock(block);
        }
        mSelected = block;
        updateViews();
        return block;
    }

    /**
     * Removes a block with the blocks in its statements; the blocks after it move up. The start
     * block stays.
     */
    public boolean removeBlock(Block block) {
        if (block.getType().equals("start")) return false;
        Block parent = block.getParentBlock();
        Block next = block.getNextBlock();
        block.setNextBlock(null);
        if (parent == null) {
            int index = mTopBlocks.indexOf(block);
            mTopBlocks.remove(index);
            if (next != null) mTopBlocks.add(index, next);
        } else if (parent.getNextBlock() == block) {
            parent.setNextBlock(next);
        } else {
            for (String name : parent.getStatementNames()) {
                if (parent.getStatement(name) == block) parent.setStatement(name, next);
            }
        }
        removeViews(block);
        // the selected block was this one or inside it when its view went with it
        if (mSelected != null && mHelper.getView(mSelected.getId()) == null) mSelected = parent;
        updateViews();
        return true;
    }

    private void removeViews(Block block) {
        mHelper.removeBlockViews(block);
    }

    /** Rebuilds the workspace area from the model and wires tap (select) and long tap (remove). */
    public void updateViews() {
        // Each call removes and re-adds every block view in nested layouts, with no dragging or
        // free positioning, unlike the library's workspace view.
        if (mWorkspaceView == null) return;
        mWorkspaceView.removeAllViews();
        for (Block top : mTopBlocks) {
            mHelper.layoutStack(mWorkspaceView, top);
        }
        mHelper.setSelected(mSelected);
        wire(mTopBlocks);
    }

    private void wire(List<Block> stacks) {
        for (Block first : stacks) {
            for (Block block = first; block != null; block = block.getNextBlock()) {
                final Block target = block;
                View view = mHelper.getView(block.getId());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelected = target;
                        mHelper.setSelected(target);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return removeBlock(target);
                    }
                });
                List<Block> children = new ArrayList<>();
                for (String name : block.getStatementNames()) {
                    if (block.getStatement(name) != null) children.add(block.getStatement(name));
                }
                wire(children);
            }
        }
    }
}
