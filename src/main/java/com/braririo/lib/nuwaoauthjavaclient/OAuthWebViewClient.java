package com.braririo.lib.nuwaoauthjavaclient;

import android.webkit.WebViewClient;

/**
 * Web view client that WebAuthLoader attaches to the sign-in page.
 */
public class OAuthWebViewClient extends WebViewClient {
}
