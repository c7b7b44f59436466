/*
 * Turns touch events into progress steps: each down, move, up or cancel passes the touch point to
 * trackTouch, which converts its angle around the centre into a whole step count, wraps it by a
 * full turn when that lands it inside the limits, and tells the listener only when updateProgress
 * reports a change.
 */
package com.google.blockly.android.ui.popupwindow.body;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link ProgressCircle} the user turns by touch: the needle follows the finger around the
 * centre, step by step, within the progress limits.
 */
public class SeekCircle extends ProgressCircle {
    private OnSeekCircleChangeListener mListener;

    public SeekCircle(Context context) {
        super(context);
    }

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSeekCircleChangeListener(OnSeekCircleChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mListener != null) mListener.onStartTrackingTouch(this);
                trackTouch(event.getX(), event.getY());
                // Returning true on down is what makes the view receive the following move and up
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTouch(event.getX(), event.getY());
                if (mListener != null) mListener.onStopTrackingTouch(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** The needle points at progress × rotation degrees clockwise from 12 o'clock. */
    private void trackTouch(float x, float y) {
        // A zero step angle would make the divisions below meaningless, so touches are ignored.
        if (mRotation == 0) return;
        // atan2 of (dx, centreY − y) is 0 straight above the centre and grows clockwise, from −180
        // to 180. With a rotation of 10, a touch to the left gives −90, step −9; with a full turn
        // of 36 steps and limits 0 to 36 it becomes 27.
        double angle = Math.toDegrees(Math.atan2(x - mCenterX, mCenterY - y));
        int progress = (int) Math.round(angle / mRotation);
        int fullTurn = Math.round(360f / mRotation);
        if (progress < mLimitMinProgress && progress + fullTurn <= mLimitMaxProgress) {
            progress += fullTurn;
        } else if (progress > mLimitMaxProgress && progress - fullTurn >= mLimitMinProgress) {
            progress -= fullTurn;
        }
        if (updateProgress(progress) && mListener != null) {
            mListener.onProgressChanged(this, mProgress, true);
        }
    }

    public interface OnSeekCircleChangeListener {
        void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekCircle seekCircle);

        void onStopTrackingTouch(SeekCircle seekCircle);
    }
}
