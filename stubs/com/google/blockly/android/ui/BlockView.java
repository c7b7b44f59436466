// Stand-in for the Blockly-for-Android core block view (not served anywhere), with the maker's
// two highlights.
package com.google.blockly.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.google.blockly.android.ui.fieldview.FieldView;
import com.google.blockly.model.Block;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one block: a row of its field views, then one indented area per statement input. The
 * outline is yellow while the robot runs the block, green for an answer block, dark when the
 * block is selected.
 */
public class BlockView extends LinearLayout {
    private final Block mBlock;
    private final LinearLayout mFieldRow;
    private final List<FieldView> mFieldViews = new ArrayList<>();
    private final Map<String, LinearLayout> mStatementViews = new LinkedHashMap<>();
    private final GradientDrawable mBackground = new GradientDrawable();
    private final int mStrokeWidth;
    private boolean mHighlighted;
    private boolean mHighlightedGreen;
    private boolean mSelected;

    public BlockView(Context context, Block block) {
        super(context);
        mBlock = block;
        setOrientation(VERTICAL);
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        mStrokeWidth = padding / 2;
        setPadding(padding, padding, padding, padding);
        mBackground.setCornerRadius(padding);
        mBackground.setColor(block.getColor());
        setBackground(mBackground);
        mFieldRow = new LinearLayout(context);
        mFieldRow.setOrientation(HORIZONTAL);
        addView(mFieldRow);
        for (String name : block.getStatementNames()) {
            LinearLayout statement = new LinearLayout(context);
            statement.setOrientation(VERTICAL);
            statement.setPadding(padding * 3, padding, 0, padding);
            statement.setMinimumHeight(padding * 6);
            mStatementViews.put(name, statement);
            addView(statement);
        }
        updateOutline();
    }

    public Block getBlock() {
        return mBlock;
    }

    void addFieldView(FieldView fieldView) {
        mFieldViews.add(fieldView);
        mFieldRow.addView((View) fieldView);
    }

    List<FieldView> getFieldViews() {
        return mFieldViews;
    }

    LinearLayout getStatementView(String name) {
        return mStatementViews.get(name);
    }

    public boolean isBlockHighlighted() {
        return mHighlighted;
    }

    public void setBlockHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
        updateOutline();
    }

    public void setBlockHighlightedGreen(boolean green) {
        mHighlightedGreen = green;
        updateOutline();
    }

    void setBlockSelected(boolean selected) {
        mSelected = selected;
        updateOutline();
    }

    /**
     * The block is drawn here as a rounded rectangle with a coloured stroke, not with the
     * library's connector-shaped block outline.
     */
    private void updateOutline() {
        int color = Color.TRANSPARENT;
        if (mHighlighted) {
            color = mHighlightedGreen ? Color.GREEN : Color.YELLOW;
        } else if (mSelected) {
            color = Color.DKGRAY;
        }
        mBackground.setStroke(mStrokeWidth, color);
        invalidate();
    }
}
