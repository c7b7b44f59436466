/*
 * Shows a two-level condition picker dialog for a condition block field and keeps the field's
 * selection and the dialog in step. A click on this view or on any label of the block opens the
 * dialog when the block is editable. showDialogFragment then shows the ConditionView, loads the
 * face-recognition choices from the activity, and wires one first-level adapter, three
 * second-level adapters (touch, watch, other) and a text watcher for the listen entry. Each pick
 * writes to the field first and then calls setText and the ConditionView update methods, so the
 * dialog renders from the field's state. setDisplayView picks which second-level list, or the text
 * entry, is visible from the selected first-level key.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.AbstractBlocklyActivity;
import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.ConditionLayerOneAdapter;
import com.google.blockly.android.ui.dialogfragment.ConditionLayerTwoAdapter;
import com.google.blockly.android.ui.dialogfragment.ConditionView;
import com.google.blockly.android.ui.dialogfragment.OnItemClickListener;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCCondition;

/**
 * Basic condition view.
 */
public class BasicFieldMCConditionView extends RelativeLayout implements FieldView {
    private static final String TAG = BasicFieldMCConditionView.class.getName();

    /**
     * Condition model that every dialog handler reads and writes; getField returns it.
     */
    protected FieldMCCondition mMCConditionField = null;

    protected Context mContext;
    /**
     * Same object as mContext after the cast in initBlockView; used for the fragment manager and
     * resources.
     */
    protected AppCompatActivity mActivity;
    /**
     * Created once per view and shown again on every qualifying click.
     */
    protected ConditionView mConditionView;

    /**
     * First-level list plus three second-level lists; each is created once and reconfigured every
     * time showDialogFragment runs.
     */
    private ConditionLayerOneAdapter mMajorAdapter = new ConditionLayerOneAdapter();
    private ConditionLayerTwoAdapter mTouchAdapter = new ConditionLayerTwoAdapter();
    private ConditionLayerTwoAdapter mWatchAdapter = new ConditionLayerTwoAdapter();
    private ConditionLayerTwoAdapter mOtherAdapter = new ConditionLayerTwoAdapter();

    public BasicFieldMCConditionView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldMCConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldMCConditionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBlockView(context);
    }

    /**
     * All three constructors end here. The cast throws ClassCastException unless the hosting
     * context is an AppCompatActivity.
     */
    private void initBlockView(Context context) {
        mContext = context;
        mActivity = (AppCompatActivity) mContext;
        mConditionView = new ConditionView();
    }

    /**
     * Puts the same listener on this view and on each label of the block, so tapping a label opens
     * the dialog too. Every entry of getFieldLabels must be a FieldLabel or the cast throws.
     */
    private void setClickListener() {
        setOnClickListener(mClickListener);
        for (Field fieldLabelView : getField().getBlock().getFieldLabels()) {
            FieldLabel label = (FieldLabel) fieldLabelView;
            label.setOnClickListener(mClickListener);
        }
    }

    /**
     * Checks editability at click time, not when the listener is attached, so a block that becomes
     * read-only later no longer opens the dialog.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getField().getBlock().isEditable()) {
                showDialogFragment();
            }
        }
    };

    private void showDialogFragment() {
        Log.d(TAG, "showDialogFragment");
        mConditionView.show(mActivity.getSupportFragmentManager(), "mc_block_condition");
        mConditionView.setTopLayoutColor(mMCConditionField.getBlock().getColor());
        mConditionView.setBottomLayoutColor(ContextCompat.getColor(mContext, R.color.white));

        // The activity's face list becomes the items under the face-recognition key before any
        // list is read, so the watch adapter below gets the current faces. The host must be an
        // AbstractBlocklyActivity for this cast.
        mMCConditionField.setSelectedLayer2ValueByKey(
                "MCFaceRecognitionAction",
                ((AbstractBlocklyActivity) mActivity).getFaceList());

        // Fills the titles and visibilities from the field before the adapters are set up.
        setText();
        setDisplayView();

        mMajorAdapter.setConditions(mMCConditionField.getLayer1DisplayList());
        // Highlights the current first-level choice by its key taken as an int.
        mMajorAdapter.setFocusedItem(mMCConditionField.getSelectedLayer1KeyToInt());
        mMajorAdapter.setOnPickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String condition) {
                Log.d(TAG, "mMajorAdapter onItemClick condition:" + condition);
                // Re-picking the item that is already selected is ignored, so the second-level
                // focus is not reset.
                if (!mMCConditionField.getLayer1DisplayTitle().equals(condition)) {
                    mMCConditionField.setSelectedLayer1KeyByValue(condition);

                    // After a first-level change, each second-level list refocuses on the field's
                    // new second-level key. Integer.parseInt needs a decimal string here, or it
                    // throws NumberFormatException.
                    mTouchAdapter.setFocusedItem(Integer.parseInt(
                            mMCConditionField.getSelectedLayer2Key()));
                    mTouchAdapter.notifyDataSetChanged();
                    mWatchAdapter.setFocusedItem(Integer.parseInt(
                            mMCConditionField.getSelectedLayer2Key()));
                    mWatchAdapter.notifyDataSetChanged();
                    mOtherAdapter.setFocusedItem(Integer.parseInt(
                            mMCConditionField.getSelectedLayer2Key()));
                    mOtherAdapter.notifyDataSetChanged();

                    // Text is refreshed before visibility, and each change is pushed to the dialog
                    // by its matching ConditionView update call.
                    setText();
                    mConditionView.updateTextView();
                    setDisplayView();
                    mConditionView.updateDisplayView();
                }
            }
        });

        mTouchAdapter.setConditions(mMCConditionField.getLayer2DisplayList(
                "TouchAction"));
        mTouchAdapter.setDrawable(loadDesImgArrayFromResource(R.array.icon_condition_touch));
        // Condition type: touch
        mTouchAdapter.setConditionType(0);
        // All three second-level lists focus on the same selected index, whichever one is visible.
        mTouchAdapter.setFocusedItem(mMCConditionField.getSelectedLayer2KeyToInt());
        mTouchAdapter.setOnPickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String condition) {
                Log.d(TAG, "mTouchAdapter onItemClick condition:" + condition);
                // A second-level pick changes only the titles; visibility depends on the first
                // level alone.
                mMCConditionField.setSelectedLayer2KeyByValue(condition);
                setText();
                mConditionView.updateTextView();
            }
        });


        mWatchAdapter.setConditions(mMCConditionField.getLayer2DisplayList(
                "MCFaceRecognitionAction"));
        // The watch list gets no icon array, unlike the touch and other lists.
        mWatchAdapter.setDrawable(null);
        // Condition type: watch
        mWatchAdapter.setConditionType(1);
        mWatchAdapter.setFocusedItem(mMCConditionField.getSelectedLayer2KeyToInt());
        mWatchAdapter.setOnPickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String condition) {
                Log.d(TAG, "mWatchAdapter onItemClick condition:" + condition);
                mMCConditionField.setSelectedLayer2KeyByValue(condition);
                setText();
                mConditionView.updateTextView();
            }
        });

        mOtherAdapter.setConditions(mMCConditionField.getLayer2DisplayList(
                "OtherAction"));
        mOtherAdapter.setDrawable(loadDesImgArrayFromResource(R.array.icon_condition_other));
        // Condition type: other
        mOtherAdapter.setConditionType(3);
        mOtherAdapter.setFocusedItem(mMCConditionField.getSelectedLayer2KeyToInt());
        mOtherAdapter.setOnPickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String condition) {
                Log.d(TAG, "mOtherAdapter onItemClick condition:" + condition);
                mMCConditionField.setSelectedLayer2KeyByValue(condition);
                setText();
                mConditionView.updateTextView();
            }
        });

        mConditionView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence charSequence, int start, int count, int after) {
                Log.d(TAG, "mConditionView beforeTextChanged");
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Log.d(TAG, "mConditionView onTextChanged :"
                        + mConditionView.getEtConditionEditText().getText());

                // The value is written only when the typed text differs from the value stored
                // under ListenAction. For example, a stored "hi" and a box holding "hi" cause no
                // write or refresh.
                if (!mMCConditionField.getSelectedLayer2ValueByKey(
                        "ListenAction")
                        .equals(mConditionView.getEtConditionEditText().getText().toString())) {
                    // Stores the whole new text of the box, not only the inserted characters.
                    mMCConditionField.setSelectedLayer2Value(charSequence.toString());
                    setText();
                    mConditionView.updateTextView();
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
                Log.d(TAG, "mConditionView afterTextChanged");
            }
        });

        mConditionView.setMajorAdapter(mMajorAdapter);
        mConditionView.setTouchAdapter(mTouchAdapter);
        mConditionView.setWatchAdapter(mWatchAdapter);
        mConditionView.setOtherAdapter(mOtherAdapter);
        // Fills the listen entry with the value the field already holds under ListenAction.
        mConditionView.setListenString(
                mMCConditionField.getSelectedLayer2ValueByKey(
                        "ListenAction"));
        Log.d(TAG, "showDialogFragment end");
    }

    /**
     * Copies both block-type labels and both level titles from the field into the dialog; callers
     * follow it with updateTextView when the dialog is already showing.
     */
    private void setText() {
        Log.d(TAG, "setText 1:" + mMCConditionField.getBlockType1()
                + " 2:" + mMCConditionField.getLayer1DisplayTitle()
                + " 3:" + mMCConditionField.getLayer2DisplayTitle()
                + " 4:" + mMCConditionField.getBlockType2());
        mConditionView.setBlockType1(mMCConditionField.getBlockType1());
        mConditionView.setBlockType2(mMCConditionField.getBlockType2());

        mConditionView.setConditionText1(mMCConditionField.getLayer1DisplayTitle());
        mConditionView.setConditionText2(mMCConditionField.getLayer2DisplayTitle());
    }

    private void setDisplayView() {
        Log.d(TAG, "setDisplayView mMCConditionField.getSelectedLayer1Key():"
                + mMCConditionField.getSelectedLayer1Key());
        // The watch message is hidden first, so it reappears only in the face-recognition case
        // with an empty list.
        mConditionView.setTvConditionWatchVisibility(View.GONE);

        // Each known key shows exactly one of the three lists or the text entry and hides the
        // rest.
        switch (mMCConditionField.getSelectedLayer1Key()) {
            case "TouchAction":
                mConditionView.setRvConditionTouchVisibility(View.VISIBLE);
                mConditionView.setRvConditionWatchVisibility(View.GONE);
                mConditionView.setRvConditionOtherVisibility(View.GONE);
                mConditionView.setEtConditionEditTextVisibility(View.GONE);
                break;
            case "MCFaceRecognitionAction":
                mConditionView.setRvConditionTouchVisibility(View.GONE);
                mConditionView.setRvConditionWatchVisibility(View.VISIBLE);
                mConditionView.setRvConditionOtherVisibility(View.GONE);
                mConditionView.setEtConditionEditTextVisibility(View.GONE);

                // With no faces, the message view is shown next to the empty watch list.
                if (mMCConditionField.getLayer2DisplayList(
                        "MCFaceRecognitionAction").size() == 0) {
                    mConditionView.setTvConditionWatchVisibility(View.VISIBLE);
                }
                break;
            case "OtherAction":
                mConditionView.setRvConditionTouchVisibility(View.GONE);
                mConditionView.setRvConditionWatchVisibility(View.GONE);
                mConditionView.setRvConditionOtherVisibility(View.VISIBLE);
                mConditionView.setEtConditionEditTextVisibility(View.GONE);
                break;
            case "ListenAction":
                mConditionView.setRvConditionTouchVisibility(View.GONE);
                mConditionView.setRvConditionWatchVisibility(View.GONE);
                mConditionView.setRvConditionOtherVisibility(View.GONE);
                mConditionView.setEtConditionEditTextVisibility(View.VISIBLE);
                break;
            // An unknown key leaves the lists and text entry as the previous call set them.
            default:
                break;
        }
    }

    /**
     * Turns an array resource of drawable references into a Drawable array of the same length, in
     * the same order as the resource.
     */
    private Drawable[] loadDesImgArrayFromResource(int resId) {
        TypedArray condImgRes = mActivity.getResources().obtainTypedArray(resId);
        int[] drawableRes = new int[condImgRes.length()];
        Drawable[] condImg = new Drawable[condImgRes.length()];
        for (int i = 0; i < condImgRes.length(); i++) {
            // An entry that is not a resource reference yields id 0, which
            // ContextCompat.getDrawable cannot resolve, so every entry must name a drawable.
            drawableRes[i] = condImgRes.getResourceId(i, 0);
            condImg[i] = ContextCompat.getDrawable(mContext, drawableRes[i]);
        }
        // The TypedArray is recycled after all ids are read and is not used again.
        condImgRes.recycle();
        return condImg;
    }

    @Override
    public Field getField() {
        return mMCConditionField;
    }

    @Override
    public void setField(Field field) {
        // Attaches the click listeners only when a field is given and its block is editable; a
        // null field attaches nothing.
        if (field != null && field.getBlock().isEditable()){
            setClickListener();
        }
    }

    @Override
    public void unlinkField() {
        // Passes null, so setField attaches nothing and listeners set earlier stay in place.
        setField(null);
    }
}
