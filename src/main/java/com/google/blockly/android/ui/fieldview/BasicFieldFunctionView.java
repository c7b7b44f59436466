/*
 * Opens a dialog for renaming a function block when this view, or any label field of its block, is
 * tapped while the block is editable. One FunctionNameView dialog is created per view and reused,
 * and each opening sets its colours, current name, text watcher and dismiss listener again. While
 * the user types, the text is held in mFunctionNameTemp and mirrored into the dialog's preview
 * only. When the dialog is dismissed, the held name is written to the field, and the dialog is
 * then reloaded from the field.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.FunctionNameView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldFunction;
import com.google.blockly.model.FieldLabel;

public class BasicFieldFunctionView extends RelativeLayout implements FieldView {
    private static final String TAG = BasicFieldFunctionView.class.getName();

    protected AppCompatActivity mActivity;
    protected FieldFunction mFieldFunction = null;

    protected FunctionNameView mFunctionNameView;
    /**
     * Last text typed in the dialog. It is null until the first edit and is never cleared, so once
     * set it is written back on every later dismiss.
     */
    private String mFunctionNameTemp;

    public BasicFieldFunctionView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldFunctionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldFunctionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBlockView(context);
    }

    /**
     * The context must be an AppCompatActivity or the cast throws ClassCastException; its support
     * fragment manager is what shows the dialog.
     */
    private void initBlockView(Context context) {
        mActivity = (AppCompatActivity) context;
        mFunctionNameView = new FunctionNameView();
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
        // Each entry from getFieldLabels is cast to FieldLabel, so any other Field type in that
        // list would throw ClassCastException.
        for(Field f : getField().getBlock().getFieldLabels()) {
            ((FieldLabel)f).setOnClickListener(mClickListener);
        }

    }

    private void showDialogFragment() {
        mFunctionNameView.setTopLayoutColor(mFieldFunction.getBlock().getColor());
        mFunctionNameView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
        mFunctionNameView.setFunctionName(mFieldFunction.getFunctionName());
        // A new watcher and dismiss listener are installed on every opening, and they capture this
        // view's field and dialog.
        mFunctionNameView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(TAG, "beforeTextChanged:" + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "onTextChanged:" + s);
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(TAG, "afterTextChanged:" + s);
                // The edit goes only to the dialog here; the field itself does not change until
                // the dialog is dismissed.
                mFunctionNameTemp = String.valueOf(s);
                mFunctionNameView.setFunctionName(mFunctionNameTemp);
                mFunctionNameView.updateTextView();
            }
        });

        mFunctionNameView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "onDismiss: mFunctionNameTemp:" + mFunctionNameTemp);
                // Null means nothing has been typed yet, so the field keeps its name; in both
                // cases the dialog is reloaded from the field so it shows the stored name.
                if(mFunctionNameTemp != null) {
                    mFieldFunction.setFunctionName(mFunctionNameTemp);
                }
                mFunctionNameView.setFunctionName(mFieldFunction.getFunctionName());
                mFunctionNameView.updateAllTextView();
            }
        });

        mFunctionNameView.show(mActivity.getSupportFragmentManager(),
                "mc_block_function_view");
    }

    @Override
    public Field getField() {
        return mFieldFunction;
    }

    @Override
    public void setField(Field field) {
        if(field == null) {
            return;
        }
        // Click handling is attached only for editable blocks; a non-editable block gets none from
        // this view.
        if (field.getBlock().isEditable()) {
            setClickListener();
        }
    }

    @Override
    public void unlinkField() {
        // The field drops its function view first. Because setField(null) returns at once, no
        // listeners are removed.
        mFieldFunction.deleteFunctionView();
        setField(null);
    }
}
