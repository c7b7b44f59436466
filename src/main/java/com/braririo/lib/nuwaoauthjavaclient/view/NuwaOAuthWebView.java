/*
 * An Android WebView that, on construction, reads a page address from the custom uri XML
 * attribute, enables JavaScript with wide-viewport overview layout, and loads that address at
 * once. All three constructors funnel into init, so the load happens whether the view is inflated
 * from a layout or built in code. The header map is only stored and returned here.
 */
package com.braririo.lib.nuwaoauthjavaclient.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.braririo.lib.nuwaoauthjavaclient.R;

import java.util.Map;

public class NuwaOAuthWebView extends WebView {
    private static final String TAG = NuwaOAuthWebView.class.getSimpleName();

    private String uri;
    private Map<String, String> header;

    public NuwaOAuthWebView(Context context) {
        super(context);
        init(null, 0);
    }

    public NuwaOAuthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public NuwaOAuthWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // When the view is built in code, attrs is null, so the styled attributes hold defaults
        // and uri comes back null.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.NuwaOAuthWebView, defStyle, 0);

        uri = array.getString(R.styleable.NuwaOAuthWebView_uri);

        // The TypedArray must be recycled only after every attribute has been read, since it must
        // not be used afterwards.
        array.recycle();

        configureSettings();

        // Runs inside the constructor, before any caller can reach setUri.
        loadUrl(uri);
    }

    private void configureSettings() {
        getSettings().setJavaScriptEnabled(true); // enable javascript
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    public String getUri() {
        return uri;
    }

    /**
     * Changes only the stored value; nothing here reloads the page.
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        this.header = header;
    }
}
