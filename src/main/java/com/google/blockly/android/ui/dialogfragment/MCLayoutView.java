/*
 * The shared base of these dialogs. Subclasses inflate their layout, assign the root, top, bottom
 * and confirm-button fields, then call initLayoutView. That method colors the top and bottom
 * backgrounds from colors set beforehand and wires the confirm button to notify
 * PlayButtonController and dismiss. The window is sized on every resume, and dismissal is
 * forwarded to an optional listener.
 */
package com.google.blockly.android.ui.dialogfragment;

import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;
import com.google.blockly.utils.PlayButtonController;

public class MCLayoutView extends DialogFragment {
    private static final String TAG = MCLayoutView.class.getName();

    protected RelativeLayout mRootLayout;
    protected RelativeLayout mTopLayout;
    protected RelativeLayout mBottomLayout;
    protected Button mBtnConfirm;

    /**
     * Applied only in initLayoutView, so both colors must be set before the dialog's view is
     * created.
     */
    protected int mTopLayoutColor;
    protected int mBottomLayoutColor;

    private DialogInterface.OnDismissListener mOnDismissListener;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the window is resized and recentered each time the dialog comes
        // back to the foreground, not only on first show.
        int width = getResources().getDimensionPixelSize(R.dimen.fragment_layout_width);
        int height = getResources().getDimensionPixelSize(R.dimen.fragment_layout_height);
        Log.d(TAG, "width:" + width + " height:" + height);

        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Requires mTopLayout, mBottomLayout and mBtnConfirm to be assigned already, with top and
     * bottom backgrounds that are layer lists holding a layer with id background; subclasses pass
     * themselves as the fragment to dismiss.
     */
    protected void initLayoutView(final DialogFragment dialogFragment) {
        Log.d(TAG, "initLayoutView");

        LayerDrawable topLayoutDrawable = (LayerDrawable) mTopLayout.getBackground();
        GradientDrawable gradientDrawable = (GradientDrawable)
                topLayoutDrawable.findDrawableByLayerId(R.id.background);
        gradientDrawable.setColor(mTopLayoutColor);

        LayerDrawable bottomLayoutDrawable = (LayerDrawable) mBottomLayout.getBackground();
        GradientDrawable gradientDrawable1 = (GradientDrawable)
                bottomLayoutDrawable.findDrawableByLayerId(R.id.background);
        gradientDrawable1.setColor(mBottomLayoutColor);

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(TAG, "initLayoutView playBtnConfirm");

                // PlayButtonController hears of the confirm before the dismiss, so its notice
                // comes ahead of any dismiss listener.
                PlayButtonController.getInstance(getContext()).setConfirm();

                dialogFragment.dismiss();
            }
        });
    }

    public void setTopLayoutColor(int topLayoutColor) {
        Log.d(TAG, "setTopLayoutColor topLayoutColor:" + topLayoutColor);

        this.mTopLayoutColor = topLayoutColor;
    }
    public void setBottomLayoutColor(int bottomLayoutColor) {
        Log.d(TAG, "setBottomLayoutColor bottomLayoutColor:" + bottomLayoutColor);

        this.mBottomLayoutColor = bottomLayoutColor;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.mOnDismissListener = onDismissListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from the removal or from the show is printed and not rethrown, so the
        // caller gets no error if the dialog does not appear.
        try{
            // Remove this fragment first in case it is still attached, then show it again
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        // The listener runs before the fragment's own dismiss handling; if none is set, dismissal
        // goes straight to super.
        if(mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);
    }
}
