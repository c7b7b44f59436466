/*
 * Callback through which ListAdapter passes back the text of the tapped item.
 */
package com.google.blockly.android.ui.dialogfragment;

public interface OnItemClickListener {
    void onItemClick(String text);
}
