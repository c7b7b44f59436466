/*
 * Pairs a key with a value; the constructor rejects a null or empty key but accepts any value,
 * including null.
 */
package com.google.blockly.model;

import android.text.TextUtils;

public class Option {
    public String key;
    public String value;

    Option(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Dropdown option key cannot be null or empty");
        }

        this.key = key;
        this.value = value;
    }
}
