/*
 * Serves settings from one SharedPreferences file over two URIs: PreferenceProvider for all
 * settings and PreferenceProvider/<key> for one. query answers with a one-row key/value cursor,
 * and update writes a typed value. delete on the base URI clears every setting, and insert is
 * refused. The Java type of a key comes from a class name passed as the selection, or else from
 * ContentPreferenceStore.classForKey. Changes are announced through notifyChange, which drives the
 * observers registered by ContentPreferenceStore.
 */
package com.braririo.android.microcoding.data.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class PreferenceProvider extends ContentProvider {

    private final static String TAG = "PreferenceProvider";

    /**
     * The fully qualified class name, which ContentPreferenceStore uses as the authority when it
     * builds URIs.
     */
    public final static String AUTHORITY = PreferenceProvider.class.getName();

    /**
     * The preferences file name is the PreferenceStore package name with ".app_pref" appended.
     */
    private static final String prefsName = PreferenceStore.class.getPackage().getName() + ".app_pref";
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int MATCHED_SINGLE = 2000;

    static {
        // Match code 1000 is the bare base path; delete is the only method that acts on it.
        URI_MATCHER.addURI(AUTHORITY, "PreferenceProvider", 1000);
        URI_MATCHER.addURI(AUTHORITY, "PreferenceProvider/*", MATCHED_SINGLE);
    }

    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        prefs = getPrefs();
        return true;
    }

    /**
     * Returns the cached instance if there is one. Otherwise it loads the file when a context
     * exists, or returns null when none does.
     */
    private SharedPreferences getPrefs() {
        if (prefs != null) {
            return prefs;
        }
        if (getContext() == null) {
            return null;
        }
        prefs = getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs;
    }

    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection,
                        @Nullable String selection, @Nullable String[] selectionArgs,
                        @Nullable String sortOrder) {
        // prefs may have been cleared to null by delete, so it is fetched again before use.
        if (prefs == null) {
            prefs = getPrefs();
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"key", "value"});
        Object val = null;
        Log.v(TAG, "query: uri=" + uri.toString());
        switch (URI_MATCHER.match(uri)) {
            case MATCHED_SINGLE:
                String key = uri.getLastPathSegment();
                // A missing key leaves val null, which turns into a null cursor below.
                if (prefs.contains(key)) {
                    Class resolved = resolveClass(key, selection);
                    if (resolved == Boolean.class) {
                        Boolean boolValue = prefs.getBoolean(key, false);
                        // Autoboxing a true value yields the cached Boolean.TRUE, so the identity
                        // check works. true becomes 1 and false becomes -1, and
                        // ContentPreferenceStore treats only 1 as true.
                        val = (boolValue == Boolean.TRUE) ? 1 : -1;
                    } else if (resolved == Integer.class) {
                        val = prefs.getInt(key, -1);
                    } else if (resolved == Long.class) {
                        val = prefs.getLong(key, -1L);
                    } else if (resolved == Float.class) {
                        val = prefs.getFloat(key, -1f);
                    } else {
                        // Strings, any class Class.forName could not load (null), and Gson-stored
                        // objects are all read back as strings.
                        val = prefs.getString(key, "");
                    }
                }
                Log.v(TAG, "query: value=" + val);
                if (val != null) {
                    cursor.addRow(new Object[]{key, val});
                } else {
                    // A missing key yields no cursor, so callers fall back to their defaults
                    cursor = null;
                }
                break;
            default:
                // An unmatched URI returns the empty cursor with columns but no rows, whereas a
                // missing key returns null.
                Log.e(TAG, "query not match");
        }
        return cursor;
    }

    /**
     * With an empty selection, classForKey is used and throws IllegalStateException for a name no
     * SettingKey has. Otherwise the selection is loaded as a class name, and failure gives null.
     */
    private Class<?> resolveClass(String key, String selection) {
        Class resolved = null;
        if (TextUtils.isEmpty(selection)) {
            resolved = ContentPreferenceStore.classForKey(key);
        } else {
            try {
                resolved = Class.forName(selection);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Can't retrieve class from selection");
            }
        }
        return resolved;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Writes go through update, where SharedPreferences put creates a missing key as well as
        // replacing an existing one.
        throw new IllegalStateException("Insert not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection,
                      @Nullable String[] selectionArgs) {
        if (prefs == null) {
            prefs = getPrefs();
        }
        int count = 0;
        switch (URI_MATCHER.match(uri)) {
            case 1000:
                // Only the base URI clears anything; count is the number of entries that existed
                // before clearing, and a key URI returns 0.
                Map<String, ?> copy = prefs.getAll();
                if (copy.size() > 0) {
                    count = copy.size();
                    prefs.edit().clear().apply();
                    // Dropped so the next call refetches the preferences through getPrefs.
                    prefs = null;
                }
                break;
            default:
                // do nothing
        }
        Log.v(TAG, "delete: count=" + count);
        // Change notification is sent only when something was actually removed.
        if (getContext() != null && count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values,
                      @Nullable String selection, @Nullable String[] selectionArgs) {
        // Rejects null values before any type is resolved.
        if (values == null) {
            throw new IllegalArgumentException("Null ContentValues");
        }
        if (prefs == null) {
            prefs = getPrefs();
        }
        switch (URI_MATCHER.match(uri)) {
            case MATCHED_SINGLE:
                String key = uri.getLastPathSegment();
                Class keyClass = resolveClass(key, selection);
                if (keyClass == Boolean.class) {
                    boolean bool = values.getAsBoolean("value");
                    // apply writes to disk asynchronously, but the in-memory SharedPreferences
                    // already holds the value, so a query that follows in this process sees it.
                    prefs.edit().putBoolean(key, bool).apply();
                    Log.v(TAG, "update: key=" + key + ", value=" + bool);
                } else if (keyClass == Integer.class) {
                    int num = values.getAsInteger("value");
                    prefs.edit().putInt(key, num).apply();
                    Log.v(TAG, "update: key=" + key + ", value=" + num);
                } else if (keyClass == Long.class) {
                    long num = values.getAsLong("value");
                    prefs.edit().putLong(key, num).apply();
                    Log.v(TAG, "update: key=" + key + ", value=" + num);
                } else if (keyClass == Float.class) {
                    float num = values.getAsFloat("value");
                    prefs.edit().putFloat(key, num).apply();
                    Log.v(TAG, "update: key=" + key + ", value=" + num);
                } else {
                    String str = values.getAsString("value");
                    prefs.edit().putString(key, str).apply();
                    Log.v(TAG, "update: key=" + key + ", value=" + str);
                }
                break;
            default:
                // do nothing
        }
        // Notifies even when the URI matched neither case.
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        // Returns 0 whether or not a value was written; the update helpers in
        // ContentPreferenceStore ignore the count.
        return 0;
    }
}
