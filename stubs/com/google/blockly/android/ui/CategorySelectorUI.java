// Stand-in for the Blockly-for-Android core interface of the same name (not served anywhere).
package com.google.blockly.android.ui;

import com.google.blockly.model.BlocklyCategory;

/** Shows the toolbox's categories and reports the one the user picks. */
public interface CategorySelectorUI {
    void setContents(BlocklyCategory rootCategory);

    void setCurrentCategory(BlocklyCategory category);

    BlocklyCategory getCurrentCategory();

    void setCategoryCallback(Callback callback);

    abstract class Callback {
        public abstract void onCategoryClicked(BlocklyCategory category);
    }
}
