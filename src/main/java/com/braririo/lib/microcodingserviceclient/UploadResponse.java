/*
 * Declares no fields, so upload responses expose no body data to callers.
 */
package com.braririo.lib.microcodingserviceclient;

public class UploadResponse {
}
