/*
 * Makes a block field open a counter dialog when the block or any of its labels is clicked,
 * letting the user step a wait value between 1 and 10. Each button reads the number from the
 * dialog's text, clamps the step at the limit, stores the result in the field as a string,
 * refreshes the dialog and plays a sound cue. The view and the labels share one click listener
 * that checks editability at click time.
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
import com.google.blockly.model.FieldMCWait;
import com.google.blockly.utils.PlayButtonController;

public class BasicFieldMCWaitView extends RelativeLayout implements FieldView {
    private final static String TAG = BasicFieldMCWaitView.class.getName();

    /**
     * The constructor's context is cast to AppCompatActivity and must be one.
     */
    protected AppCompatActivity mActivity;
    protected FieldMCWait mFieldMCWait = null;
    /**
     * The wait dialog is a LoopView, configured with wait-specific title and unit strings.
     */
    protected LoopView mWaitView;

    public BasicFieldMCWaitView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldMCWaitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldMCWaitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBlockView(context);
    }

    /**
     * Editability is checked on each click, not only when the listener was attached.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getField().getBlock().isEditable()) {
                showDialogFragment();
            }
        }
    };

    private void initBlockView(Context context) {
        mActivity = (AppCompatActivity) context;
        mWaitView = new LoopView();
    }

    private void setClickListener() {
        setOnClickListener(mClickListener);
        // The same listener goes on every label, with each entry cast to FieldLabel.
        for (Field labelLabel : getField().getBlock().getFieldLabels()) {
            ((FieldLabel) labelLabel).setOnClickListener(mClickListener);
        }
    }

    /**
     * The dialog is shown, then given its colours, strings, the field's current value and the
     * minus and plus handlers.
     */
    private void showDialogFragment() {
        Log.d(TAG, "showDialogFragment start");
        mWaitView.show(mActivity.getSupportFragmentManager(), "mc_block_wait_view");
        mWaitView.setTopLayoutColor(mFieldMCWait.getBlock().getColor());
        mWaitView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
        View.OnClickListener lessClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int waitMin = 1;
                // The dialog's text must parse as an integer; Integer.valueOf throws
                // NumberFormatException otherwise.
                int waitContent = Integer.valueOf(String.valueOf(mWaitView.getEtLoopContent().getText()));
                // The test is true only when waitContent equals waitMin, so 1 stays 1, while 5
                // becomes 4.
                if (waitContent - 1 == waitMin - 1) waitContent = waitMin;
                else waitContent--;
                // The new value is stored in the field first and then read back for the dialog, so
                // both stay in step.
                mFieldMCWait.setWaitContent(String.valueOf(waitContent));
                mWaitView.setLoopContent(mFieldMCWait.getWaitContent());
                mWaitView.updateTextView();

                //play audio
                Log.d(TAG, "onClick playBtnCountMinus");
                PlayButtonController.getInstance(getContext()).setCountMinus();
            }
        };
        View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int waitMax = 10;
                int waitContent = Integer.valueOf(String.valueOf(mWaitView.getEtLoopContent().getText()));
                // The test is true only when waitContent equals waitMax, so 10 stays 10, while 3
                // becomes 4.
                if (waitContent + 1 == waitMax + 1) waitContent = waitMax;
                else waitContent++;
                mFieldMCWait.setWaitContent(String.valueOf(waitContent));
                mWaitView.setLoopContent(mFieldMCWait.getWaitContent());
                mWaitView.updateTextView();

                //play audio
                Log.d(TAG, "onClick playBtnCountAdd");
                PlayButtonController.getInstance(getContext()).setCountAdd();
            }
        };
        mWaitView.setLoopTitle(getResources().getString(R.string.block_dialog_wait_title));
        mWaitView.setLoopTimes(getResources().getString(R.string.block_dialog_wait_times));
        // The dialog opens on the field's stored value, which the plus and minus handlers read
        // back from the text box.
        mWaitView.setLoopContent(mFieldMCWait.getWaitContent());
        mWaitView.setIbLessListener(lessClickListener);
        mWaitView.setIbMoreListener(moreClickListener);
        Log.d(TAG, "showDialogFragment end");
    }

    @Override
    public Field getField() {
        return mFieldMCWait;
    }

    @Override
    public void setField(Field field) {
        if(field!=null && field.getBlock().isEditable()) {
            setClickListener();
        }
    }

    @Override
    public void unlinkField() {
        setField(null);
    }
}
