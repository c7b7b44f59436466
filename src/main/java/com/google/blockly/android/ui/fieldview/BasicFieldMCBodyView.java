/*
 * Opens a dialog with a circular seek control for setting a body part's rotation when this view,
 * or any label field of its block, is tapped while the block is editable. One BodyView dialog is
 * created per view and reused. Each opening refreshes the field's direction result, shows the
 * dialog, and loads its colours, texts, range, limits, bitmaps and offsets from the field. Each
 * progress change turns the step count back into degrees, stores them in the field, rewrites the
 * dialog's part, direction and degree text from the field, and ticks the shared
 * PlayButtonController.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.BodyView;
import com.google.blockly.android.ui.popupwindow.body.SeekCircle;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCBody;
import com.google.blockly.utils.PlayButtonController;

public class BasicFieldMCBodyView extends RelativeLayout implements FieldView {
    private static final String TAG = BasicFieldMCBodyView.class.getName();

    protected BodyView mBodyView;
    protected FieldMCBody mMCBodyField;
    protected Context mContext;
    protected AppCompatActivity mActivity;

    public BasicFieldMCBodyView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldMCBodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldMCBodyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBlockView(context);
    }

    /**
     * The context must be an AppCompatActivity or the cast throws ClassCastException; it is kept
     * both as the Context for bitmaps and the play controller and as the activity whose fragment
     * manager shows the dialog.
     */
    private void initBlockView(Context context) {
        mContext = context;
        mActivity = (AppCompatActivity) context;
        mBodyView = new BodyView();
    }

    /**
     * One listener is shared by this view and every label field of the block, so a tap on any of
     * them opens the dialog, but only if the block is editable when tapped.
     */
    private OnClickListener mClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            if (getField().getBlock().isEditable()) {
                showDialogFragment();
            }
        }
    };

    private void setClickListener() {
        this.setOnClickListener(mClickListener);
        for(Field f : getField().getBlock().getFieldLabels()) {
            ((FieldLabel)f).setOnClickListener(mClickListener);
        }

    }

    private void showDialogFragment() {
        Log.d(TAG, "showDialogFragment");
        // The direction result is recomputed before getDirectionResult reads it below.
        mMCBodyField.setDirectionResult();
        // The dialog is shown first, and its colours and texts are set after the show request.
        mBodyView.show(mActivity.getSupportFragmentManager(),
                "mc_block_body_view");
        mBodyView.setTopLayoutColor(mMCBodyField.getBlock().getColor());
        mBodyView.setBottomLayoutColor(ContextCompat.getColor(getContext(),
                R.color.mc_dialog_fragment_layout_bottom_body_color));
        mBodyView.setBodyPart(mMCBodyField.getPart());
        mBodyView.setBodyDirection(mMCBodyField.getDirectionResult());
        mBodyView.setBodyDegree(String.valueOf(mMCBodyField.getDegreeResultUnit()));

        // The seek range is 360 divided by the field's scale using integer division, so scale 5
        // gives 72 steps and scale 7 gives 51 (at most 357 degrees). A scale of 0 throws
        // ArithmeticException.
        mBodyView.setMaxProgress(360 / mMCBodyField.getScale())
                .setLimitMinProgress(mMCBodyField.getMinProgress())
                .setLimitMaxProgress(mMCBodyField.getMaxProgress())
                .setProgress(mMCBodyField.getProgress())
                .setClockwise(mMCBodyField.isClockwise())
                .setBackgroundBitmap(mMCBodyField.getBackgroundBitmap(mContext))
                .setBodyBitmap(mMCBodyField.getBodyBitmap(mContext))
                .setIsOffsetTop(mMCBodyField.isOffsetTop())
                .setIsOffsetBottom(mMCBodyField.isOffsetBottom())
                .setIsOffsetRight(mMCBodyField.isOffsetRight())
                .setIsOffsetLeft(mMCBodyField.isOffsetLeft())
                .setBodyHintResourceId(mMCBodyField.getBodyHintResourceId())
                .setIsDrawBackgroundFirst(mMCBodyField.isDrawBackgroundFirst());

        mBodyView.setSeekCircleChangeListener(new SeekCircle.OnSeekCircleChangeListener() {
            @Override
            public void onProgressChanged(SeekCircle seekCircle, int progress,
                                          boolean fromUser) {
                // Progress times scale gives the stored degrees; for example, progress 10 at scale
                // 5 stores 50. The dialog text is then rebuilt from the field so part, direction
                // and degree match what was stored.
                mMCBodyField.setViewDegree(mMCBodyField.getScale() * progress);
                mBodyView.setBodyPart(mMCBodyField.getPart());
                mBodyView.setBodyDirection(mMCBodyField.getDirectionResult());
                mBodyView.setBodyDegree(String.valueOf(mMCBodyField.getDegreeResultUnit()));
                mBodyView.updateAllTextView();
                Log.d(TAG, "onProgressChanged playBtnClockTick");
                // The tick fires on every progress change, whether or not the user made it.
                PlayButtonController.getInstance(mContext).setClockTick();
            }

            // Starting and stopping a touch need no handling; every update arrives through
            // onProgressChanged.
            @Override
            public void onStartTrackingTouch(SeekCircle seekCircle) {
            }

            @Override
            public void onStopTrackingTouch(SeekCircle seekCircle) {
            }
        });
        Log.d(TAG, "showDialogFragment end");
    }

    @Override
    public Field getField() {
        return mMCBodyField;
    }

    @Override
    public void setField(Field field) {
        if(field == null) {
            return;
        }
        if (field.getBlock().isEditable()) {
            setClickListener();
        }
    }

    @Override
    public void unlinkField() {
        // Because setField(null) returns at once, nothing is detached or reset here.
        setField(null);
    }
}
