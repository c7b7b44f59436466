/*
 * Drives a level progress panel made of a description area, a dotted progress line with previous
 * and next buttons, and a toggle that shows or hides a hint dialog. The host activity is passed in
 * through setActivity and is always cast to AbstractBlocklyActivity. update reads the current
 * major and minor level from it, shows the description as either a web page or plain text,
 * refreshes the dots and buttons, and fills in the hint dialog. The flag mIsHintOpen decides which
 * way setLevelImage goes next, and the dialog's dismiss listener resets it so the toggle and the
 * dialog stay in step. Previous and next clicks only change the activity's current index and ask
 * the activity to refresh.
 */
package com.google.blockly.android;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.blockly.android.analytics.FlurryAnalyticsHelper;
import com.google.blockly.android.ui.DashedLineProgressBar;
import com.google.blockly.android.ui.LevelProgressHintDialog;
import com.google.blockly.model.LevelMajor;
import com.google.blockly.model.LevelMinor;

/**
 * The Fragment for level progress hint.
 */
public class LevelProgressFragment extends Fragment {
    private static final String TAG = LevelProgressFragment.class.getName();

    protected Button mOpenClose;
    protected Button mPrevious;
    protected TextView mDescription;
    private WebView mDescriptionContentWeb;
    protected DashedLineProgressBar mDashedLineProgressBar;
    protected Button mNext;
    protected View mLevelProgressView;
    private AppCompatActivity mActivity;
    private LevelMinor mLevelMinor;
    private int[] mDesDrawables;
    private LevelMajor mLevelMajor;
    /**
     * setLevelImage reads this as "hint currently shown": when true, the next call closes the
     * hint, and when false, it opens it. It starts as true, so the first call takes the closing
     * branch.
     */
    private boolean mIsHintOpen = true;
    private LevelProgressHintDialog mLevelProgressHintDialog;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLevelProgressView = inflater.inflate(R.layout.default_level_progress, container, false);
        mOpenClose = (Button) mLevelProgressView.findViewById(R.id.btn_mc_level_progress_hint);
        mPrevious = (Button) mLevelProgressView.findViewById(R.id.btn_mc_level_progress_previous);
        mDescription = (TextView) mLevelProgressView.findViewById(R.id.tv_mc_level_progress_description);
        mDescriptionContentWeb = (WebView) mLevelProgressView.findViewById(R.id.wv_mc_level_progress_description);
        mDashedLineProgressBar = (DashedLineProgressBar) mLevelProgressView.findViewById(R.id.mc_level_dashed_line_bar);
        mNext = (Button) mLevelProgressView.findViewById(R.id.btn_mc_level_progress_next);

        // The dialog is created before initComponent but gets its dismiss listener only
        // afterwards, because initComponent is what assigns mOnDismissListener, which would still
        // be null before it runs.
        mLevelProgressHintDialog = new LevelProgressHintDialog();
        initComponent();
        mLevelProgressHintDialog.setOnDismissListener(mOnDismissListener);
        return mLevelProgressView;
    }

    /**
     * Load mDesDrawables.
     */
    private void loadDesImgArrayFromResource() {
        //获取TypedArray对象
        TypedArray typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_drawable);
        mDesDrawables = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            mDesDrawables[i] = typedArray.getResourceId(i, 0);
        }
    }

    /**
     * Load mDesDrawables depend on the major.
     */
    private void loadDesImgArrayFromResourceByMajor(String major) {
        //获取TypedArray对象
        TypedArray typedArray;
        // The major key "1" through "10" picks that major's drawable array; any other value falls
        // back to the major-1 array.
        switch (major){
            case "1":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_1_drawable);break;
            case "2":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_2_drawable);break;
            case "3":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_3_drawable);break;
            case "4":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_4_drawable);break;
            case "5":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_5_drawable);break;
            case "6":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_6_drawable);break;
            case "7":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_7_drawable);break;
            case "8":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_8_drawable);break;
            case "9":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_9_drawable);break;
            case "10":
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_10_drawable);break;
            default:
                typedArray = getActivity().getResources().obtainTypedArray(R.array.img_mc_level_major_1_drawable);break;
        }




        mDesDrawables = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            // Each entry becomes a drawable resource ID, or 0 where the item is not a resource;
            // update later reads this array by minor level minus one.
            mDesDrawables[i] = typedArray.getResourceId(i, 0);
        }
        typedArray.recycle();
    }

    /**
     * Init listener for the component.
     */
    private void initComponent() {
        mOpenClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAnalyticsHelper.logEvent("blockly_btn_show_hint_dialog");
                setLevelImage();
            }
        });

        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAnalyticsHelper.logEvent("blockly_btn_previous");
                // Previous mLevelMinor.
                int levelMinorNow = mLevelMinor.getLevelMinor() - 1;
                Log.d(TAG, "mPrevious levelMinorNow:" + levelMinorNow);
                // Index 0 is the first minor and has no earlier one, so a click there does
                // nothing.
                if (levelMinorNow != 0) {
                    ((AbstractBlocklyActivity) mActivity).setLevelMinorNow(levelMinorNow - 1);

                    ((AbstractBlocklyActivity) mActivity).updateInfo();
                }
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAnalyticsHelper.logEvent("blockly_btn_next");
                int levelMinorNow = mLevelMinor.getLevelMinor() - 1;
                Log.d(TAG, "mNext levelMinorNow:" + levelMinorNow);
                LevelMinor[] levelMinors =
                        ((AbstractBlocklyActivity) mActivity).getLevelMajor().getLevelMinors();
                LevelMinor levelMinor = ((AbstractBlocklyActivity) mActivity).getLevelMinor();
                // At the last index, a click leaves the screen through onBackPressed, but only
                // once the current minor is passed. Anywhere else it moves to index + 1; for
                // example, minor 2 of 5 moves to index 2, which is the third minor.
                if (levelMinorNow == levelMinors.length - 1) {
                    if (levelMinor.isPass()) {
                        ((AbstractBlocklyActivity) mActivity).onBackPressed();
                    }
                } else {

                    ((AbstractBlocklyActivity) mActivity).setLevelMinorNow(levelMinorNow + 1);

                    ((AbstractBlocklyActivity) mActivity).updateInfo();
                }
            }
        });

        // On every dismissal the flag is forced to true, so setLevelImage takes its closing
        // branch. That resets the toggle to its "up" look without reopening the dialog, and the
        // activity is then told to send its stop command.
        mOnDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                FlurryAnalyticsHelper.endTimedEvent("blockly_show_hint_dialog");
                Log.d(TAG, "onDismiss");
                mIsHintOpen = true;
                setLevelImage();
                ((AbstractBlocklyActivity) mActivity).sendStopCommand();
            }
        };
    }

    /**
     * This must run before update or any click, since every path casts mActivity to
     * AbstractBlocklyActivity.
     */
    public void setActivity(AppCompatActivity activity) {
        Log.d(TAG, "setActivity");
        mActivity = activity;
    }

    public void update() {
        Log.d(TAG, "update");
        mLevelMajor = ((AbstractBlocklyActivity) mActivity).getLevelMajor();
        mLevelMinor = ((AbstractBlocklyActivity) mActivity).getLevelMinor();
        // A description that is a valid URL is loaded in the web view, and any other text goes to
        // the text view; only one of the two is visible at a time.
        if (URLUtil.isValidUrl(mLevelMinor.getDescription())) {
            mDescription.setVisibility(View.GONE);
            mDescriptionContentWeb.setVisibility(View.VISIBLE);
            mDescriptionContentWeb.setBackgroundColor((int)getResource("color",R.color.mc_level_progress_webview_bg));
            mDescriptionContentWeb.loadUrl(mLevelMinor.getDescription());
        } else {
            mDescriptionContentWeb.setVisibility(View.GONE);
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(mLevelMinor.getDescription());
        }
        updateDashedLine();
        mLevelProgressHintDialog.setLevelTitle(mLevelMinor.getName());
        if (mLevelMinor.getDescriptionImg() != null && !mLevelMinor.getDescriptionImg().isEmpty()) {
            // The fifth underscore-separated part of the image name selects the major's drawable
            // array; for example, "a_b_c_d_3" loads the major-3 array. A name with fewer than five
            // parts makes the index go out of range and throws.
            loadDesImgArrayFromResourceByMajor(mLevelMinor.getDescriptionImg().split("_")[4]);
        }
        // The image field also sets the toggle's next move. A non-empty name sets this minor's
        // drawable and clears the flag, so setLevelImage opens the hint. Null uses a plain yellow
        // fill and sets the flag, so it closes. An empty name leaves the flag as it was, so the
        // toggle simply flips.
        if (mLevelMinor.getDescriptionImg() != null) {
            if (!mLevelMinor.getDescriptionImg().isEmpty()) {
                Log.d(TAG, "mLevelMinor.getDescriptionImg().isEmpty()");

                // Minor N uses entry N - 1 of the loaded array, so the array needs at least as
                // many entries as the major has minors.
                mLevelProgressHintDialog.setIvPassedDrawable((Drawable) getResource("drawable", mDesDrawables[mLevelMinor.getLevelMinor() - 1]));
                mIsHintOpen = false;
            }
        } else {
            Log.d(TAG, "mLevelMinor.getDescriptionImg().isEmpty()");
            mLevelProgressHintDialog.setIvPassedDrawable(new ColorDrawable(0xFFFFDB53));
            mIsHintOpen = true;
        }
        mLevelProgressHintDialog.setLevelDescriptionContent(mLevelMinor.getDescription());
        setLevelImage();
    }

    /**
     * This can be called on its own, because it reads the major and minor from the activity again
     * instead of relying on update.
     */
    public void updateDashedLine() {
        Log.d(TAG, "updateDashedLine: ");
        mLevelMajor = ((AbstractBlocklyActivity) mActivity).getLevelMajor();
        mLevelMinor = ((AbstractBlocklyActivity) mActivity).getLevelMinor();
        mDashedLineProgressBar.setNumberOfDots(mLevelMajor.getLevelMinors().length);
        boolean[] passed = new boolean[mLevelMajor.getLevelMinors().length];
        for (int i = 0; i < mLevelMajor.getLevelMinors().length; i++) {
            // There is one dot per minor, in array order, and each is marked with that minor's
            // pass state.
            passed[i] = mLevelMajor.getLevelMinors()[i].isPass();
        }
        mDashedLineProgressBar.setPassed(passed);
        mDashedLineProgressBar.setActiveDotIndex(mLevelMinor.getLevelMinor() - 1);
        //Update button state.
        if (mLevelMinor.getLevelMinor() == 1) {
            mPrevious.setBackground((Drawable) getResource("drawable", R.drawable.btn_level_previous_unaccessible));
            mPrevious.setClickable(false);
        } else {

            mPrevious.setBackground((Drawable) getResource("drawable", R.drawable.btn_level_previous_accessible));
            mPrevious.setClickable(true);
        }

        // Next is disabled on the last minor until that minor is passed, and elsewhere when the
        // following minor is not accessible. Because levels count from 1, getLevelMinor() used as
        // an index points at the next minor; for example, minor 2 checks element 2, which is the
        // third minor.
        if ((mLevelMinor.getLevelMinor() == mLevelMajor.getLevelMinors().length && !mLevelMinor.isPass()) ||
                (mLevelMinor.getLevelMinor() < mLevelMajor.getLevelMinors().length && !mLevelMajor.getLevelMinors()[mLevelMinor.getLevelMinor()].isAccessible())) {
            mNext.setBackground((Drawable) getResource("drawable", R.drawable.btn_level_next_unaccessible));
            mNext.setClickable(false);
        } else {
            mNext.setBackground((Drawable) getResource("drawable",R.drawable.btn_level_next_accessible));
            mNext.setClickable(true);
        }
    }

    /**
     * Toggles the hint. When flagged open, it clears the flag, shows the "up" button and dismisses
     * the dialog if it is visible. Otherwise it sets the flag, shows the "close" button, shows the
     * dialog and sends the minor's robot description through the activity.
     */
    private void setLevelImage() {
        //To control the background image and display image fragment.
        if (mIsHintOpen) {
            mIsHintOpen = false;
            mOpenClose.setBackground((Drawable) getResource("drawable", R.drawable.btn_level_up));
            // Dismissing only when the dialog is visible lets the closing branch run safely when
            // the dialog was never shown.
            if (mLevelProgressHintDialog.isVisible()) {
                mLevelProgressHintDialog.dismiss();
            }
            mLevelProgressView.refreshDrawableState();
        } else {
            FlurryAnalyticsHelper.logEvent("blockly_show_hint_dialog");
            mIsHintOpen = true;
            mOpenClose.setBackground((Drawable) getResource("drawable", R.drawable.btn_level_close));
            Log.d(TAG, "setLevelImage mLevelProgressHintDialog:" + mLevelProgressHintDialog.isAdded());
            mLevelProgressHintDialog.show(getFragmentManager(), "mc_level_progress_hint_dialog");
            mLevelProgressView.refreshDrawableState();
            ((AbstractBlocklyActivity) mActivity).sendDescriptionLevelCommand(mLevelMinor.getDescriptionRobot());
        }

    }

    /**
     * Looks up a resource by kind: "drawable" gives a Drawable, "color" a boxed Integer, "string"
     * a String, and any other key returns null. Callers cast the result to the type that matches
     * the key.
     */
    private Object getResource(String key,int id){
        switch (key){
            case "drawable":
                return mActivity.getResources().getDrawable(id);
            case "color":
                return mActivity.getResources().getColor(id);
            case "string":
                return mActivity.getResources().getString(id);
        }
        return null;
    }
}
