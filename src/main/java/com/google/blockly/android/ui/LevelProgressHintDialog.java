/*
 * Shows a level-progress dialog with a title, an image and a description, closed by a button.
 * Callers set the title, drawable, description and dismiss listener before showing it, because
 * onCreateView reads those fields once to fill the views. onResume then sizes and centers the
 * window, and onDismiss passes the close on to the registered listener. The description is shown
 * in a WebView when it is a valid URL and as plain text otherwise.
 */
package com.google.blockly.android.ui;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.blockly.android.R;

public class LevelProgressHintDialog extends DialogFragment {

    private static final String TAG = LevelProgressHintDialog.class.getName();

    private View mSource;
    private View mView;
    private TextView mTvLevelTitle;
    private ImageView mIvLevelProgressHint;
    private TextView mTvLevelDescription;
    private WebView mWvLevelDescription;
    private Button mButton;

    /**
     * These values are held between the setters and onCreateView, and changing them after the view
     * exists does not update what is displayed.
     */
    private String mLevelTitle;
    private Drawable mIvHintDrawable;
    private String mLevelDescriptionContent;
    private DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG , "onCreateView");

        // This must run before the dialog's content view is installed, which DialogFragment does
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mView = inflater.inflate(R.layout.dialog_fragment_level_progress_hint, null);
        mTvLevelTitle = (TextView) mView.findViewById(R.id.tv_mc_level_progress_title);
        mIvLevelProgressHint = (ImageView) mView.findViewById(R.id.iv_mc_level_progress_hint);
        mTvLevelDescription = (TextView) mView.findViewById(R.id.tv_mc_level_description);
        mWvLevelDescription = (WebView) mView.findViewById(R.id.wv_mc_level_description);
        mButton = (Button) mView.findViewById(R.id.btn_mc_level_close);
        mIvLevelProgressHint.setImageDrawable(mIvHintDrawable);

        // URLUtil returns false for null or empty text, so a missing description falls to the
        // TextView branch. An http address picks the WebView, while plain text such as "Collect
        // three gems" picks the TextView.
        if (URLUtil.isValidUrl(mLevelDescriptionContent)) {
            mTvLevelDescription.setVisibility(View.GONE);
            mWvLevelDescription.setVisibility(View.VISIBLE);
        } else {
            mTvLevelDescription.setVisibility(View.VISIBLE);
            mWvLevelDescription.setVisibility(View.GONE);
        }

        mTvLevelTitle.setText(mLevelTitle);
        // Both views receive the content whichever branch ran, and only their visibility decides
        // which one the user sees.
        mTvLevelDescription.setText(mLevelDescriptionContent);
        mWvLevelDescription.loadUrl(mLevelDescriptionContent);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The sizes come from dimension resources already converted to pixels, and they are
        // applied on every resume, replacing the size the layout would otherwise give the window.
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_layout_mc_level_progress_root_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fragment_layout_mc_level_progress_root_height);

        Log.d(TAG, "width:" + width + " height:" + height);
        Window window = getDialog().getWindow();
        // The layout change is skipped when the dialog has no window.
        if (window != null) {
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER);
        }
    }

    public void setLevelTitle(String levelTitle) {
        mLevelTitle = levelTitle;
    }

    public void setIvPassedDrawable(Drawable ivPassedDrawable) {
        mIvHintDrawable = ivPassedDrawable;
    }

    public void setLevelDescriptionContent(String levelDescriptionContent) {
        mLevelDescriptionContent = levelDescriptionContent;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }


    private void setDialogPosition() {

        if (mSource != null) {
            int[] location = new int[2];
            mSource.getLocationOnScreen(location);

            int sourceX = location[0];
            int sourceY = location[1];
            Log.d(TAG, "sourceX:" + sourceX + " sourceY:" + sourceY);

            Window window = getDialog().getWindow();
            window.setGravity(Gravity.TOP | Gravity.LEFT);

            WindowManager.LayoutParams params = window.getAttributes();

            params.x = sourceX + mSource.getWidth() - dpToPx(220);
            params.y = sourceY - mSource.getHeight()/2 - dpToPx(200);

            Log.d(TAG, " params.x:" + params.x + "  params.y:" + params.y);

            window.setAttributes(params);
        }
    }

    /**
     * Converts density-independent pixels to pixels with the activity's display metrics,
     * truncating toward zero, so 220 dp at a density of 2.0 gives 440. The fragment must be
     * attached, since getActivity is used.
     */
    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }

    public void setSource(View source) {
        mSource = source;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        // The listener runs after the fragment's own dismissal handling, and only if one was set.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Exceptions from either transaction are printed and not passed to the caller, so a failed
        // show gives the caller no signal.
        try {
            // Remove this fragment before showing it again
            manager.beginTransaction().remove(this).commit();
            // Transactions run in commit order, so the queued removal executes before the add that
            // show commits.
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
