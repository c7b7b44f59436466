package com.braririo.android.microcoding.data.database;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.realm.h;
import io.realm.n;
import io.realm.s;
import io.realm.u;

/**
 * Factory methods for Observables that emit the result of a function run on a Realm instance.
 */
public class RealmObservable {

    /**
     * Holder for static factories; it is never instantiated.
     */
    private RealmObservable() {
    }

    /**
     * Observable.create defers work, so the function is not applied here but only through get once
     * a subscriber arrives. Overloads without realmName use the no-argument source.
     */
    public static <T extends s> Observable<T> object(final Function<h, T> function) {
        return Observable.create(new ObservableOnSubscribeRealm<T>() {
            @Override
            public T get(h realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    public static <T extends s> Observable<T> object(String realmName, final Function<h, T> function) {
        return Observable.create(new ObservableOnSubscribeRealm<T>(realmName) {
            @Override
            public T get(h realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    /**
     * Unlike object(), the result type has no bound on s, so any value the function returns can be
     * emitted.
     */
    public static <T> Observable<T> generalObject(String realmName, final Function<h, T> function) {
        return Observable.create(new ObservableOnSubscribeRealm<T>(realmName) {
            @Override
            public T get(h realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    public static <T extends s> Observable<n<T>> list(final Function<h, n<T>> function) {
        return Observable.create(new ObservableOnSubscribeRealm<n<T>>() {
            @Override
            public n<T> get(h realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    public static <T extends s> Observable<n<T>> list(String realmName, final Function<h, n<T>> function) {
        return Observable.create(new ObservableOnSubscribeRealm<n<T>>(realmName) {
            @Override
            public n<T> get(h realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    public static <T extends s> Observable<u<T>> results(final Function<h, u<T>> function) {
        return Observable.create(new ObservableOnSubscribeRealm<u<T>>() {
            @Override
            public u<T> get(h realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    public static <T extends s> Observable<u<T>> results(String realmName, final Function<h, u<T>> function) {
        return Observable.create(new ObservableOnSubscribeRealm<u<T>>(realmName) {
            @Override
            public u<T> get(h realm) throws Exception {
                return function.apply(realm);
            }
        });
    }
}
