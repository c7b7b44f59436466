/*
 * Holds five device-flow values as plain fields with no accessors; interval and expires_in are
 * ints.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.oauth;

public class NuwaOAuthDeviceCode {
    private String verification_url;
    private String user_code;
    private int interval;
    private int expires_in;
    private String device_code;
}
