/*
 * Checked exception that only carries a message and adds no fields or behavior beyond Exception.
 */
package com.braririo.android.microcoding.data.database;

public class UnknownReturnTypeException extends Exception {
    public UnknownReturnTypeException(String message) {
        super(message);
    }
}
