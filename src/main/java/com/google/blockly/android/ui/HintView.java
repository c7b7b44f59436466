/*
 * Wraps an inflated hint layout in a RelativeLayout and exposes the WebView inside it, so callers
 * can load hint content. Only the single-argument constructor inflates the layout, so views built
 * through the other constructors have no hint WebView and getHintContentWeb returns null for them.
 */
package com.google.blockly.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.blockly.android.R;

public class HintView extends RelativeLayout {

    private WebView mHintContentWeb;
    private View mHintView;

    public HintView(Context context) {
        super(context);
        init(context, this);
    }

    public HintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintView(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    public HintView(Context context, AttributeSet attrs, int i, int i2) {
        super(context, attrs, i, i2);
    }

    private void init(Context con, HintView root) {
        // Inflating with this view as root attaches the layout's views as children, so the WebView
        // lookup below can find them.
        mHintView = inflate(con, R.layout.popupwindow_hint, root);
        mHintContentWeb = (WebView) mHintView.findViewById(R.id.hint_content_web);
    }

    public WebView getHintContentWeb() {
        return mHintContentWeb;
    }
}
