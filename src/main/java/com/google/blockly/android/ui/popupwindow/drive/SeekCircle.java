/*
 * Fixes the dial's maximum at 36 in every constructor and adapts listeners so callbacks hand back
 * this drive dial rather than the base type, letting callers use the drive listener interface.
 */
package com.google.blockly.android.ui.popupwindow.drive;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The turn dial of a drive block: a full circle in 36 steps of 10 degrees, turned by touch.
 */
public class SeekCircle extends com.google.blockly.android.ui.popupwindow.body.SeekCircle {

    public SeekCircle(Context context) {
        super(context);
        setMax(36);
    }

    public SeekCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(36);
    }

    public SeekCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setMax(36);
    }

    /**
     * This overloads the base setter rather than overriding it; the wrapper is always non-null, so
     * the given listener must be non-null or the first touch callback throws.
     */
    public void setOnSeekCircleChangeListener(final OnSeekCircleChangeListener listener) {
        super.setOnSeekCircleChangeListener(
                new com.google.blockly.android.ui.popupwindow.body.SeekCircle.OnSeekCircleChangeListener() {
                    @Override
                    public void onProgressChanged(com.google.blockly.android.ui.popupwindow.body.SeekCircle seekCircle,
                            int progress, boolean fromUser) {
                        // SeekCircle.this is this drive dial, the same object as the seekCircle
                        // argument, passed with the narrower type.
                        listener.onProgressChanged(SeekCircle.this, progress, fromUser);
                    }

                    @Override
                    public void onStartTrackingTouch(com.google.blockly.android.ui.popupwindow.body.SeekCircle seekCircle) {
                        listener.onStartTrackingTouch(SeekCircle.this);
                    }

                    @Override
                    public void onStopTrackingTouch(com.google.blockly.android.ui.popupwindow.body.SeekCircle seekCircle) {
                        listener.onStopTrackingTouch(SeekCircle.this);
                    }
                });
    }

    /**
     * Mirrors the base interface with the drive type, so a listener of this kind can't be passed
     * to the base setter directly.
     */
    public interface OnSeekCircleChangeListener {
        void onProgressChanged(SeekCircle seekCircle, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekCircle seekCircle);

        void onStopTrackingTouch(SeekCircle seekCircle);
    }
}
