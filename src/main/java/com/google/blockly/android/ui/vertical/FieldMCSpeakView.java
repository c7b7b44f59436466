/*
 * Shows a speak field's content, or a prompt hint when that content is empty. The constructors
 * inflate the layout and keep its text view. setField moves the shared observer to the newly bound
 * speak field. Each reported change then re-runs updateView, which picks the hint before setting
 * the text.
 */
package com.google.blockly.android.ui.vertical;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.blockly.android.ui.fieldview.BasicFieldMCSpeakView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldMCSpeak;

/**
 * Vertical-style view that shows the content of a speak field, or a hint when it is empty.
 */
public class FieldMCSpeakView extends BasicFieldMCSpeakView {
    private static final String TAG = FieldMCSpeakView.class.getName();

    /**
     * The same instance is registered and later unregistered; the callback ignores its arguments
     * and re-reads the field.
     */
    protected final Field.Observer mFieldObserver = new Field.Observer() {
        @Override
        public void onValueChanged(Field field, String oldValue, String newValue) {
            updateView();
        }
    };



    private RelativeLayout mFieldMCSpeakView;
    private TextView mSpeakContent;

    public FieldMCSpeakView(Context context) {
        super(context);
        initPostConstructor();
    }

    public FieldMCSpeakView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPostConstructor();
    }

    public FieldMCSpeakView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPostConstructor();
    }

    @Override
    public void setField(Field field) {
        // Casting rejects non-speak fields with ClassCastException; null is accepted and unbinds
        // the view.
        FieldMCSpeak fieldMCSpeak = (FieldMCSpeak)field;
        // Only a different field triggers rebinding, so the observer is attached at most once per
        // field.
        if (mFieldMCSpeak != fieldMCSpeak) {
            if (mFieldMCSpeak != null) {
                mFieldMCSpeak.unregisterObserver(mFieldObserver);
            }
            mFieldMCSpeak = fieldMCSpeak;
            if (mFieldMCSpeak != null) {
                mFieldMCSpeak.registerObserver(mFieldObserver);
            }
            super.setField(field);
        }

    }


    private void initPostConstructor() {
        Log.d(TAG, "initPostConstructor");
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mFieldMCSpeakView = (RelativeLayout) inflater.inflate(
                R.layout.custom_field_mc_speak, this, true);

        mSpeakContent = (TextView)mFieldMCSpeakView.findViewById(R.id.mc_speak_text);

    }

    public void updateView(){
        Log.d(TAG, "updateView");
        // TextUtils.isEmpty treats both null and "" as empty. For example, "" shows the
        // string-resource hint with no text, while "hello" clears the hint and shows hello.
        if(!TextUtils.isEmpty(mFieldMCSpeak.getSpeakContent())){
            mSpeakContent.setHint("");
        }else{
            mSpeakContent.setHint(com.google.blockly.android.R.string.block_dialog_speak_content);
        }
        // The text is set after the hint, so an empty value leaves the hint visible in its place.
        mSpeakContent.setText(mFieldMCSpeak.getSpeakContent());

    }

}
