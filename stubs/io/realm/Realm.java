// Stand-in for Realm's io.realm.Realm (the native database cannot load on a JVM): a small
// in-memory object store. Each realm file has one store, shared by every Realm instance opened on
// it in the process. Objects are keyed by their primary key, the field "id". A write transaction
// works on its own copy of the rows and, on commit, writes back the rows it changed.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm implements Closeable {
    private static final String PRIMARY_KEY = "id";
    /**
     * Stores live only in memory and vanish with the process, unlike Realm's file-backed data.
     */
    private static final Map<String, Map<Class<?>, Map<Object, RealmModel>>> STORES = new HashMap<>();
    static File directory;

    private final Map<Class<?>, Map<Object, RealmModel>> store;
    private Map<Class<?>, Map<Object, RealmModel>> working;
    private Map<Class<?>, Set<Object>> changed;

    private Realm(Map<Class<?>, Map<Object, RealmModel>> store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            Map<Class<?>, Map<Object, RealmModel>> store = STORES.get(configuration.getPath());
            if (store == null) {
                store = new HashMap<>();
                STORES.put(configuration.getPath(), store);
            }
            // Each call gives a new instance, unlike Realm, which returns the thread's cached,
            // reference-counted instance.
            return new Realm(store);
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Transactions on different instances may overlap, and the later commit wins per row, unlike
     * Realm, which runs one write transaction at a time.
     */
    public void beginTransaction() {
        if (working != null) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        Map<Class<?>, Map<Object, RealmModel>> copy = new HashMap<>();
        synchronized (store) {
            for (Map.Entry<Class<?>, Map<Object, RealmModel>> table : store.entrySet()) {
                Map<Object, RealmModel> rows = new LinkedHashMap<>();
                for (Map.Entry<Object, RealmModel> row : table.getValue().entrySet()) {
                    rows.put(row.getKey(), manage(copyFields(row.getValue(), newInstance(row.getValue().getClass()))));
                }
                copy.put(table.getKey(), rows);
            }
        }
        working = copy;
        changed = new HashMap<>();
    }

    public void commitTransaction() {
        checkInTransaction();
        synchronized (store) {
            for (Map.Entry<Class<?>, Set<Object>> table : changed.entrySet()) {
                Map<Object, RealmModel> rows = working.get(table.getKey());
                Map<Object, RealmModel> target = store.get(table.getKey());
                if (target == null) {
                    target = new LinkedHashMap<>();
                    store.put(table.getKey(), target);
                }
                for (Object key : table.getValue()) {
                    if (rows.containsKey(key)) {
                        // The stored row is replaced by the working copy, so objects read before
                        // the transaction keep their old values, unlike Realm's live objects.
                        target.put(key, rows.get(key));
                    } else {
                        target.remove(key);
                    }
                }
            }
        }
        working = null;
        changed = null;
    }

    public void cancelTransaction() {
        working = null;
        changed = null;
    }

    @Override
    public void close() {
        cancelTransaction();
    }

    /**
     * Stores a copy of the object, replacing the stored object with the same primary key.
     *
     * @return the stored (managed) object
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // A null object fails with NullPointerException below, unlike Realm, which throws
        // IllegalArgumentException.
        checkInTransaction();
        if (object instanceof RealmObject && ((RealmObject) object).realm == this) {
            markChanged(object.getClass(), primaryKey(object));
            return object;
        }
        Map<Object, RealmModel> rows = table(object.getClass());
        Object key = primaryKey(object);
        RealmModel row = rows.get(key);
        if (row == null) {
            row = manage(newInstance(object.getClass()));
            rows.put(key, row);
        }
        // Fields are copied by reference, so linked objects and lists are shared rather than
        // copied into the store as Realm does.
        copyFields(object, row);
        markChanged(object.getClass(), key);
        return (E) row;
    }

    /** An unmanaged copy of a stored object, as Realm gives for detached editing. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        // An unmanaged object is copied too, unlike Realm, which throws IllegalArgumentException
        // for it.
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        return (E) copyFields(object, newInstance(object.getClass()));
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            result.add(copyToRealmOrUpdate(object));
        }
        return result;
    }

    /** Reads a JSON array of objects of the class and stores each, as copyToRealmOrUpdate does. */
    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, InputStream inputStream) throws IOException {
        Gson gson = new Gson();
        for (JsonElement element : new JsonParser().parse(new InputStreamReader(inputStream, "UTF-8")).getAsJsonArray()) {
            copyToRealmOrUpdate(gson.fromJson(element, clazz));
        }
    }

    /** The objects of the class, in the order they were first stored. */
    @SuppressWarnings("unchecked")
    <E> List<E> rows(Class<E> clazz) {
        if (working != null) {
            return new ArrayList<>((Collection<E>) (Collection<?>) table(clazz).values());
        }
        synchronized (store) {
            Map<Object, RealmModel> rows = store.get(clazz);
            return rows == null ? new ArrayList<E>() : new ArrayList<>((Collection<E>) (Collection<?>) rows.values());
        }
    }

    void delete(RealmModel object) {
        checkInTransaction();
        Object key = primaryKey(object);
        table(object.getClass()).remove(key);
        markChanged(object.getClass(), key);
    }

    private Map<Object, RealmModel> table(Class<?> clazz) {
        Map<Object, RealmModel> rows = working.get(clazz);
        if (rows == null) {
            rows = new LinkedHashMap<>();
            working.put(clazz, rows);
        }
        return rows;
    }

    private void markChanged(Class<?> clazz, Object key) {
        Set<Object> keys = changed.get(clazz);
        if (keys == null) {
            keys = new HashSet<>();
            changed.put(clazz, keys);
        }
        keys.add(key);
    }

    private void checkInTransaction() {
        if (working == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private RealmModel manage(RealmModel row) {
        if (row instanceof RealmObject) {
            ((RealmObject) row).realm = this;
        }
        return row;
    }

    private static Object primaryKey(RealmModel object) {
        try {
            return field(object.getClass(), PRIMARY_KEY).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
    }

    private static RealmModel newInstance(Class<?> clazz) {
        try {
            return (RealmModel) clazz.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create an object of " + clazz, e);
        }
    }

    private static RealmModel copyFields(RealmModel from, RealmModel to) {
        for (Class<?> c = from.getClass(); c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    try {
                        f.setAccessible(true);
                        f.set(to, f.get(from));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return to;
    }

    /** The named field, declared on the class or a superclass; IllegalArgumentException if none. */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }
}
