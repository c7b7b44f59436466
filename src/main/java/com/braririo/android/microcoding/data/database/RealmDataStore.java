/*
 * Hands out one accessor per UI model class, which reads and writes that class's Realm records and
 * emits results as RxJava Observables. Query-based operations give the caller's Condition.Builder
 * a ConditionImpl that wraps a RealmQuery, take the query back from the returned condition and run
 * it inside a subclass of ObservableOnSubscribeRealmQuery; the other writes override get(Realm) on
 * a subclass of ObservableOnSubscribeRealm. UI and Realm objects are converted by reflection. For
 * classes in io.realm packages that conversion reads the realmSet$ accessors, and it picks an is
 * getter where a matching is field is found. update writes every field except the key onto the
 * stored record.
 */
package com.braririo.android.microcoding.data.database;

import android.text.TextUtils;

import com.braririo.lib.crypto.Logger;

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
import java.util.Date;
import java.util.List;

public class RealmDataStore implements RxDataStore {
    private static final String TAG = "RealmDataStore";

    @Override
    public <U> Accessor<U> where(Class<U> uiClass) {
        RealmDataMapping realmDataMapping = RealmDataMapping.getMapping(uiClass);
        return new AccessorImpl<>(uiClass, realmDataMapping);
    }

    /**
     * R is the Realm model class and U the UI model class; both the mapping and mUiClass are fixed
     * at construction and shared by every operation.
     */
    public static class AccessorImpl<R extends RealmObject, U> implements Accessor<U> {

        private final RealmDataMapping<R> mMapping;
        private final Class<U> mUiClass;

        AccessorImpl(Class<U> uiClass, RealmDataMapping<R> mapping) {
            mUiClass = uiClass;
            mMapping = mapping;
        }

        /**
         * Wraps the query so the caller's builder can add conditions to it.
         */
        private Condition createCondition(RealmQuery<R> query) {
            return new ConditionImpl<>(query);
        }

        @Override
        public Observable<Long> count(final Condition.Builder builder) {
            return Observable.create(new ObservableOnSubscribeRealmQuery<R, Long>(mMapping, mMapping.getRealmModelClass()) {

                @Override
                public Long perform(RealmQuery<R> query) throws Exception {
                    Condition condition = createCondition(query);
                    Condition setup = builder.setup(condition);

                    ConditionImpl<R> cond = (ConditionImpl<R>) setup;
                    RealmQuery<R> phaser = cond.getRealmQuery();

                    return phaser.count();
                }
            });
        }

        @Override
        public Observable<U> findFirst(final Condition.Builder builder) {
            return Observable.create(new ObservableOnSubscribeRealmQuery<R, R>(mMapping, mMapping.getRealmModelClass()) {

                @Override
                public R perform(RealmQuery<R> query) throws Exception {
                    Condition condition = createCondition(query);
                    Condition setup = builder.setup(condition);

                    ConditionImpl<R> cond = (ConditionImpl<R>) setup;
                    RealmQuery<R> phaser = cond.getRealmQuery();

                    return phaser.findFirst();
                }
            }).map(new Function<R, U>() {
                @Override
                public U apply(R rs) throws Exception {
                    return copy(mUiClass, rs);
                }
            });
        }

        @Override
        public Observable<List<U>> findAll(final Condition.Builder builder) {
            return Observable.create(new ObservableOnSubscribeRealmQuery<R, RealmResults<R>>(mMapping, mMapping.getRealmModelClass()) {
                @Override
                public RealmResults<R> perform(RealmQuery<R> query) throws Exception {
                    Condition condition = createCondition(query);
                    Condition setup = builder.setup(condition);

                    ConditionImpl<R> cond = (ConditionImpl<R>) setup;
                    RealmQuery<R> phaser = cond.getRealmQuery();

                    return phaser.findAll();
                }
            }).map(new Function<RealmResults<R>, List<U>>() {
                @Override
                public List<U> apply(RealmResults<R> rs) throws Exception {
                    List<U> result = new ArrayList<>(rs.size());
                    for (R record : rs) {
                        U object = copy(mUiClass, record);
                        result.add(object);
                    }
                    return result;
                }
            });
        }

        @Override
        public Observable<Boolean> deleteFirst(final Condition.Builder builder) {
            return Observable.create(new ObservableOnSubscribeRealmQuery<R, Boolean>(mMapping, mMapping.getRealmModelClass()) {

                @Override
                public Boolean perform(RealmQuery<R> query) throws Exception {
                    Condition condition = createCondition(query);
                    Condition setup = builder.setup(condition);

                    ConditionImpl<R> cond = (ConditionImpl<R>) setup;
                    RealmQuery<R> phaser = cond.getRealmQuery();
                    R record = phaser.findFirst();
                    if (record == null) {
                        return false;
                    }
                    record.deleteFromRealm();
                    return true;
                }
            });
        }

        @Override
        public Observable<Boolean> deleteAll(final Condition.Builder builder) {
            return Observable.create(new ObservableOnSubscribeRealmQuery<R, Boolean>(mMapping, mMapping.getRealmModelClass()) {

                @Override
                public Boolean perform(RealmQuery<R> query) throws Exception {
                    Condition condition = createCondition(query);
                    Condition setup = builder.setup(condition);

                    ConditionImpl<R> cond = (ConditionImpl<R>) setup;
                    RealmQuery<R> phaser = cond.getRealmQuery();

                    RealmResults<R> result = phaser.findAll();
                    result.deleteAllFromRealm();
                    return true;
                }
            });
        }

        @Override
        public Observable<U> add(final U uiModel) {
            return Observable.create(new ObservableOnSubscribeRealm<R>(mMapping.getFileName()) {
                @Override
                public R get(Realm rx) throws Exception {
                    // Transform UI model to Realm model and put to Realm
                    return rx.copyToRealmOrUpdate(copy(mMapping.getRealmModelClass(), uiModel));
                }
            }).map(new Function<R, U>() {
                @Override
                public U apply(R result) throws Exception {
                    return (U) copy(uiModel.getClass(), result);
                }
            });
        }

        @Override
        public Observable<List<U>> addAll(final List<U> data) {
            final Class<R> realmClass = mMapping.getRealmModelClass();

            return Observable.create(new ObservableOnSubscribeRealm<List<U>>(mMapping.getFileName()) {
                @Override
                public List<U> get(Realm rx) throws Exception {
                    // Transform UI model to Realm model and put to Realm
                    List<R> records = new ArrayList<>();
                    for (U datum : data) {
                        R record = copy(realmClass, datum);
                        records.add(record);
                    }
                    rx.copyToRealmOrUpdate(records);
                    return data;
                }
            });
        }

        @Override
        public Observable<U> update(final U uiModel) {
            return Observable.create(new ObservableOnSubscribeRealm<R>(mMapping.getFileName()) {
                @Override
                public R get(Realm rx) throws Exception {
                    // Query
                    RealmQuery<R> realmQuery = performRealmQuery(rx, mMapping.getRealmModelClass(), mMapping.getPrimaryFieldName(), uiModel);
                    // Get one
                    R realmModel = realmQuery.findFirst();
                    // Update data
                    realmModel = copyToRealmProxy(realmModel, uiModel);

                    // Replace data
                    return rx.copyToRealmOrUpdate(realmModel);
                }
            }).map(new Function<R, U>() {
                @Override
                public U apply(R result) throws Exception {
                    return (U) copy(uiModel.getClass(), result);
                }
            });
        }

        @Override
        public Observable<Object> addAllFromJson(final InputStream jsonStream) {
            final Class<R> realmClass = mMapping.getRealmModelClass();

            return Observable.create(new ObservableOnSubscribeRealm<Object>(mMapping.getFileName()) {
                @Override
                public Object get(Realm rx) throws Exception {
                    rx.createAllFromJson(realmClass, jsonStream);
                    return new Object();
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static <D, S> D copy(Class<D> dstClass, S src) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        return copy(dstClass.getConstructor().newInstance(), src);
    }

    @SuppressWarnings("unchecked")
    private static <D, S> D copy(D dstInstance, S srcInstance) throws InvocationTargetException, IllegalAccessException {
        Class<?> dstClass = dstInstance.getClass();
        Class<?> srcClass = srcInstance.getClass();

        List<Method> setters = filterSetters(dstClass);
        if (setters == null) {
            Logger.warn("Can't copy anything from " + srcClass.getName() + " to " + dstClass.getName());
            dstInstance = null;
        } else {
            for (Method setter : setters) {
                String capitalizedFieldName = getCapitalizedFieldNameFromSetter(dstClass, setter);

                boolean useBooleanGetter = false;
                try {
                    dstClass.getDeclaredField("is" + capitalizedFieldName);
                    useBooleanGetter = true;
                } catch (NoSuchFieldException ignored) {
                }

                try {
                    Method getter = useBooleanGetter ?
                            srcClass.getMethod("is" + capitalizedFieldName) :
                            srcClass.getMethod("get" + capitalizedFieldName);
                    Object value = getter.invoke(srcInstance);

                    setter.invoke(dstInstance, value);
                } catch (NoSuchMethodException e) {
                    Logger.warnWithThrowable("Skip not found method", e);
                }
            }
        }
        return dstInstance;
    }

    @SuppressWarnings("unchecked")
    private static <D, S> D copyToRealmProxy(D dstProxy, S srcModel) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> dstClass = dstProxy.getClass();
        Class<?> srcClass = srcModel.getClass();

        List<Method> setters = filterSetters(dstClass);
        // Capitalized so it compares with names taken from setters: "id" becomes "Id".
        String primaryFieldName = capitalize(RealmDataMapping.getMapping(srcClass).getPrimaryFieldName());
        for (Method setter : setters) {
            String capitalizedFieldName = getCapitalizedFieldNameFromSetter(dstClass, setter);
            // A leading "Is" before an upper-case letter is removed, so "IsActive" becomes
            // "Active" while "Issue" stays. The "isActive" field check below then selects the
            // isActive() getter.
            if (capitalizedFieldName.startsWith("Is") && capitalizedFieldName.length() > 2
                    && Character.isUpperCase(capitalizedFieldName.charAt(2))) {
                capitalizedFieldName = capitalizedFieldName.substring(2);
            }
            // For example realmSet$id gives "Id", which equals the key name, so the stored record
            // keeps its key.
            if (capitalizedFieldName.equals(primaryFieldName)) {
                // Do not overwrite primary field
                continue;
            }

            boolean useBooleanGetter = false;
            try {
                // Here the is field is looked up on the source class, whereas copy checks the
                // destination class.
                srcModel.getClass().getDeclaredField("is" + capitalizedFieldName);
                useBooleanGetter = true;
            } catch (NoSuchFieldException ignored) {
            }

            Method getter = useBooleanGetter ?
                    srcClass.getMethod("is" + capitalizedFieldName) :
                    srcClass.getMethod("get" + capitalizedFieldName);
            Object value = getter.invoke(srcModel);
            setter.invoke(dstProxy, value);
        }
        return dstProxy;
    }

    /**
     * Classes whose name starts with io.realm are scanned for realmSet$ methods, all others for
     * set. RealmMCProgram itself is not in an io.realm package, so of its setX and realmSet$X
     * methods only the setX ones are picked.
     */
    private static List<Method> filterSetters(Class<?> c) {
        String methodPrefix;
        String className = c.getName();
        if (className.startsWith("io.realm")) {
            methodPrefix = "realmSet$";
        } else {
            methodPrefix = "set";
        }
        return filterSettersByPrefix(methodPrefix, c.getDeclaredMethods());
    }

    private static List<Method> filterSettersByPrefix(String methodPrefix, Method[] methods) {
        List<Method> result = new ArrayList<>();
        for (Method method : methods) {
            String name = method.getName();
            if (name.startsWith(methodPrefix)) {
                result.add(method);
            }
        }
        return result;
    }

    /**
     * 9 is the length of "realmSet$" and 3 the length of "set". Realm accessors keep the field's
     * lower-case first letter, so only they are capitalized. "realmSet$filePath" and "setFilePath"
     * both yield "FilePath".
     */
    private static String getCapitalizedFieldNameFromSetter(Class clazz, Method setter) {
        String setterName = setter.getName();
        int prefixLength = clazz.getName().startsWith("io.realm") ? 9 : 3;
        String fieldName = setterName.substring(prefixLength);
        return clazz.getName().startsWith("io.realm") ? capitalize(fieldName) : fieldName;
    }

    /**
     * Create an appropriate {@link RealmQuery} with type interpretation
     */
    @SuppressWarnings("unchecked")
    private static <R extends RealmObject, U> RealmQuery<R> performRealmQuery(Realm rx, Class<R> realmClass, String field, U uiModel) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, UnknownReturnTypeException {
        // For field "id" the getter is getId, declared on the UI model's own class. Its return
        // type's simple name picks the equalTo overload, with primitives boxed by invoke. An
        // unlisted type throws UnknownReturnTypeException.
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

    /**
     * Null and empty strings are returned unchanged, since TextUtils.isEmpty covers both;
     * otherwise only the first character is upper-cased, as in "id" to "Id".
     */
    private static String capitalize(String origin) {
        if (!TextUtils.isEmpty(origin)) {
            if (origin.length() == 1) {
                origin = String.valueOf(Character.toUpperCase(origin.charAt(0)));
            } else {
                origin = Character.toUpperCase(origin.charAt(0)) + origin.substring(1);
            }
        }
        return origin;
    }
}
