/*
 * Shows the selected display name of a bound FieldMCCameraVideo in one text label inflated from a
 * layout. setField moves a single observer from the old field to the new one, and every value
 * change on the bound field rewrites the label through updateView. updateView reads the bound
 * field directly, so it needs a non-null field bound by setField first.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCCameraVideoView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCCameraVideo;

/**
 * A custom version of BasicFieldMCCameraVideoView for use in Vertical Blockly.
 */
public class FieldMCCameraVideoView extends BasicFieldMCCameraVideoView {

    private static final String TAG = FieldMCCameraVideoView.class.getName();

    /**
     * Holds what inflate returns with attachToRoot true, which is this view itself.
     */
    private RelativeLayout mFieldMCWaitView;
    private TextView mWaitContent;

    /**
     * Refreshes on any change of the bound field, without checking which value changed.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            Log.d(TAG, "onValueChanged");
            updateView();
        }
    };

    public FieldMCCameraVideoView(Context context) {
        // Each constructor inflates the layout right after the superclass is built.
        super(context);
        initPostConstructor();
    }

    public FieldMCCameraVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCCameraVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    @Override
    public void setField(Field field) {
        Log.d(TAG, "setField");
        FieldMCCameraVideo newField = (FieldMCCameraVideo) field;
        // Identity check: passing the already bound field does nothing, so no duplicate observer
        // is added.
        if (mFieldMCCameraVideo != newField) {
            if (mFieldMCCameraVideo != null) {
                // The old field stops notifying this view before the new one is stored.
                mFieldMCCameraVideo.unregisterObserver(mFieldObserver);
            }
            mFieldMCCameraVideo = newField;
            if (mFieldMCCameraVideo != null) {
                mFieldMCCameraVideo.registerObserver(mFieldObserver);
            }

            // The superclass is bound only after this class's field and observer are updated.
            super.setField(newField);
        }
    }

    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        //加载字段布局给字段元素
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The cast depends on this class's own type, since the returned root is this view.
        mFieldMCWaitView = (RelativeLayout) inflater.inflate(R.layout.custom_field_mc_camera_video,this,true);

        mWaitContent = (TextView) mFieldMCWaitView.findViewById(R.id.mc_rvlist_text);

    }

    public void updateView() {
        Log.d(TAG, "updateView");
        // A null bound field throws here.
        mWaitContent.setText(mFieldMCCameraVideo.getSelectedDisplayName());
    }
}
