/*
 * Callback interface that receives a picked string value.
 */
package com.google.blockly.android.ui.dialogfragment;

public interface OnPickListener{
    public void onPick(String text);
}
