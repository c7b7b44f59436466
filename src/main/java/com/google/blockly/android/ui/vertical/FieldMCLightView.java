/*
 * Paints a light field's color as the background of an image view. The constructors inflate the
 * layout and find the image view. setField moves the one shared observer from the old field to the
 * new one. Each value change that field reports then repaints the image from its current color
 * through updateView.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.blockly.android.ui.fieldview.BasicFieldMCLightView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCLight;

/**
 * Vertical-style view that shows the color of a light field.
 */
public class FieldMCLightView extends BasicFieldMCLightView {
    private static final String TAG = FieldMCLightView.class.getName();

    /**
     * A single instance lives as long as the view, so the object passed to registerObserver is the
     * same one later passed to unregisterObserver.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            Log.d(TAG, "onValueChanged");
            updateView();
        }
    };



    private RelativeLayout mFieldMCLightView;
    private ImageView mIvLight;

    public FieldMCLightView(Context context) {
        super(context);
        initPostConstructor();
    }

    public FieldMCLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    @Override
    public void setField(Field field) {
        // A field of any other type fails this cast with ClassCastException; null passes the cast
        // and unbinds the view.
        FieldMCLight fieldLightField = (FieldMCLight)field;
        // Identity check: binding the same field again does nothing, so the observer is never
        // registered twice and the base setField is not re-run.
        if (mFieldMCLight != fieldLightField) {
            // Detach from the old field first so its later changes stop repainting this view.
            if (mFieldMCLight != null) {
                mFieldMCLight.unregisterObserver(mFieldObserver);
            }
            mFieldMCLight = fieldLightField;
            if (mFieldMCLight != null) {
                mFieldMCLight.registerObserver(mFieldObserver);
            }
            // Reached only when the bound field actually changed, after the observer has moved
            // over.
            super.setField(field);
        }

    }


    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Log.d(TAG, "initPostConstructor1");
        mFieldMCLightView = (RelativeLayout) inflater.inflate(
                R.layout.custom_field_mc_light, this, true);

        mIvLight = (ImageView)mFieldMCLightView.findViewById(R.id.iv_light);

    }

    /**
     * Builds a fresh ColorDrawable from the field's integer color on each call. mFieldMCLight must
     * be non-null here, since both the log line and the drawable read it directly.
     */
    public void updateView(){
        Log.d(TAG, "updateView mFieldMCLight.getColor():"+ mFieldMCLight.getColor());
        mIvLight.setBackground(new ColorDrawable(mFieldMCLight.getColor()));
    }

}
