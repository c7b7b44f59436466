/*
 * Wires an OAuth web view to its client and loads the login page. Callers set the URI, web view
 * and client on Builder, then call build, which both checks the inputs and starts the page load.
 */
package com.braririo.lib.nuwaoauthjavaclient;

import android.net.Uri;

import com.braririo.lib.nuwaoauthjavaclient.view.NuwaOAuthWebView;

import java.util.Map;

public class WebAuthLoader {
    private static final String TAG = WebAuthLoader.class.getSimpleName();

    public static final class Builder {
        private Uri uri;
        private NuwaOAuthWebView webView;
        private OAuthWebViewClient webViewClient;
        private Map<String, String> headers;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setWebView(NuwaOAuthWebView wv) {
            this.webView = wv;
            return this;
        }

        public Builder setWebViewClient(OAuthWebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        /**
         * Throws if any of the three required values is missing. The client is attached before
         * loadUrl so it sees the first navigation. build returns the same builder rather than a
         * new object, and calling it again reloads the page.
         */
        public Builder build() {
            if (uri == null || webView == null || webViewClient == null) {
                throw new UnsupportedOperationException("Need to set uri, web view and web client.");
            }

            webView.setWebViewClient(webViewClient);
            if (headers != null) {
                webView.loadUrl(String.valueOf(uri), headers);
            } else {
                webView.loadUrl(String.valueOf(uri));
            }
            return this;
        }
    }
}
