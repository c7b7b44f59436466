package com.braririo.android.microcoding.data.settings;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

public interface PreferenceStore {

    /**
     * Add a listener to observe any changes of the setting specified by the keys
     *
     * @param listener the listener to add
     */
    void addListener(SettingListener listener);

    /**
     * Set a value to a setting
     *
     * @param key   The key to query
     * @param value The value to set
     * @param <T>   The type of the value
     */
    <T> void set(SettingKey key, T value);

    /**
     * Retrieve the value of a setting specified by a key
     *
     * @param key The key to query
     * @param <T> The type of the value
     *
     * @return The value
     */
    @WorkerThread
    @Nullable
    <T> T get(SettingKey<T> key);

    /**
     * Listeners are compared by toString(), not by identity.
     */
    abstract class SettingListener implements Comparable {
        /**
         * Get the keys in which changes in them are observable
         *
         * @return The array contains keys, if null, then all settings are observable
         */
        public abstract SettingKey[] getKeys();

        /**
         * Define the operations for a key, which is changed
         *
         * @param key the key in which its value is changed
         */
        public abstract void onChanged(SettingKey key);

        /**
         * Orders listeners by their toString() values and returns 0 when they match. A sorted
         * set such as the one in ContentPreferenceStore therefore keeps only the first of two
         * listeners with equal toString().
         */
        @Override
        public int compareTo(Object o) {
            return toString().compareTo(((SettingListener) o).toString());
        }

        /**
         * Check whether it is the same or not
         *
         * @param o the SettingListener
         *
         * @return 0 if the two are the same, otherwise -1
         */
        public int isSameKey(SettingListener o) {
            return (toString().equals(o.toString())) ? 0 : -1;
        }
    }
}
