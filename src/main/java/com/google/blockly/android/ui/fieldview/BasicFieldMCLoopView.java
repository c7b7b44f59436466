/*
 * Opens a loop-count dialog when this view or any label on the same block is tapped, and lets the
 * minus and plus buttons step the loop field's count within 1 to 10. For an editable block,
 * setField attaches one shared click listener, and that listener checks editability again before
 * showing the reused LoopView. Each button press reads the count from the dialog's text, steps it,
 * stores it in the field as a string, then copies the field's value back into the dialog and
 * refreshes it.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.LoopView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCLoop;
import com.google.blockly.utils.PlayButtonController;

/**
 * A field view that opens a dialog for editing the loop count of a loop field.
 */
public class BasicFieldMCLoopView extends RelativeLayout implements FieldView {
    private static final String TAG = BasicFieldMCLoopView.class.getName();
    protected FieldMCLoop mFieldMCLoop = null;
    protected AppCompatActivity mActivity;
    protected LoopView mLoopView;
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked again at tap time because the listener remains attached after setField, even
            // if the block stops being editable.
            if (getField().getBlock().isEditable()) {
                showDialogFragment();
            }
        }
    };

    public BasicFieldMCLoopView(Context context) {
        super(context);

        initBlockView(context);
    }

    public BasicFieldMCLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initBlockView(context);
    }

    public BasicFieldMCLoopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initBlockView(context);
    }

    /**
     * The context is cast to AppCompatActivity, so any other context throws ClassCastException. One dialog
     * instance is reused on every opening.
     */
    private void initBlockView(Context context) {
        mActivity = (AppCompatActivity) context;
        mLoopView = new LoopView();
    }

    private void setClickListener() {
        setOnClickListener(mClickListener);
        for (Field field : getField().getBlock().getFieldLabels()) {
            ((FieldLabel) field).setOnClickListener(mClickListener);
        }
    }

    private void showDialogFragment() {
        Log.d(TAG, "showDialogFragment start");
        mLoopView.show(mActivity.getSupportFragmentManager(), "mc_block_loop_view");
        mLoopView.setTopLayoutColor(mFieldMCLoop.getBlock().getColor());
        mLoopView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));

        OnClickListener ibMinusClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count is parsed from the dialog's current text rather than from the field,
                // so text that is not an integer throws NumberFormatException.
                int loopCount = Integer.valueOf(String
                        .valueOf(mLoopView.getEtLoopContent().getText()));
                // Floor of 1: pressing minus at 1 computes 0, which is reset to 1, while 5 steps
                // down to 4; only a step that lands exactly on 0 is caught.
                if (loopCount - 1 == 0) {
                    loopCount = 1;

                } else {
                    loopCount--;
                }

                // The field is updated first, and the dialog is then refreshed from the field's
                // stored value, so the display shows what the field holds.
                mFieldMCLoop.setLoopContent(String.valueOf(loopCount));
                mLoopView.setLoopContent(mFieldMCLoop.getLoopContent());
                mLoopView.updateTextView();
                Log.d(TAG, "onClick playBtnCountMinus");
                PlayButtonController.getInstance(getContext()).setCountMinus();

            }
        };
        OnClickListener ibPlusClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                int loopCount = Integer.valueOf(String
                        .valueOf(mLoopView.getEtLoopContent().getText()));
                // Ceiling of 10: pressing plus at 10 computes 11, which is reset to 10, while 7
                // steps up to 8.
                if (loopCount + 1 == 11) {
                    loopCount = 10;

                } else {
                    loopCount++;
                }
                mFieldMCLoop.setLoopContent(String.valueOf(loopCount));
                mLoopView.setLoopContent(mFieldMCLoop.getLoopContent());
                mLoopView.updateTextView();
                Log.d(TAG, "onClick playBtnCountAdd");
                PlayButtonController.getInstance(getContext()).setCountAdd();
            }
        };
        // The title and label come from string resources and the initial count comes from the
        // field, all set before the button listeners are attached.
        mLoopView.setLoopTitle(getResources().getString(R.string.block_dialog_loop_title));
        mLoopView.setLoopTimes(getResources().getString(R.string.block_dialog_loop_times));
        mLoopView.setLoopContent(mFieldMCLoop.getLoopContent());

        mLoopView.setIbLessListener(ibMinusClickListener);
        mLoopView.setIbMoreListener(ibPlusClickListener);
        Log.d(TAG, "showDialogFragment end");
    }

    @Override
    public Field getField() {
        return mFieldMCLoop;
    }

    @Override
    public void setField(Field field) {
        // Only editable blocks get listeners; the null passed by unlinkField leaves any existing
        // listeners in place.
        if (field != null && field.getBlock().isEditable()) {
            setClickListener();
        }
    }

    @Override
    public void unlinkField() {
        setField(null);
    }
}
