/*
 * Declares a reactive store keyed by type. where(Class) returns an Accessor bound to one type, and
 * every Accessor operation delivers its result through an Observable instead of returning it
 * directly.
 */
package com.braririo.android.microcoding.data.database;

import io.reactivex.Observable;

import java.io.InputStream;
import java.util.List;

public interface RxDataStore {
    <U> Accessor<U> where(Class<U> clazz);


    /**
     * Lookups, deletes and count are filtered by a Condition.Builder. add and update emit the
     * object type, addAll emits a List, the deletes emit Boolean and count emits Long.
     */
    interface Accessor<U> {

        Observable<List<U>> findAll(Condition.Builder conditionBuilder);

        Observable<U> findFirst(Condition.Builder conditionBuilder);

        Observable<U> add(U obj);

        Observable<List<U>> addAll(List<U> obj);

        Observable<Object> addAllFromJson(InputStream in);

        Observable<Boolean> deleteFirst(Condition.Builder conditionBuilder);

        Observable<Boolean> deleteAll(Condition.Builder conditionBuilder);

        Observable<U> update(U obj);

        Observable<Long> count(Condition.Builder conditionBuilder);
    }
}
