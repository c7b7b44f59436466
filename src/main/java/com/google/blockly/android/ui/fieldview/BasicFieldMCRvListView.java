/*
 * Makes a block field open a list dialog when the block or any of its labels is clicked. Each
 * click shows the dialog, fills it from the field's display names, selected index, title and
 * images, and writes the user's pick back into the field. The view and the labels share one click
 * listener that checks editability at click time.
 */
package com.google.blockly.android.ui.fieldview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.android.ui.dialogfragment.ListAdapter;
import com.google.blockly.android.ui.dialogfragment.OnItemClickListener;
import com.google.blockly.android.ui.dialogfragment.RvListView;
import com.google.blockly.model.Field;
import com.google.blockly.model.FieldLabel;
import com.google.blockly.model.FieldMCRvList;
import com.google.blockly.utils.PlayButtonController;

/**
 * Perform click action on {@link FieldMCRvList}
 */
public class BasicFieldMCRvListView extends RelativeLayout implements FieldView {
    private final static String TAG = BasicFieldMCRvListView.class.getName();

    protected Context mContext;
    /**
     * The constructor's context is cast to AppCompatActivity, so it must be one or a
     * ClassCastException follows.
     */
    protected AppCompatActivity mActivity;
    protected FieldMCRvList mFieldMCRvList = null;
    protected RvListView mRvListView;
    /**
     * The adapter is reused across openings, and each showDialogFragment call resets its images,
     * listener, list and focus.
     */
    protected ListAdapter mListAdapter = new ListAdapter();

    public BasicFieldMCRvListView(Context context) {
        super(context);
        initBlockView(context);
    }

    public BasicFieldMCRvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBlockView(context);
    }

    public BasicFieldMCRvListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBlockView(context);
    }

    /**
     * Editability is checked on every click, not only when the listener is attached.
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
        mContext = context;
        mActivity = (AppCompatActivity) mContext;
        // The same dialog fragment is shown again on each click.
        mRvListView = new RvListView();
    }

    private void setClickListener() {
        setOnClickListener(mClickListener);
        // The listener goes on every label of the block as well as on this view, casting each
        // entry to FieldLabel.
        for (Field labelLabel : getField().getBlock().getFieldLabels()) {
            ((FieldLabel) labelLabel).setOnClickListener(mClickListener);
        }
    }

    /**
     * The dialog is shown first and then filled; the title is looked up through the context, and
     * the current selection is highlighted in the list.
     */
    private void showDialogFragment() {
        mRvListView.show(mActivity.getSupportFragmentManager(), "mc_block_rv_list_view");
        mRvListView.setTopLayoutColor(mFieldMCRvList.getBlock().getColor());
        mRvListView.setBottomLayoutColor(getResources().getColor(R.color.mc_dialog_fragment_layout_bottom_white));
        mRvListView.setListTitle(mFieldMCRvList.getListTitle(mContext));
        mRvListView.setName(mFieldMCRvList.getSelectedDisplayName());
        mListAdapter.setDrawableId(loadDesImgArrayFromResource(mFieldMCRvList.getDrawableIdArray()));
        mListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The pick is saved to the field before the dialog's name is refreshed, and then a
                // click sound plays.
                mFieldMCRvList.setSelectedDisplayName(item);
                mRvListView.setName(item);
                mRvListView.updateTextView();

                //play audio
                Log.d(TAG, "onClick playBtnCircleMid");
                PlayButtonController.getInstance(mContext).setCircleMid();
            }
        });
        mListAdapter.setList(mFieldMCRvList.getDisplayNames());
        mListAdapter.setFocusedItem(mFieldMCRvList.getSelectedIndex());
        mRvListView.setListAdapter(mListAdapter);
    }

    /**
     * An id of 0 gives null; otherwise each entry gives its resource id, or 0 when it has none.
     * For example, an array of four drawables gives four ids. The TypedArray is recycled
     * afterwards.
     */
    private int[] loadDesImgArrayFromResource(int id) {
        int[] imgId = null;
        if (id != 0) {
            TypedArray typedArray = mActivity.getResources().obtainTypedArray(id);
            imgId = new int[typedArray.length()];
            for (int i = 0; i < typedArray.length(); i++) {
                imgId[i] = typedArray.getResourceId(i, 0);
            }
            typedArray.recycle();
        }
        return imgId;
    }

    @Override
    public Field getField() {
        return mFieldMCRvList;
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
