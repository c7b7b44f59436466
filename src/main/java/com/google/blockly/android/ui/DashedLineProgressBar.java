package com.google.blockly.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.blockly.android.R;

/**
 * Draws a row of equal dashes. Each dash takes the passed or empty color from mPassed, and the
 * dash at mActiveDotIndex is then drawn again in the active color.
 */
public class DashedLineProgressBar extends View {
    private static final String TAG = DashedLineProgressBar.class.getName();

    private int mEmptyDotsColor;
    private int mPassedDotColor;
    private int mActiveDotColor;

    private Paint mPaint;
    private float mDotSize; //Length of one dash
    private float mStrokeHeight; //Stroke width, also used as the measured height
    private float mSpacing; //Distance between points
    private int mNumberOfDots;

    private int mActiveDotIndex; //Index of active point
    private boolean[] mPassed; //Points status

    public DashedLineProgressBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mStrokeHeight = 0;
        mSpacing = 15;
        mNumberOfDots = 5;
        mActiveDotIndex = 0;

        mEmptyDotsColor = context.getResources().getColor(R.color.mc_level_progress_unpassed);
        mPassedDotColor = context.getResources().getColor(R.color.mc_level_progress_passed);
        mActiveDotColor = context.getResources().getColor(R.color.mc_level_progress_current);
        mStrokeHeight = 0X0F;

        mPassed = new boolean[mNumberOfDots];
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(mStrokeHeight);
    }

    /**
     * Draw the dots
     */
    @Override
    protected void onDraw(Canvas canvas) {
        Log.d(TAG, "onDraw");
        /*
         * Override the draw method, draw dots based on mDotSize, mSpacing and mNumberOfDots.
         */
        super.onDraw(canvas);

        for (int i = 0; i < mNumberOfDots; i++) {
            // With width 100, 5 dots and spacing 15, each dash is 8 wide and dash i starts at i *
            // 23, so dash 2 starts at 46.
            int start = (int) (i * (mSpacing + mDotSize));
            //Set the default point color
            if (mPassed[i]) {
                mPaint.setColor(mPassedDotColor);
            } else {
                mPaint.setColor(mEmptyDotsColor);
            }
            canvas.drawLine(start, 0, start + mDotSize, 0, mPaint);
        }

        // Drawn after the loop so that the active color covers whatever passed or empty color this
        // dash already got.
        int start = (int) (mActiveDotIndex * (mSpacing + mDotSize));
        //Set the active point color
        mPaint.setColor(mActiveDotColor);
        //Draw an active point at the specified coordinates
        canvas.drawLine(start, 0, start + mDotSize, 0, mPaint);
    }

    /**
     * Measurement
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize((int) mStrokeHeight);
        // mDotSize is only set here, so dashes have zero length until the first measure pass.
        mDotSize = calculateDotsSize(width);
        super.onMeasure(width, height);
        setMeasuredDimension(width, height);
    }

    /**
     * The function of this function is to calculate the size of each point according to the width,
     * so that all points are drawn side by side.
     */
    private float calculateDotsSize(int mWidth) {
        // Width minus the gaps between dots, split evenly. For example, (100 - 4 * 15) / 5 = 8.
        return (mWidth - (mNumberOfDots - 1) * mSpacing) / mNumberOfDots;
    }

    /**
     * The function of this method is to change the current index position,
     * and then regenerate the current View according to the new index position.
     */
    public void setActiveDotIndex(boolean jump) {
        // Keeps the index within 0 to mNumberOfDots - 1. At either end the index stays the same,
        // but the view still redraws.
        if (jump) {
            if (mActiveDotIndex < mNumberOfDots - 1) {
                mActiveDotIndex++;
            }
        } else {
            if (mActiveDotIndex > 0) {
                mActiveDotIndex--;
            }
        }
        Log.d(TAG, "mActiveDotIndex:" + mActiveDotIndex);
        invalidate();
    }

    public void setActiveDotIndex(int index) {
        // The caller must pass an index within 0 to mNumberOfDots - 1.
        mActiveDotIndex = index;
        Log.d(TAG, "mActiveDotIndex:" + mActiveDotIndex);
        invalidate();
    }

    public void setNumberOfDots(int numberOfDots) {
        mNumberOfDots = numberOfDots;
        // Clears every passed flag, because onDraw reads one flag for each dot.
        mPassed = new boolean[mNumberOfDots];
        this.refreshDrawableState();
    }

    public void setPassed(boolean[] flags) {
        // The array needs at least mNumberOfDots entries.
        mPassed = flags;
        this.refreshDrawableState();
    }
}
