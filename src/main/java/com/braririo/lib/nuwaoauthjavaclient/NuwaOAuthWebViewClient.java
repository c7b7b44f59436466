package com.braririo.lib.nuwaoauthjavaclient;

/**
 * Client for the sign-in web view; the screen overrides it to catch the redirect.
 */
public class NuwaOAuthWebViewClient extends OAuthWebViewClient {
}
