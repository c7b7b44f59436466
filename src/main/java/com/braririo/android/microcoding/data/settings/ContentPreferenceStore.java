/*
 * Stores typed settings by reading and writing them through the ContentResolver at one URI per
 * SettingKey, which PreferenceProvider serves. set and get dispatch on the key's valueType:
 * booleans, numbers and strings go as themselves, and any other type is stored as a Gson JSON
 * string. Listeners are tracked per key in a static map shared by every instance. The first
 * listener for a key creates and registers a ContentObserver on that key's URI, and each later
 * change notifies all of that key's listeners. The set of known keys is found once, by reflection
 * over SettingKey's fields.
 */
package com.braririo.android.microcoding.data.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.braririo.lib.crypto.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class ContentPreferenceStore implements PreferenceStore {

    private final Context context;

    /**
     * Static, so listeners registered through any instance share one observer per key. It is
     * pre-filled with a null value for every known key, which lets keyFromUri search keySet()
     * before any listener exists.
     */
    private static final Map<SettingKey, KeyObservers> holders = new ArrayMap<>();
    /**
     * Every SettingKey constant found by loadKeys; it backs classForKey and the all-keys case of
     * addListener.
     */
    private static final SettingKey[] allKeys;

    static {
        allKeys = loadKeys();
        for (SettingKey key : allKeys) {
            holders.put(key, null);
        }
    }

    /**
     * Keeps only fields whose declared type is exactly SettingKey and reads them statically with
     * get(null); other fields are just logged. An IllegalAccessException ends the scan, and the
     * keys gathered so far are returned.
     */
    private static SettingKey[] loadKeys() {
        List<SettingKey> keys = new ArrayList<>();
        Field[] fields = SettingKey.class.getDeclaredFields();
        try {
            for (Field field : fields) {
                if (field.getType() == SettingKey.class) {
                    keys.add((SettingKey) field.get(null));
                } else {
                    Logger.verbose("Field " + field.getName() + " is filtered out");
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return keys.toArray(new SettingKey[keys.size()]);
    }

    public ContentPreferenceStore(@NonNull Context context) {
        // Keeps the application context, which is also the context every KeyObservers created from
        // this store will hold.
        this.context = context.getApplicationContext();
    }

    @Override
    public void addListener(@NonNull SettingListener listener) {
        // Checked despite @NonNull; a null listener is logged and ignored instead of failing.
        if (listener == null) {
            Logger.warn("Ignore adding a null listener");
        } else {
            SettingKey[] keys = listener.getKeys();
            // A listener whose getKeys() returns null is registered for every known key.
            if (keys == null) {
                registerListeners(allKeys, listener);
            } else {
                registerListeners(keys, listener);
            }
        }
    }

    /**
     * Register a listener to every key
     *
     * @param keys     The keys to register a listener to
     * @param listener the listener
     *
     * @see #holders
     */
    private void registerListeners(SettingKey[] keys, SettingListener listener) {
        KeyObservers holder;
        for (SettingKey key : keys) {
            holder = holders.get(key);
            // The holder is created on the first listener for a key and then reused. Creating it
            // replaces the null placeholder put in by the static initializer.
            if (holder == null) {
                holder = new KeyObservers(context, uriForKey(key));
                holders.put(key, holder);
            }
            holder.addListener(listener);
        }
    }

    @Override
    public <T> void set(SettingKey key, T value) {
        // The type comes from the key, not the value, so a value of another type fails with a
        // ClassCastException in the cast for its branch.
        Class resolved = key.valueType;
        if (resolved == Boolean.class || resolved == boolean.class) {
            updateBoolean(context, key, (Boolean) value);
        } else if (resolved == Integer.class || resolved == int.class) {
            updateInt(context, key, (Integer) value);
        } else if (resolved == Long.class || resolved == long.class) {
            updateLong(context, key, (Long) value);
        } else if (resolved == Float.class || resolved == float.class) {
            updateFloat(context, key, (Float) value);
        } else if (resolved == String.class) {
            updateString(context, key, (String) value);
        } else {
            // Any type not listed above is stored as its Gson JSON text through the string path.
            String tmp = new Gson().toJson(value);
            updateString(context, key, tmp);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull SettingKey<T> key) {
        T ret = null;
        Class<T> resolved = key.valueType;
        if (resolved == Boolean.class || resolved == boolean.class) {
            ret = (T) queryBoolean(context, key, (Boolean) key.defaultValue);
        } else if (resolved == Integer.class || resolved == int.class) {
            ret = (T) queryInt(context, key, (Integer) key.defaultValue);
        } else if (resolved == Long.class || resolved == long.class) {
            ret = (T) queryLong(context, key, (Long) key.defaultValue);
        } else if (resolved == Float.class || resolved == float.class) {
            ret = (T) queryFloat(context, key, (Float) key.defaultValue);
        } else if (resolved == String.class) {
            ret = (T) queryString(context, key, (String) key.defaultValue);
        } else {
            // "" serves as the not-found marker. An empty or missing stored string returns the
            // key's default, and anything else is parsed by Gson into the key's valueType.
            String tmp = queryString(context, key, "");
            ret = (TextUtils.isEmpty(tmp)) ? (T) key.defaultValue : new Gson().fromJson(tmp, resolved);
        }
        return ret;
    }

    /**
     * Each static query and update is synchronized on the class, so reads and writes made through
     * these helpers in one process run one at a time.
     */
    static synchronized Boolean queryBoolean(Context context, SettingKey key, boolean defaultValue) {
        Uri uri = uriForName(key.key);
        // The provider returns 1 for true and -1 for false, so only 1 counts as true. The default
        // is turned into 1 or 0 so that an absent row yields it unchanged; e.g. default false
        // gives 0, and 0 == 1 is false.
        int val = (defaultValue) ? 1 : 0;
        // No selection is sent, so the provider looks up the value type itself with classForKey.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        // The provider answers a missing key with a null cursor, which keeps the default value.
        if (c != null && c.moveToFirst()) {
            val = c.getInt(c.getColumnIndex("value"));
        }
        closeCursor(c);
        return val == 1;
    }

    static synchronized Integer queryInt(Context context, SettingKey key, int defaultValue) {
        Uri uri = uriForName(key.key);
        int val = defaultValue;
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            val = c.getInt(c.getColumnIndex("value"));
        }
        closeCursor(c);
        return val;
    }

    static synchronized Long queryLong(Context context, SettingKey key, long defaultValue) {
        Uri uri = uriForName(key.key);
        long val = defaultValue;
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            val = c.getLong(c.getColumnIndex("value"));
        }
        closeCursor(c);
        return val;
    }

    static synchronized Float queryFloat(Context context, SettingKey key, float defaultValue) {
        Uri uri = uriForName(key.key);
        float val = defaultValue;
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            val = c.getFloat(c.getColumnIndex("value"));
        }
        closeCursor(c);
        return val;
    }

    static synchronized String queryString(Context context, SettingKey key, String defaultValue) {
        Uri uri = uriForName(key.key);
        String val = defaultValue;
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null && c.moveToFirst()) {
            val = c.getString(c.getColumnIndex("value"));
            if (!TextUtils.isEmpty(val)) {
                int lastIdx = val.length() - 1;
                Logger.debug("check lastIdx=" + lastIdx + ", value=" + val);
                // Strips one pair of surrounding double quotes when the value has at least two
                // characters, e.g. "\"abc\"" becomes "abc". A lone '"' has lastIdx 0 and stays as
                // it is.
                if (lastIdx > 0 && val.charAt(0) == '"' && val.charAt(lastIdx) == '"') {
                    val = val.substring(1, lastIdx);
                }
            }
        }
        closeCursor(c);
        return val;
    }

    static synchronized void updateBoolean(Context context, SettingKey key, boolean value) {
        Uri uri = uriForName(key.key);
        ContentValues values = new ContentValues();
        // The provider reads only "value"; the key it writes is taken from the URI's last path
        // segment.
        values.put("key", key.key);
        values.put("value", value);
        // Sent with no selection, so the provider resolves the stored type from the key name by
        // classForKey.
        context.getContentResolver().update(uri, values, null, null);
    }

    static synchronized void updateInt(Context context, SettingKey key, int value) {
        Uri uri = uriForName(key.key);
        ContentValues values = new ContentValues();
        values.put("key", key.key);
        values.put("value", value);
        context.getContentResolver().update(uri, values, null, null);
    }

    static synchronized void updateLong(Context context, SettingKey key, long value) {
        Uri uri = uriForName(key.key);
        ContentValues values = new ContentValues();
        values.put("key", key.key);
        values.put("value", value);
        context.getContentResolver().update(uri, values, null, null);
    }

    static synchronized void updateFloat(Context context, SettingKey key, float value) {
        Uri uri = uriForName(key.key);
        ContentValues values = new ContentValues();
        values.put("key", key.key);
        values.put("value", value);
        context.getContentResolver().update(uri, values, null, null);
    }

    static synchronized void updateString(Context context, SettingKey key, String value) {
        Uri uri = uriForName(key.key);
        ContentValues values = new ContentValues();
        values.put("key", key.key);
        values.put("value", value);
        context.getContentResolver().update(uri, values, null, null);
    }

    /**
     * Accepts null and already-closed cursors, so the query helpers can call it on every path.
     */
    static synchronized void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Look up the value type bound to a key
     *
     * @param key The key to query
     *
     * @return The value type of the matching {@link SettingKey}
     *
     * @throws IllegalStateException if no {@link SettingKey} has this key
     */
    public static Class classForKey(String key) {
        // Linear scan over all known keys; PreferenceProvider calls this when a request carries no
        // selection.
        for (SettingKey setting : allKeys) {
            if (key.equals(setting.key)) {
                return setting.valueType;
            }
        }
        throw new IllegalStateException("Unknown key");
    }

    /**
     * Build a Uri for the key, which matches the URI scheme of {@link PreferenceProvider}
     *
     * @param key the key
     *
     * @return the Uri that match PreferenceProvider's format
     */
    private static Uri uriForKey(SettingKey key) {
        // A null key maps to the base URI, which addresses every setting at once.
        return (key == null) ? baseUri() : uriForName(key.key);
    }

    /**
     * Returns the known key whose name equals the URI's last path segment, or null when none
     * matches. The reset to null after each miss is what makes a search that runs out return null.
     */
    private static SettingKey keyFromUri(Uri uri) {
        SettingKey key = null;
        String name = uri.getLastPathSegment();
        Iterator<SettingKey> keys = holders.keySet().iterator();
        while (keys.hasNext()) {
            key = keys.next();
            if (key.key.equals(name)) {
                break;
            }
            key = null;
        }
        return key;
    }

    /**
     * Build the base Uri that match PreferenceProvider's format
     *
     * @return the Uri
     */
    public static Uri baseUri() {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(PreferenceProvider.AUTHORITY)
                .path("PreferenceProvider").build();
    }

    /**
     * Build the URI for the name, which matches PreferenceProvider's format
     *
     * @param name the name as the last path segment
     *
     * @return the Uri that contains the name as the last path segment
     */
    public static Uri uriForName(String name) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(PreferenceProvider.AUTHORITY)
                .path("PreferenceProvider")
                .appendPath(name)
                .build();
    }

    private static class SettingObserver extends ContentObserver {

        KeyObservers holder;

        /**
         * Creates a content observer.
         *
         * @param handler The handler to run {@link #onChange} on, or null if none.
         */
        public SettingObserver(Handler handler, KeyObservers holder) {
            super(handler);
            this.holder = holder;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The observer is registered with notifyForDescendants set, but this equality check
            // drops every notification whose URI is not exactly the key's own.
            if (uri.equals(holder.getUri())) {
                for (SettingListener listener : holder.getListeners()) {
                    // Each listener gets the SettingKey resolved from the URI, which is null if
                    // the name matches no known key.
                    listener.onChanged(keyFromUri(uri));
                }
            }
        }
    }

    private static class KeyObservers {
        /**
         * A sorted set ordered by SettingListener.compareTo, which compares toString() values; a
         * second listener with the same toString() as one already present is not added.
         */
        final Set<SettingListener> listeners;

        final Uri uri;

        /**
         * Weak, so this static holder does not keep the context alive; if the context has been
         * collected, no observer is registered.
         */
        WeakReference<Context> contextRef;

        SettingObserver observer;

        KeyObservers(Context context, Uri uri) {
            this.contextRef = new WeakReference<>(context);
            this.uri = uri;
            this.listeners = new ConcurrentSkipListSet<>();
        }

        void addListener(SettingListener listener) {
            boolean isEmpty = listeners.isEmpty();
            listeners.add(listener);
            // The observer is created and registered only when the set goes from empty to holding
            // this first listener. Later listeners reuse it, and a rejected duplicate leaves the
            // size unchanged.
            if (listeners.size() == 1 && isEmpty) {
                observer = new SettingObserver(null, this);
                Context context = contextRef.get();
                if (context != null) {
                    context.getContentResolver().registerContentObserver(uri, true, observer);
                }
            }
        }

        Uri getUri() {
            return uri;
        }

        Set<SettingListener> getListeners() {
            return listeners;
        }

    }
}
