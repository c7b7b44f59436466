/*
 * Callback through which LightAdapter reports the color of the tapped swatch.
 */
package com.google.blockly.android.ui.dialogfragment;

public interface OnLightItemClickListener {
    void onLightItemClick(int color);
}
