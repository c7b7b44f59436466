/*
 * A centered, untitled dialog with delete, edit and close buttons, where only delete and close get
 * click handlers. The delete handler must be set through setDeleteClickListener before
 * onCreateView runs, because initViews copies it onto the button at that point and later calls do
 * not reach the button. show first removes this fragment from the manager and then shows it. Its
 * window size comes from two dimension resources applied in onResume.
 */
package com.braririo.android.microcoding.microcoding.platform;

import android.content.DialogInterface;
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
import android.widget.ImageButton;

import com.braririo.android.microcoding.R;

public class ProgramMoreMenuDialog extends DialogFragment {
    public static final String TAG = ProgramMoreMenuDialog.class.getSimpleName();
    private View rootView;
    private ImageButton deleteButton;
    private Button closeButton;
    private ImageButton editButton;
    /**
     * Held only in this instance and not saved to the bundle, so a fragment recreated by the
     * system has it null; onCreate relies on that.
     */
    private View.OnClickListener deleteClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance has no delete action to offer, so it closes itself.
        if (savedInstanceState != null && deleteClickListener == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Removing the title and clearing the background leaves only the inflated layout visible.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().
                setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        rootView = inflater.inflate(R.layout.dialog_fragment_micro_coding_platform_user_more, null);
        deleteButton = (ImageButton) rootView.findViewById(R.id.ib_delete);
        editButton = (ImageButton) rootView.findViewById(R.id.ib_edit);
        closeButton = (Button) rootView.findViewById(R.id.btn_close);
        Log.d(TAG, "onCreateView: mIbDelete:" + deleteButton);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both values are pixel sizes from dimension resources and are applied again on every
        // resume.
        int width = getResources().getDimensionPixelSize(R.dimen.mc_menu_outer_width);
        int height = getResources().getDimensionPixelSize(R.dimen.mc_menu_outer_height);
        Log.d(TAG, "width:" + width + " height:" + height);
        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    private void initViews() {
        Log.d(TAG, "init: mIbDelete:" + deleteButton);
        // A null listener here leaves the delete button with no action.
        deleteButton.setOnClickListener(deleteClickListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Any exception from the remove, the commit or super.show, such as an
            // IllegalStateException after the host's state is saved, is only printed, and the
            // dialog is then not shown.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss");
        super.onDismiss(dialog);
    }
}
