/*
 * Serves a CategoryView as the category selector. When the fragment is inflated from XML,
 * onInflate reads the scroll orientation. onCreateView then builds the view and applies that
 * orientation and the label rotation, and every interface method passes straight to the view.
 */
package com.google.blockly.android;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.blockly.android.control.BlocklyController;
import com.google.blockly.android.ui.CategorySelectorUI;
import com.google.blockly.android.ui.CategoryView;
import com.google.blockly.android.ui.WorkspaceHelper;
import com.google.blockly.model.BlocklyCategory;

/**
 * Provides a locally-generated {@link CategoryView} to act as the {@link CategorySelectorUI}.
 */
public class CategorySelectorFragment extends Fragment implements CategorySelectorUI {

  private static final String TAG = "CategorySelectorFragment";

  protected BlocklyController mController;
  protected CategoryView mCategoryView;
  protected WorkspaceHelper mHelper;

  /**
   * This default holds when the XML gives no scrollOrientation; onInflate runs before onCreateView
   * reads it.
   */
  protected int mScrollOrientation = 1;
  protected int mLabelRotation = 0;

  @Override
  public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
    super.onInflate(context, attrs, savedInstanceState);

    Resources.Theme theme = context.getTheme();
    // No default style attribute or resource is passed, so only the tag's attributes and the theme
    // supply values.
    TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.BlocklyCategory, 0, 0);

    try {
      mScrollOrientation = typedArray.getInt(
          R.styleable.BlocklyCategory_scrollOrientation,
          mScrollOrientation);
    } finally {
      typedArray.recycle();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    // The horizontal layout is used for any orientation, which is set on the view afterward.
    mCategoryView =
        (CategoryView)inflater.inflate(R.layout.default_category_horizontal, null);
    
    mCategoryView.setLabelRotation(mLabelRotation);
    mCategoryView.setScrollOrientation(mScrollOrientation);
    return mCategoryView;
  }

  @Override
  public void setContents(BlocklyCategory category) {
    // mCategoryView is null until onCreateView runs, so this and the other forwards need the view
    // created first.
    mCategoryView.setContents( category);
  }

  @Override
  public void setCurrentCategory(BlocklyCategory category) {
    mCategoryView.setCurrentCategory(category);
  }

  @Override
  public BlocklyCategory getCurrentCategory() {
    return mCategoryView.getCurrentCategory();
  }

  @Override
  public void setCategoryCallback(CategorySelectorUI.Callback callback) {
    mCategoryView.setCallback(callback);
  }
}
