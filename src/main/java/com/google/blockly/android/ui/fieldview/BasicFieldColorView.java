package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.google.blockly.model.Field;
import com.google.blockly.model.FieldColor;

/**
 * Base class for FieldView implementations that support coloring the views for a {@link FieldColor}
 * Fields.
 */
public class BasicFieldColorView extends FrameLayout implements FieldView {

  protected static final int DEFAULT_MIN_WIDTH_DP = 40;
  protected static final int DEFAULT_MIN_HEIGHT_DP = 28;
  /**
   * ORing with this forces alpha to 0xFF. For example, 0x00FF0000 becomes 0xFFFF0000, so a color
   * stored without alpha still draws visibly.
   */
  static final int ALPHA_OPAQUE = 0xFF000000;

  protected FieldColor mColorField = null;
  protected AutoPositionPopupWindow mColorPopupWindow;
  protected ColorPaletteView mColorPaletteView;

  /**
   * Keeps the background in step when the field's value changes outside this view.
   */
  private Field.Observer mFieldObserver = new Field.Observer() {
    @Override
    public void onValueChanged(Field field, String oldValue, String newValue) {
      setColor(mColorField.getColor());
    }
  };

  /**
   * Basic constructor
   *
   * @param context The Context the view is running in, through which it can access the current
   *     theme, resources, etc.
   */
  public BasicFieldColorView(Context context) {
    super(context);
    initPostConstructor();
  }

  /**
   * Constructor to inflate layout when defined in xml.
   *
   * @param context The Context the view is running in, through which it can access the current
   *     theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   * @see FrameLayout#FrameLayout(Context, AttributeSet)
   */
  public BasicFieldColorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPostConstructor();
  }

  /**
   * Performs inflation from xml and apply a class-specific base style.
   *
   * @param context The Context the view is running in, through which it can access the current
   *     theme, resources, etc.
   * @param attrs The attributes of the XML tag that is inflating the view.
   * @param defStyle An attribute in the current theme that contains a reference to a style resource
   *     that supplies default values for the view. Can be 0 to not look for defaults.
   * @see FrameLayout#FrameLayout(Context, AttributeSet, int)
   */
  public BasicFieldColorView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPostConstructor();
  }

  /**
   * Perform post-constructor initialization.  Should be called from constructors.
   */
  private void initPostConstructor() {
    // Converts dp to pixels. At density 2.0 the minimum becomes 80 × 56 px, and the int cast
    // truncates fractions.
    final float density = getContext().getResources().getDisplayMetrics().density;
    setMinimumWidth((int) (DEFAULT_MIN_WIDTH_DP * density));
    setMinimumHeight((int) (DEFAULT_MIN_HEIGHT_DP * density));
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        openColorPickerPopupWindow();
      }
    });
  }

  @Override
  public void setField(Field field) {
    FieldColor castField = (FieldColor) field;
    // Setting the same field again does nothing, so the observer is never registered twice on one
    // field. The old field is unregistered before switching so it no longer repaints this view.
    if (mColorField != castField) {
      if (mColorField != null) {
        mColorField.unregisterObserver(mFieldObserver);
      }
      mColorField = castField;
      if (mColorField != null) {
        // The current color is applied before observing, so the view is correct without waiting
        // for a change.
        setColor(mColorField.getColor());
        mColorField.registerObserver(mFieldObserver);
      }
    }
  }

  @Override
  public Field getField() {
    return mColorField;
  }

  @Override
  public void unlinkField() {
    setField(null);
  }

  public void setColor(int color) {
    setBackgroundColor(ALPHA_OPAQUE | color);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(onMeasureDimension(getSuggestedMinimumWidth(), widthMeasureSpec),
        onMeasureDimension(getSuggestedMinimumHeight(), heightMeasureSpec));
  }

  /**
   * AT_MOST caps the default at the spec size, EXACTLY uses the spec size, and UNSPECIFIED keeps
   * the default. For example, a default of 80 under AT_MOST 60 gives 60.
   */
  protected int onMeasureDimension(int defaultSize, int measureSpec) {
    int measuredDimension = defaultSize;
    //  Determine the measured dimension
    int specMode = MeasureSpec.getMode(measureSpec);
    int specSize = MeasureSpec.getSize(measureSpec);
    switch (specMode) {
      case MeasureSpec.AT_MOST:
        measuredDimension = Math.min(defaultSize, specSize);
        break;
      case MeasureSpec.EXACTLY:
        measuredDimension = specSize;
        break;
    }
    return measuredDimension;
  }

  protected void openColorPickerPopupWindow() {
    // The palette and popup are built on the first click and reused afterwards.
    if(mColorPaletteView==null){
      mColorPaletteView = new ColorPaletteView(this);
    }
    if (mColorPopupWindow == null) {
      mColorPopupWindow = new AutoPositionPopupWindow(mColorPaletteView);
    }
    mColorPopupWindow.show(this);
  }

  PopupWindow getColorPopupWindow() {
    return mColorPopupWindow;
  }

  /**
   * Custom view containing a grid of palette colors, showing 1 row of 9 columns.  White is
   * in the leftmost field, and black is in the rightmost.
   */
  protected class ColorPaletteView extends View {
    /**
     * Sizes are raw pixels, not dp, so the palette is 900 × 100 px at any density. mColorArray
     * must hold PALETTE_COLUMNS × PALETTE_ROWS entries (9), because drawing and touch indexing
     * both walk it by that count.
     */
    private static final int PALETTE_COLUMNS = 9;
    private static final int PALETTE_ROWS = 1;
    private static final int PALETTE_FIELD_WIDTH = 100;
    private static final int PALETTE_FIELD_HEIGHT = 100;
    private static final float GRID_STROKE_WIDTH = 5;

    private final Paint mAreaPaint = new Paint();
    private final Paint mGridPaint = new Paint();

    //白色，红色，橙色，黄色，绿色，蓝色，靛色，紫色，黑色

    private final int[] mColorArray = new int[]{0xFFFFFFFF, 0xFFFF0000,
            0xFFFF7F00,0xFFFFFF00,0xFF00FF00,0xFF0000FF, 0xFF4B0082,0xFF9400D3,0xFF000000};

    private final BasicFieldColorView mParent;

    ColorPaletteView(BasicFieldColorView parent) {
      super(parent.getContext());
      mParent = parent;
      mGridPaint.setColor(Color.DKGRAY);
      mGridPaint.setStrokeWidth(GRID_STROKE_WIDTH);
      mGridPaint.setStyle(Style.STROKE);
    }

    @Override
    public int getMinimumWidth() {
      return PALETTE_FIELD_WIDTH * PALETTE_COLUMNS;
    }

    @Override
    public int getMinimumHeight() {
      return PALETTE_FIELD_HEIGHT * PALETTE_ROWS;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // Parent constraints are ignored, and the size is always the full grid.
      setMeasuredDimension(getMinimumWidth(), getMinimumHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
      drawPalette(canvas);
      drawGrid(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
      boolean handled = false;
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Clamping keeps touches past the last cell inside the grid. For example, x = 950 gives
        // column 9, which is clamped to 8.
        int column = Math.min((PALETTE_COLUMNS - 1), (int) event.getX() / PALETTE_FIELD_WIDTH);
        int rows = Math.min((PALETTE_ROWS - 1), (int) event.getY() / PALETTE_FIELD_HEIGHT);
        // Row-major index: column 3 in row 0 gives 3, matching the order drawPalette fills cells.
        int colorIndex = column + (rows * PALETTE_COLUMNS);
        // Palette colors are already opaque, so they can be set directly. The field update also
        // reaches setColor through the observer.
        mParent.setBackgroundColor(mColorArray[colorIndex]);
        mParent.mColorField.setColor(mColorArray[colorIndex]);
        mParent.mColorPopupWindow.dismiss();
        handled = true;
      }
      return handled;
    }

    private void drawPalette(Canvas canvas) {
      int colorIndex = 0;
      for (int row = 0; row < PALETTE_ROWS; row++) {
        int top = row * PALETTE_FIELD_HEIGHT;
        for (int col = 0; col < PALETTE_COLUMNS; col++) {
          int left = col * PALETTE_FIELD_WIDTH;
          mAreaPaint.setColor(mColorArray[colorIndex]);
          canvas.drawRect(left, top, left + PALETTE_FIELD_WIDTH, top + PALETTE_FIELD_HEIGHT,
              mAreaPaint);
          ++colorIndex;
        }
      }
    }

    private void drawGrid(Canvas canvas) {
      final int width = getMeasuredWidth();
      final int height = getMeasuredHeight();
      // The border is inset by one pixel so its right and bottom edges stay inside the view. Inner
      // lines start at 0, so the far edges rely on this border.
      canvas.drawRect(0, 0, width - 1, height - 1, mGridPaint);
      for (int row = 0; row < PALETTE_ROWS; row++) {
        int top = row * PALETTE_FIELD_HEIGHT;
        canvas.drawLine(0, top, width - 1, top, mGridPaint);
      }
      for (int col = 0; col < PALETTE_COLUMNS; col++) {
        int left = col * PALETTE_FIELD_WIDTH;
        canvas.drawLine(left, 0, left, height - 1, mGridPaint);
      }
    }
  }

  /**
   * Wrapper around {@code PopupWindow} to provide sizing sensitive to the size of the {@code View}
   * it is wrapping.
   */
  protected class AutoPositionPopupWindow extends PopupWindow {
    private final View mWrapView;

    public AutoPositionPopupWindow(View view) {
      // Passing true makes the popup focusable. With a background drawable and outside touches
      // enabled, a touch outside dismisses it.
      super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      mWrapView = view;
      setBackgroundDrawable(new ColorDrawable());
      setOutsideTouchable(true);
    }

    /**
     * Sizes the popup window to fit the wrapped view, and then displays it underneath the provided
     * anchor.
     *
     * @param anchor The view underneath which the popup should display.
     */
    public void show(View anchor) {
      int width = mWrapView.getMeasuredWidth();
      // Before the first layout the measured size is 0, so the minimum size (900 × 100 for the
      // palette) is used instead.
      if (width == 0)
        width = mWrapView.getMinimumWidth();
      int height = mWrapView.getMeasuredHeight();
      if (height == 0)
        height = mWrapView.getMinimumHeight();
      setWidth(width);
      setHeight(height);
      // Zero offsets align the popup's top-left corner with the anchor's bottom-left corner.
      showAsDropDown(anchor, 0, 0);
    }
  }
}
