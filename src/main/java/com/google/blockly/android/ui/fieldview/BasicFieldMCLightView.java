/*
 * Opens a light-color picker dialog when this view or any label on the same block is tapped, and
 * writes each picked color straight into the light field. For an editable block, setField attaches
 * one shared click listener, and that listener checks editability again at tap time before showing
 * the dialog. Opening shows the reused LightView, then sets its colors, current color and title,
 * and attaches the reused LightAdapter, whose pick listener updates the field and redraws the
 * dialog.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.LightAdapter;
import com.google.blockly.android.ui.dialogfragment.LightView;
import com.google.blockly.android.ui.dialogfragment.OnLightItemClickListener;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCLight;
import com.google.blockly.utils.PlayButtonController;

/**
 * A field view that opens a dialog for picking the color of a light field.
 */
public class BasicFieldMCLightView extends RelativeLayout implements FieldView {
    private static final String TAG = "BasicFieldColorView";
    protected FieldMCLight mFieldMCLight = null;
    protected Context mContext;
    protected AppCompatActivity mActivity;
    protected LightView mLightView;
    protected LightAdapter mLightAdapter = new LightAdapter();
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked again at tap time because the listener stays attached after setField, so a
            // block that later becomes read-only does not open the dialog.
            if (getField().getBlock().isEditable()) {
                showDialogFragment();
            }
        }
    };

    public BasicFieldMCLightView(Context context) {
        super(context);

        initPostConstructor(context);
    }

    public BasicFieldMCLightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPostConstructor(context);
    }

    public BasicFieldMCLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPostConstructor(context);
    }

    /**
     * The context is cast to AppCompatActivity, so any other context throws ClassCastException. The dialog and the
     * adapter are created once and reused on every opening.
     */
    private void initPostConstructor(Context context) {
        mContext = context;
        mActivity = (AppCompatActivity) context;
        mLightView = new LightView();
    }

    private void setClickListener() {
        setOnClickListener(mClickListener);
        for (Field field : getField().getBlock().getFieldLabels()) {
            ((FieldLabel) field).setOnClickListener(mClickListener);
        }
    }

    private void showDialogFragment() {

        Log.d(TAG, "showDialogFragment");
        // Shown before it is configured; since the dialog and adapter are reused, the colors,
        // light color, focused item and pick listener are set again on each opening.
        mLightView.show(mActivity.getSupportFragmentManager(), "mc_light_view");
        mLightView.setTopLayoutColor(mFieldMCLight.getBlock().getColor());
        mLightView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
        setColor();
        mLightAdapter.setLightColor(mFieldMCLight.getLightColor(mContext));
        // The adapter's focused item is taken from the field's stored selected index.
        mLightAdapter.setFocusedItem(mFieldMCLight.getSelectedIndex());
        mLightAdapter.setOnPickListener(new OnLightItemClickListener() {
            @Override
            public void onLightItemClick(int currentColor) {
                // The field is updated first, so that setColor reads the new value before the
                // dialog is redrawn.
                mFieldMCLight.setColor(currentColor);
                setColor();
                mLightView.updateColor();
                Log.d("BasicFieldColorView", "showDialogFragment playBtnColorSelected");
                PlayButtonController.getInstance(mContext).setColorSelected();
            }
        });
        mLightView.setTitle(mFieldMCLight.getTitle(mContext));
        mLightView.setLightAdapter(mLightAdapter);
    }


    private void setColor() {
        mLightView.setColor(mFieldMCLight.getColor());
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
    public Field getField() {
        return mFieldMCLight;
    }

    @Override
    public void unlinkField() {
        setField(null);
    }
}
