/*
 * Stores and reads UI model objects in Realm database files and returns each result as an RxJava
 * Observable. A static table maps each UI model class to a Realm file name, a Realm model class
 * and a key field name. Every public method looks up the entry for mUiClass and passes a function
 * that works on an open Realm to RealmObservable. UI and Realm objects are converted both ways by
 * reflection, pairing each setter on the destination with a getter on the source. Results read
 * from Realm are copied into new mUiClass instances before they are emitted.
 */
package com.braririo.android.microcoding.data.database;

import android.support.v4.util.ArrayMap;

import com.braririo.android.microcoding.data.model.Contact;
import com.braririo.android.microcoding.data.model.MCProgram;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

@Deprecated
public class RealmDataService<U> implements DataService<U> {
    private static final String TAG = "RealmDataService";

    private static final String STORYBOX_REALM_NAME = "story.realm";
    private static final String FOOD_REALM_NAME = "food.realm";
    private static final String ACHIEVEMENT_REALM_NAME = "achievement.realm";
    private static final String MAGIC_PROP_REALM_NAME = "magicprop.realm";
    private static final String DECO_REALM_NAME = "deco.realm";
    private static final String CALL_RECORD_REALM_NAME = "call_record.realm";
    private static final String CONTACT_REALM_NAME = "contact.realm";

    /**
     * Keyed by UI model class and filled once in the static block. A class with no entry gets a
     * null mapping, so each public method then throws a NullPointerException at
     * mapping.getFileName().
     */
    private final static Map<Class, RealmDataMapping> DATA_MAPPING_MAP = new ArrayMap<>();

    /**
     * Selects the mapping entry, and is the class instantiated whenever a Realm result is copied
     * back for emission.
     */
    private final Class<U> mUiClass;

    static {
        // The third argument is the key field name; it is both the Realm field queried and the
        // base of the UI getter name that performRealmQuery builds.
        DATA_MAPPING_MAP.put(Contact.class, new RealmDataMapping<>(CONTACT_REALM_NAME, RealmContact.class, "xiaomiId"));
        DATA_MAPPING_MAP.put(MCProgram.class, new RealmDataMapping<>("microcoding.realm", RealmMCProgram.class, "id"));
    }

    /**
     * Holds the three facts one UI class needs: the file to open, the Realm class to query or
     * create, and the key field used for lookups.
     */
    private static class RealmDataMapping<R extends RealmObject> {
        final String mFileName;
        final Class<R> mRealmModelClass;
        String mPrimaryFieldName;

        RealmDataMapping(String fileName, Class<R> realmModelClass, String primaryFieldName) {
            mFileName = fileName;
            mRealmModelClass = realmModelClass;
            mPrimaryFieldName = primaryFieldName;
        }

        String getFileName() {
            return mFileName;
        }

        Class<R> getRealmModelClass() {
            return mRealmModelClass;
        }

        String getPrimaryFieldName() {
            return mPrimaryFieldName;
        }
    }

    public RealmDataService(Class<U> uiClass) {
        mUiClass = uiClass;
    }

    @Override
    public Observable<U> add(U uiModel) {
        RealmDataMapping mapping = DATA_MAPPING_MAP.get(mUiClass);
        return add(mapping.getFileName(), uiModel, mapping.getRealmModelClass());
    }

    /**
     * The UI model is copied into a new realmClass instance, written, and the managed row that
     * Realm returns is copied back into a new mUiClass instance.
     */
    private <R extends RealmObject> Observable<U> add(String fileName, final U uiModel, final Class<R> realmClass) {
        return RealmObservable.object(fileName, new Function<Realm, R>() {
            @Override
            public R apply(Realm rx) throws Exception {
                // copyToRealmOrUpdate replaces an existing row with the same key instead of
                // failing, so adding a duplicate key acts as an overwrite.
                return rx.copyToRealmOrUpdate(RealmDataService.copy(realmClass, uiModel));
            }
        }).map(new Function<R, U>() {
            @Override
            public U apply(R r) throws Exception {
                return RealmDataService.copy(mUiClass, r);
            }
        });
    }

    @Override
    public Observable<Boolean> delete(U uiModel) {
        RealmDataMapping mapping = DATA_MAPPING_MAP.get(mUiClass);
        return delete(mapping.getFileName(), uiModel, mapping.getRealmModelClass(), mapping.getPrimaryFieldName());
    }

    /**
     * Builds an equality query on the key field, using the value read from uiModel's own getter,
     * and deletes every row it matches; the emitted Boolean is whatever deleteAllFromRealm
     * reports.
     */
    private <R extends RealmObject> Observable<Boolean> delete(String fileName, final U uiModel, final Class<R> realmClass, final String field) {
        return RealmObservable.generalObject(fileName, new Function<Realm, Boolean>() {
            @Override
            public Boolean apply(Realm rx) throws Exception {
                RealmQuery<R> realmQuery = RealmDataService.performRealmQuery(rx, realmClass, field, uiModel);
                return realmQuery.findAll().deleteAllFromRealm();
            }
        });
    }

    @Override
    public Observable<U> modify(U oldModel, U newModel) {
        RealmDataMapping mapping = DATA_MAPPING_MAP.get(mUiClass);
        return modify(mapping.getFileName(), oldModel, newModel, mapping.getRealmModelClass(), mapping.getPrimaryFieldName());
    }

    /**
     * oldModel supplies only the key value. newModel's values are then copied onto an unmanaged
     * copy of the matched record, using the setters declared on that copy's runtime class.
     */
    private <R extends RealmObject> Observable<U> modify(String fileName, final U oldModel, final U newModel, final Class<R> realmClass, final String field) {
        return RealmObservable.object(fileName, new Function<Realm, R>() {
            @Override
            public R apply(Realm rx) throws Exception {
                RealmQuery<R> realmQuery = RealmDataService.performRealmQuery(rx, realmClass, field, oldModel);
                // copyFromRealm gives a detached copy whose declared setters then receive
                // newModel's values. The key setter is among them, so newModel's key is the one
                // written, and copyToRealmOrUpdate updates or creates the row with that key.
                return rx.copyToRealmOrUpdate(RealmDataService.copy(rx.copyFromRealm(realmQuery.findFirst()), newModel));
            }
        }).map(new Function<R, U>() {
            @Override
            public U apply(R r) throws Exception {
                return RealmDataService.copy(mUiClass, r);
            }
        });
    }

    @Override
    public Observable<U> query(String pk) {
        RealmDataMapping mapping = DATA_MAPPING_MAP.get(mUiClass);
        return query(mapping.getFileName(), mapping.getRealmModelClass(), mapping.getPrimaryFieldName(), pk);
    }

    /**
     * The key is matched with equalTo(field, String), so this lookup works only when the key field
     * is a String field.
     */
    private <R extends RealmObject> Observable<U> query(String fileName, final Class<R> realmClass, final String field, final String pk) {
        return RealmObservable.object(fileName, new Function<Realm, R>() {
            @Override
            public R apply(Realm rx) throws Exception {
                return rx.where(realmClass).equalTo(field, pk).findFirst();
            }
        }).map(new Function<R, U>() {
            @Override
            public U apply(R r) throws Exception {
                return RealmDataService.copy(mUiClass, r);
            }
        });
    }

    @Override
    public Observable<List<U>> queryAll() {
        RealmDataMapping mapping = DATA_MAPPING_MAP.get(mUiClass);
        return queryAll(mapping.getFileName(), mapping.getRealmModelClass());
    }

    /**
     * Each row becomes a new mUiClass instance in result order; an empty table yields an empty
     * list.
     */
    private <R extends RealmObject> Observable<List<U>> queryAll(String fileName, final Class<R> realmClass) {
        return RealmObservable.results(fileName, new Function<Realm, RealmResults<R>>() {
            @Override
            public RealmResults<R> apply(Realm rx) throws Exception {
                return rx.where(realmClass).findAll();
            }
        }).map(new Function<RealmResults<R>, List<U>>() {
            @Override
            public List<U> apply(RealmResults<R> rs) throws Exception {
                List<U> result = new ArrayList<>(rs.size());
                for (R r : rs) {
                    U item = RealmDataService.copy(mUiClass, r);
                    result.add(item);
                }
                return result;
            }
        });
    }

    @Override
    public Observable<Object> addAll(final Collection<U> uiModels) {
        RealmDataMapping mapping = DATA_MAPPING_MAP.get(mUiClass);
        return addAll(mapping.getFileName(), uiModels, mapping.getRealmModelClass());
    }

    /**
     * Every model is converted before rx.copyToRealmOrUpdate(list) runs, so a reflection failure on any item means
     * no list is passed at all. An empty collection passes an empty list. The new Object() is a
     * non-null completion value, because RxJava 2 does not allow null emissions.
     */
    private <R extends RealmObject> Observable<Object> addAll(String fileName, final Collection<U> uiModels, final Class<R> realmClass) {
        return RealmObservable.generalObject(fileName, new Function<Realm, Object>() {
            @Override
            public Object apply(Realm rx) throws Exception {
                List<R> list = new ArrayList<>();
                for (U u : uiModels) {
                    list.add(RealmDataService.copy(realmClass, u));
                }
                rx.copyToRealmOrUpdate(list);
                return new Object();
            }
        });
    }

    /**
     * A query with no condition matches every row of the Realm class in this file.
     */
    @Override
    public Observable<Boolean> deleteAll() {
        RealmDataMapping mapping = DATA_MAPPING_MAP.get(mUiClass);
        String fileName = mapping.getFileName();
        final Class realmClass = mapping.getRealmModelClass();
        return RealmObservable.generalObject(fileName, new Function<Realm, Boolean>() {
            @Override
            public Boolean apply(Realm rx) throws Exception {
                RealmQuery rs = rx.where(realmClass);
                return rs.findAll().deleteAllFromRealm();
            }
        });
    }

    @Override
    public Observable<Object> addAllFromJson(final InputStream jsonStream) {
        RealmDataMapping mapping = DATA_MAPPING_MAP.get(mUiClass);
        String fileName = mapping.getFileName();
        final Class realmClass = mapping.getRealmModelClass();
        return RealmObservable.generalObject(fileName, new Function<Realm, Object>() {
            @Override
            public Object apply(Realm rx) throws Exception {
                rx.createAllFromJson(realmClass, jsonStream);
                return new Object();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <D, S> D copy(Class<D> dstClass, S src) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        return copy(dstClass.getConstructor().newInstance(), src);
    }

    @SuppressWarnings("unchecked")
    private static <D, S> D copy(D dstInstance, S srcInstance) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        for (Method setter : filterSetters(dstInstance.getClass().getDeclaredMethods())) {
            String capitalizedFieldName = setter.getName().substring(3);
            Method getter = srcInstance.getClass().getMethod("get" + capitalizedFieldName);
            Object value = getter.invoke(srcInstance);

            setter.invoke(dstInstance, value);
        }
        return dstInstance;
    }

    /**
     * Selection is by name prefix only, so any declared method whose name starts with set is
     * treated as a setter, whatever its parameters.
     */
    private static List<Method> filterSetters(Method[] methods) {
        List<Method> result = new ArrayList<>();
        for (Method method : methods) {
            String name = method.getName();
            if (name.startsWith("set")) {
                result.add(method);
            }
        }
        return result;
    }

    /**
     * Create an appropriate {@link RealmQuery} with type interpretation
     */
    @SuppressWarnings("unchecked")
    private static <R extends RealmObject, U> RealmQuery<R> performRealmQuery(Realm rx, Class<R> realmClass, String field, U uiModel) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, UnknownReturnTypeException {
        // For field "id" the getter is getId, found with getDeclaredMethod, so it must be declared
        // on the UI model's own class. The simple name of its return type picks the equalTo
        // overload. A primitive such as int comes back boxed from invoke and is cast to Integer.
        // Any type not listed, a custom class for example, throws UnknownReturnTypeException.
        String getterMethodName = "get" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        Method getter = uiModel.getClass().getDeclaredMethod(getterMethodName);
        String retType = getter.getReturnType().getSimpleName();

        RealmQuery<R> realmQuery = rx.where(realmClass);
        switch (retType) {
            case "String":
                realmQuery = realmQuery.equalTo(field, (String) getter.invoke(uiModel));
                break;
            case "boolean":
            case "Boolean":
                realmQuery = realmQuery.equalTo(field, (Boolean) getter.invoke(uiModel));
                break;
            case "byte":
            case "Byte":
                realmQuery = realmQuery.equalTo(field, (Byte) getter.invoke(uiModel));
                break;
            case "byte[]":
                realmQuery = realmQuery.equalTo(field, (byte[]) getter.invoke(uiModel));
                break;
            case "Date":
                realmQuery = realmQuery.equalTo(field, (Date) getter.invoke(uiModel));
                break;
            case "Double":
            case "double":
                realmQuery = realmQuery.equalTo(field, (Double) getter.invoke(uiModel));
                break;
            case "Float":
            case "float":
                realmQuery = realmQuery.equalTo(field, (Float) getter.invoke(uiModel));
                break;
            case "Integer":
            case "int":
                realmQuery = realmQuery.equalTo(field, (Integer) getter.invoke(uiModel));
                break;
            case "Long":
            case "long":
                realmQuery = realmQuery.equalTo(field, (Long) getter.invoke(uiModel));
                break;
            case "Short":
            case "short":
                realmQuery = realmQuery.equalTo(field, (Short) getter.invoke(uiModel));
                break;
            default:
                throw new UnknownReturnTypeException("Unknown UI model getter return type: " + retType);
        }

        return realmQuery;
    }
}
