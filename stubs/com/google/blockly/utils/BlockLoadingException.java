// Stand-in for the Blockly-for-Android core class of the same name (not served anywhere):
// only the members this project calls.
package com.google.blockly.utils;

/** Thrown when a block definition, a field definition or workspace XML cannot be loaded. */
public class BlockLoadingException extends Exception {
    public BlockLoadingException(String message) {
        super(message);
    }

    public BlockLoadingException(String message, Throwable cause) {
        super(message, cause);
    }
}
