/*
 * Runs a subclass's perform against a fresh query for one Realm model class, inside one write
 * transaction per subscription, and reports the result as Observable signals. The Realm file comes
 * from the RealmDataMapping given to the constructor, and the query is created with where on the
 * stored class after the transaction begins. A non-null result commits and is emitted before the
 * Realm is closed and completion is sent; a null result cancels and only completes. Unlike
 * ObservableOnSubscribeRealm, there is no guard flag, so concurrent subscriptions each run their
 * own transaction.
 */
package com.braririo.android.microcoding.data.database;

import android.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.exceptions.RealmException;

abstract class ObservableOnSubscribeRealmQuery<R extends RealmObject, T> implements ObservableOnSubscribe<T> {

    private static final String TAG = "OnSubscribeRealmQuery";
    private RealmDataMapping<R> mMapping;
    private Class<R> mRealmClass;

    public ObservableOnSubscribeRealmQuery(RealmDataMapping<R> mapping, Class<R> realmClass) {
        mMapping = mapping;
        mRealmClass = realmClass;
    }

    /**
     * Receives the unfiltered query for the mapped class; returning null cancels the transaction.
     */
    public abstract T perform(RealmQuery<R> realmQuery) throws Exception;

    @Override
    public void subscribe(ObservableEmitter<T> subscriber) throws Exception {
        Log.v(TAG, "subscribe start - tid=" + Thread.currentThread().getId());

        Realm realm = getRealm(mMapping);

        // Transaction
        T result;
        boolean error = false;
        try {
            realm.beginTransaction();
            RealmQuery<R> query = realm.where(mRealmClass);
            result = perform(query);
            if (result != null) {
                realm.commitTransaction();
            } else {
                realm.cancelTransaction();
            }
        } catch (RuntimeException e) {
            realm.cancelTransaction();
            sendOnError(subscriber, new RealmException("Error during transaction.", e));
            result = null;
            error = true;
        } catch (Error e) {
            realm.cancelTransaction();
            sendOnError(subscriber, e);
            result = null;
            error = true;
        }

        // Send onNext
        if (result != null && !error) {
            sendOnNext(subscriber, result);
        }

        try {
            realm.close();
        } catch (RealmException e) {
            sendOnError(subscriber, e);
            error = true;
        }

        if (!error) {
            sendOnCompleted(subscriber);
        }
        Log.v(TAG, "subscribe end");
    }

    /**
     * A null file name in the mapping leaves the builder at its default name.
     */
    private Realm getRealm(RealmDataMapping mapping) {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        if (mapping.getFileName() != null) {
            builder.name(mapping.getFileName());
        }
        return Realm.getInstance(builder.build());
    }

    private void sendOnNext(ObservableEmitter<T> subscriber, T result) {
        subscriber.onNext(result);
    }

    private void sendOnError(ObservableEmitter<T> subscriber, Throwable error) {
        subscriber.onError(error);
    }

    private void sendOnCompleted(ObservableEmitter<T> subscriber) {
        subscriber.onComplete();
    }

}
