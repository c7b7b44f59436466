// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere).
package com.google.blockly.model;

import java.util.ArrayList;
import java.util.List;

/** A toolbox category: its name, colour, the block types it offers and its sub-categories. */
public class BlocklyCategory {
    private final String mName;
    private final int mColor;
    private final List<String> mBlockTypes = new ArrayList<>();
    private final List<BlocklyCategory> mSubcategories = new ArrayList<>();

    public BlocklyCategory(String name, int color) {
        mName = name;
        mColor = color;
    }

    public String getCategoryName() {
        return mName;
    }

    public int getColor() {
        return mColor;
    }

    public List<String> getBlockTypes() {
        return mBlockTypes;
    }

    public List<BlocklyCategory> getSubcategories() {
        return mSubcategories;
    }
}
