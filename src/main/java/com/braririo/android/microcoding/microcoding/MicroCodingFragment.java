/*
 * Base fragment for screens that share Blockly's play-button controller, obtained once in
 * onCreate, and offers a showToast that posts its work to the UI thread.
 */
package com.braririo.android.microcoding.microcoding;

import android.os.Bundle;

import com.braririo.android.microcoding.BasePresenter;
import com.braririo.android.microcoding.BasePresenterFragment;

public abstract class MicroCodingFragment<P extends BasePresenter> extends BasePresenterFragment<P> {

    /**
     * Null until onCreate runs, so it must not be read earlier.
     */
    public com.google.blockly.utils.PlayButtonController blocklyUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        blocklyUtils = com.google.blockly.utils.PlayButtonController.getInstance(getContext());
    }

    public void showToast(String toastKey) {
        // Needs the fragment to be attached, because getActivity() returns null otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every known key is accepted but nothing is shown
                switch (toastKey) {
                    case "mc_toast_success":
                    case "mc_toast_fail":
                    case "mc_toast_lost":
                    default:
                        return;
                }
            }
        });
    }
}
