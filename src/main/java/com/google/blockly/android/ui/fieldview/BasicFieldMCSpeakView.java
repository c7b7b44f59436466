/*
 * Makes a block field open a text dialog when the block or any of its labels is clicked, and
 * copies what the user types into the field. The dialog's TextWatcher writes each edit to the
 * field and echoes it back to the dialog, and it shows a hint only while the text is empty. The
 * view and the labels share one click listener that checks editability at click time.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.SpeakView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCSpeak;

/**
 * Perform click action on {@link FieldMCSpeak}
 */
public class BasicFieldMCSpeakView extends RelativeLayout implements FieldView {
    private final static String TAG = BasicFieldMCSpeakView.class.getName();

    /**
     * The constructor's context is cast to AppCompatActivity and must be one.
     */
    protected AppCompatActivity mActivity;
    protected FieldMCSpeak mFieldMCSpeak = null;
    protected SpeakView mSpeakView;

    public BasicFieldMCSpeakView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldMCSpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldMCSpeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBlockView(context);
    }

    /**
     * Editability is checked again on each click, so a block that has become read-only opens
     * nothing.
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
        mSpeakView = new SpeakView();
    }

    private void setClickListener() {
        setOnClickListener(mClickListener);
        // Every label of the block gets the same listener, and each entry is cast to FieldLabel.
        for (Field labelLabel : getField().getBlock().getFieldLabels()) {
            ((FieldLabel) labelLabel).setOnClickListener(mClickListener);
        }
    }

    /**
     * A new TextWatcher is built on every opening, and the dialog is loaded with the field's
     * current content after the watcher is set.
     */
    private void showDialogFragment() {
        Log.d(TAG, "showDialogFragment start");
        mSpeakView.show(mActivity.getSupportFragmentManager(), "mc_block_speak_view");
        mSpeakView.setTopLayoutColor(mFieldMCSpeak.getBlock().getColor());
        mSpeakView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged:" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged:" + s);
                // A non-empty text clears the hint; an empty one restores the string resource
                // hint.
                if (!TextUtils.isEmpty(s.toString())) {
                    mSpeakView.getTvSpeakContent().setHint("");
                } else {
                    mSpeakView.getTvSpeakContent().setHint(R.string.block_dialog_speak_content);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged:" + s);
                // The field is the source of truth: the edit is stored first, then read back from
                // the field for the dialog's display.
                mFieldMCSpeak.setSpeakContent(String.valueOf(s));
                mSpeakView.setSpeakContent(mFieldMCSpeak.getSpeakContent());
                mSpeakView.updateTextView();
            }
        };
        mSpeakView.setTextWatcher(textWatcher);
        mSpeakView.setSpeakContent(mFieldMCSpeak.getSpeakContent());
        Log.d(TAG, "showDialogFragment end");
    }

    @Override
    public Field getField() {
        return mFieldMCSpeak;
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
