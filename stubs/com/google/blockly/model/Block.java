// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere):
// only what this project and the stand-in editor use, plus the maker's getFieldLabels().
package com.google.blockly.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One block: its fields in display order, its statement inputs (each holding the first block of
 * a stack) and the block that follows it.
 */
public class Block {
    private final String mType;
    private final String mId;
    private final int mColor;
    private final boolean mHasPrevious;
    private final List<Field> mFields = new ArrayList<>();
    private final Map<String, Block> mStatements = new LinkedHashMap<>();
    private Block mNext;
    private Block mParent;

    Block(String type, String id, int color, boolean hasPrevious, List<Field> fields,
            List<String> statementNames) {
        mType = type;
        mId = id;
        mColor = color;
        mHasPrevious = hasPrevious;
        for (Field field : fields) {
            field.setBlock(this);
            mFields.add(field);
        }
        for (String name : statementNames) {
            mStatements.put(name, null);
        }
    }

    public String getType() {
        return mType;
    }

    public String getId() {
        return mId;
    }

    public int getColor() {
        return mColor;
    }

    public boolean isEditable() {
        return true;
    }

    /** True if the block can follow another block or sit in a statement input. */
    public boolean hasPrevious() {
        return mHasPrevious;
    }

    public List<Field> getFields() {
        return mFields;
    }

    public Field getFieldByName(String name) {
        for (Field field : mFields) {
            if (name.equals(field.getName())) return field;
        }
        return null;
    }

    /** The block's labels, each a {@link FieldLabel}. */
    public List<Field> getFieldLabels() {
        List<Field> labels = new ArrayList<>();
        for (Field field : mFields) {
            if (field instanceof FieldLabel) labels.add(field);
        }
        return labels;
    }

    public List<String> getStatementNames() {
        return new ArrayList<>(mStatements.keySet());
    }

    public Block getStatement(String name) {
        return mStatements.get(name);
    }

    public void setStatement(String name, Block first) {
        Block old = mStatements.get(name);
        if (old != null && old.mParent == this) old.mParent = null;
        mStatements.put(name, first);
        if (first != null) first.mParent = this;
    }

    public Block getNextBlock() {
        return mNext;
    }

    public void setNextBlock(Block next) {
        if (mNext != null && mNext.mParent == this) mNext.mParent = null;
        mNext = next;
        if (next != null) next.mParent = this;
    }

    /** The block before this one, or the block whose statement holds it; null at a stack's top. */
    public Block getParentBlock() {
        return mParent;
    }
}
