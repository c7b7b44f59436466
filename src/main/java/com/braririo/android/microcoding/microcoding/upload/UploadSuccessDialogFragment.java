/*
 * Centred dialog with an icon, a back button and a platform button, whose click actions the caller
 * supplies. The setters only store the listeners, and onCreateView attaches them when the view is
 * built, so they must be set before the dialog is shown. The window has no title and a transparent
 * background, and a touch outside does not cancel it. show removes any earlier instance of this
 * fragment before showing it again.
 */
package com.braririo.android.microcoding.microcoding.upload;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.braririo.android.microcoding.R;

public class UploadSuccessDialogFragment extends DialogFragment {

    public static final String TAG = UploadSuccessDialogFragment.class.getSimpleName();

    private View rootView;
    private ImageView iconView;
    private Button backButton;
    private Button platformButton;
    private View.OnClickListener backClickListener;
    private View.OnClickListener platformClickListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "LevelEntryDialogFragment onCreateView");
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside( false );
        getDialog().getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        // Inflates with no parent, so layout params on the root of the layout file are not
        // applied.
        rootView = inflater.inflate(R.layout.dialog_fragment_upload_success,null);

        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);
        backButton = (Button) rootView.findViewById(R.id.btn_back);
        platformButton = (Button) rootView.findViewById(R.id.btn_platform);

        bindClickListeners();
        return rootView;
    }

    private void bindClickListeners(){
        // A null listener leaves the button with no click action.
        backButton.setOnClickListener(backClickListener);
        platformButton.setOnClickListener(platformClickListener);
    }

    public void setBackClickListener(View.OnClickListener backClickListener){
        this.backClickListener = backClickListener;
    }

    public void setPlatformClickListener(View.OnClickListener platformClickListener){
        this.platformClickListener = platformClickListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentManager ft = manager;
            // Removal and showing run in separate steps, and any exception from either is only
            // printed, so a failed show leaves no dialog and reports nothing to the caller.
            ft.beginTransaction().remove(this).commit();
            super.show(ft, tag);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
