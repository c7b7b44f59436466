/*
 * Deprecated reactive data-access contract for one entity type U: each query, add, modify, delete
 * and bulk-load operation returns an Observable that delivers its outcome.
 */
package com.braririo.android.microcoding.data.database;

import io.reactivex.Observable;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

@Deprecated
public interface DataService<U> {

    Observable<List<U>> queryAll();

    Observable<U> query(final String id);

    Observable<U> add(final U com);

    Observable<U> modify(final U queryCom, final U modifyCom);

    Observable<Boolean> delete(final U com);

    Observable<Object> addAll(Collection<U> com);

    Observable<Boolean> deleteAll();

    Observable<Object> addAllFromJson(InputStream json);
}
