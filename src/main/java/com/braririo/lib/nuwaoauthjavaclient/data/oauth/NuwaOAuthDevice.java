/*
 * Holds one result string, with no accessors beyond the implicit constructor.
 */
package com.braririo.lib.nuwaoauthjavaclient.data.oauth;

public class NuwaOAuthDevice {
    private String result;
}
