/*
 * Groups two checked exceptions: one with a fixed message for an unavailable context, and one for
 * a denied permission that has no message.
 */
package com.braririo.android.microcoding.utils;

public class PermissionHelper {

    public static class ContextNotAvailableException extends Exception {
        public ContextNotAvailableException() {
            super("Context is not available, maybe it has been destroyed.");
        }

    }

    public static class PermissionDeniedException extends Exception {
        public PermissionDeniedException() {

        }
    }
}
