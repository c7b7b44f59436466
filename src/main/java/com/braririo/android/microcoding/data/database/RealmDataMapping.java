/*
 * Static registry that links a domain class to the Realm file, Realm model class and primary field
 * name used to store it. A static initializer fills two entries, Contact and MCProgram, and
 * getMapping looks them up by class, returning null for any other class.
 */
package com.braririo.android.microcoding.data.database;

import android.support.v4.util.ArrayMap;

import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.model.MCProgram;

import io.realm.RealmObject;

import java.util.Map;

public class RealmDataMapping<R extends RealmObject> {

    /**
     * Written only in the static block; raw types let one map hold mappings for different model
     * classes.
     */
    private static final Map<Class, RealmDataMapping> DATA_MAPPING_MAP = new ArrayMap<>();

    static {
        DATA_MAPPING_MAP.put(
                Contact.class,
                new RealmDataMapping<>(
                        "contact.realm",
                        RealmContact.class,
                        "id"
                )
        );
        DATA_MAPPING_MAP.put(
                MCProgram.class,
                new RealmDataMapping<>(
                        "microcoding.realm",
                        RealmMCProgram.class,
                        "id"
                )
        );
    }

    private final String mFileName;
    private final Class<R> mRealmModelClass;
    private final String mPrimaryFieldName;

    /**
     * Package-private, so new mappings can only be created inside this package, as the static
     * block does.
     */
    RealmDataMapping(String fileName, Class<R> realmModelClass, String primaryFieldName) {
        mFileName = fileName;
        mRealmModelClass = realmModelClass;
        mPrimaryFieldName = primaryFieldName;
    }

    public String getFileName() {
        return mFileName;
    }

    public Class<R> getRealmModelClass() {
        return mRealmModelClass;
    }

    public String getPrimaryFieldName() {
        return mPrimaryFieldName;
    }

    public static RealmDataMapping getMapping(Class c) {
        return DATA_MAPPING_MAP.get(c);
    }

}
