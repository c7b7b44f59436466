// Stand-in for the Blockly-for-Android core view of the same name (not served anywhere).
package com.google.blockly.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.blockly.model.BlocklyCategory;

/**
 * One tab per sub-category of the root category, in a row or column that scrolls; the current
 * tab is shown selected.
 */
public class CategoryView extends FrameLayout {
    private final LinearLayout mTabs = new LinearLayout(getContext());
    private BlocklyCategory mCurrent;
    private CategorySelectorUI.Callback mCallback;
    private int mLabelRotation;

    public CategoryView(Context context) {
        super(context);
    }

    public CategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLabelRotation(int rotation) {
        mLabelRotation = rotation;
    }

    /** 0 lays the tabs out in a row, 1 in a column; set once, when the view is made. */
    public void setScrollOrientation(int orientation) {
        mTabs.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        FrameLayout scroller = orientation == 0
                ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroller.addView(mTabs);
        addView(scroller);
    }

    public void setContents(BlocklyCategory rootCategory) {
        mTabs.removeAllViews();
        for (final BlocklyCategory category : rootCategory.getSubcategories()) {
            Button tab = new Button(getContext());
            tab.setText(category.getCategoryName());
            tab.setBackgroundColor(category.getColor());
            tab.setRotation(mLabelRotation);
            tab.setTag(category);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentCategory(category);
                    if (mCallback != null) mCallback.onCategoryClicked(category);
                }
            });
            mTabs.addView(tab);
        }
    }

    public void setCurrentCategory(BlocklyCategory category) {
        mCurrent = category;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(mTabs.getChildAt(i).getTag() == category);
        }
    }

    public BlocklyCategory getCurrentCategory() {
        return mCurrent;
    }

    public void setCallback(CategorySelectorUI.Callback callback) {
        mCallback = callback;
    }
}
