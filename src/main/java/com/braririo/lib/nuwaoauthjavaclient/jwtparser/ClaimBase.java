package com.braririo.lib.nuwaoauthjavaclient.jwtparser;

/**
 * Base class for claims.
 */
public class ClaimBase {
}
