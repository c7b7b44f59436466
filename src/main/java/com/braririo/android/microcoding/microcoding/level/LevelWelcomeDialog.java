/*
 * Shows a centred welcome dialog with no title and a transparent background; tapping anywhere on
 * its root layout closes it. The owner registers a listener with setDismissListener before showing
 * it. onDismiss runs the base dismissal and then forwards to that listener, so the listener has to
 * be set first. show removes any earlier add of this same instance and then shows it again,
 * printing any failure rather than throwing it.
 */
package com.braririo.android.microcoding.microcoding.level;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braririo.android.microcoding.R;

public class LevelWelcomeDialog extends DialogFragment {
    public static final String TAG = LevelWelcomeDialog.class.getSimpleName();
    private RelativeLayout explainRoot;
    private ImageView explainImage;
    private Button explainTitle;
    private View rootView;
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "LevelEntryDialogFragment onCreateView");
        // Window features are requested here, before the content view is returned, because a title
        // feature request has to come before content is added to the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // any container.
        rootView = inflater.inflate(R.layout.dialog_mc_level_welcom, null);
        explainRoot = (RelativeLayout) rootView.findViewById(R.id.layout_mc_level_explain_root);
        explainImage = (ImageView) rootView.findViewById(R.id.iv_mc_level_explain_image);
        explainTitle = (Button) rootView.findViewById(R.id.iv_mc_level_explain_title);
        bindViews();

        return rootView;
    }

    private void bindViews() {
        explainRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap on the root ends in onDismiss, which forwards to the registered
                // listener.
                LevelWelcomeDialog.this.dismiss();
            }
        });
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        super.onDismiss(dialog);
        // Requires setDismissListener to have been called before the dialog is dismissed; the
        // listener is invoked on every dismissal.
        dismissListener.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            // Removing this instance first lets the same object be shown again after an earlier
            // show; the removal and the add are committed as separate transactions.
            ft.remove(this);
            ft.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
