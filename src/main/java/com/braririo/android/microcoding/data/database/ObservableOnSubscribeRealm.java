/*
 * Runs a subclass's get inside one Realm write transaction per subscription and turns the outcome
 * into Observable signals. Subscribing opens a Realm, named by the constructor's file name or
 * using the default configuration when that name is null, and then calls get. It commits on a
 * non-null result and cancels otherwise, then emits onNext, closes the Realm and completes. A
 * shared flag lets only one subscription per instance run the transaction at a time.
 */
package com.braririo.android.microcoding.data.database;

import android.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmException;

import java.util.concurrent.atomic.AtomicBoolean;

abstract class ObservableOnSubscribeRealm<T> implements ObservableOnSubscribe<T> {

    private static final String TAG = "OnSubscribeRealm";
    private final String mFileName;
    /**
     * True while a subscribe call is running; it is set under mLock on entry and cleared at the
     * end.
     */
    private final AtomicBoolean mTransacting = new AtomicBoolean();
    // used to prevent multiple subscriptions running the transaction at the same time
    private final Object mLock = new Object();

    public ObservableOnSubscribeRealm(String fileName) {
        mFileName = fileName;
    }

    public ObservableOnSubscribeRealm() {
        this(null);
    }

    /**
     * Does the work inside the open transaction; returning null cancels it, and the subscriber
     * then gets onComplete with no onNext.
     */
    public abstract T get(Realm realm) throws Exception;

    @Override
    public void subscribe(ObservableEmitter<T> subscriber) throws Exception {
        Log.v(TAG, "subscribe start");

        synchronized (mLock) {
            // A subscription that arrives while another is running returns here without emitting
            // anything, so its subscriber receives neither items nor a terminal signal.
            if (mTransacting.get())
                return;
            else
                mTransacting.set(true);
        }

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        if (mFileName != null) {
            builder.name(mFileName);
        }
        Realm realm = Realm.getInstance(builder.build());

        // Transaction
        T result;
        boolean error = false;
        try {
            realm.beginTransaction();
            result = get(realm);
            if (result != null) {
                realm.commitTransaction();
            } else {
                realm.cancelTransaction();
            }
        } catch (Exception e) {
            // Checked and runtime exceptions from get are wrapped in a RealmException; Errors,
            // caught below, are passed on unwrapped.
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
        } catch (RuntimeException e) {
            sendOnError(subscriber, e);
            error = true;
        }

        if (!error) {
            sendOnCompleted(subscriber);
        }
        mTransacting.set(false);
        Log.v(TAG, "subscribe end");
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
