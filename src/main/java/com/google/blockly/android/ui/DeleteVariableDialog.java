/*
 * Shows a confirmation dialog for deleting a variable, and accepting it passes the stored variable
 * name to the controller's deleteVariable. Callers must call setController and setVariable before
 * the dialog is created, because onCreateDialog reads the name and count into the message and the
 * click handler uses the controller.
 */
package com.google.blockly.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.google.blockly.android.R;
import com.google.blockly.android.control.BlocklyController;

public class DeleteVariableDialog extends DialogFragment {
    private BlocklyController mController;
    private String mVariable;
    private int mCount;

    public DeleteVariableDialog() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.delete_variable_title);
        // The name and the usage count fill the confirm string's format arguments, in that order.
        builder.setMessage(String.format(getResources().getString(R.string.delete_variable_confirm),
                mVariable, mCount));
        // Only a positive button is set, so dismissing the dialog any other way deletes nothing.
        builder.setPositiveButton(R.string.delete_variable_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mController.deleteVariable(mVariable);
            }
        });
        return builder.create();
    }

    public void setController(BlocklyController controller) {
        mController = controller;
    }

    public void setVariable(String variable, int count) {
        mVariable = variable;
        mCount = count;
    }
}
