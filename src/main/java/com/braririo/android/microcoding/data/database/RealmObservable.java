/*
 * Builds RxJava Observables from a function of a Realm. Each factory wraps the function in an
 * anonymous ObservableOnSubscribeRealm whose get(Realm) only applies it, and passes that source to
 * Observable.create. Overloads that take a realmName hand it to the ObservableOnSubscribeRealm
 * constructor, and the others use its no-argument constructor. The object, list and results
 * variants differ only in the declared type of the emitted value.
 */
package com.braririo.android.microcoding.data.database;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

/**
 * Factory methods for Observables that emit the result of a function run on a Realm instance.
 */
public class RealmObservable {

    /**
     * Private so the class is used only through its static factories.
     */
    private RealmObservable() {
    }

    /**
     * Uses the no-argument ObservableOnSubscribeRealm constructor, so no realm name is supplied.
     * The two-argument overload below differs only in passing one.
     */
    public static <T extends RealmObject> Observable<T> object(final Function<Realm, T> function) {
        return Observable.create(new ObservableOnSubscribeRealm<T>() {
            @Override
            public T get(Realm realm) throws Exception {
                // Exceptions from the function are not caught here. get() declares throws
                // Exception, so they pass straight to its caller in ObservableOnSubscribeRealm.
                return function.apply(realm);
            }
        });
    }

    /**
     * Same as object(function), except that realmName is given to the ObservableOnSubscribeRealm
     * constructor.
     */
    public static <T extends RealmObject> Observable<T> object(String realmName, final Function<Realm, T> function) {
        return Observable.create(new ObservableOnSubscribeRealm<T>(realmName) {
            @Override
            public T get(Realm realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    /**
     * Unlike object(), the result type has no bound on RealmObject, so any value the function returns can be
     * emitted.
     */
    public static <T> Observable<T> generalObject(String realmName, final Function<Realm, T> function) {
        return Observable.create(new ObservableOnSubscribeRealm<T>(realmName) {
            @Override
            public T get(Realm realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    /**
     * Emits the RealmList the function returns, using the unnamed ObservableOnSubscribeRealm
     * constructor.
     */
    public static <T extends RealmObject> Observable<RealmList<T>> list(final Function<Realm, RealmList<T>> function) {
        return Observable.create(new ObservableOnSubscribeRealm<RealmList<T>>() {
            @Override
            public RealmList<T> get(Realm realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    /**
     * Named-realm form of list(function).
     */
    public static <T extends RealmObject> Observable<RealmList<T>> list(String realmName, final Function<Realm, RealmList<T>> function) {
        return Observable.create(new ObservableOnSubscribeRealm<RealmList<T>>(realmName) {
            @Override
            public RealmList<T> get(Realm realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    /**
     * Emits the RealmResults the function returns, using the unnamed constructor.
     */
    public static <T extends RealmObject> Observable<RealmResults<T>> results(final Function<Realm, RealmResults<T>> function) {
        return Observable.create(new ObservableOnSubscribeRealm<RealmResults<T>>() {
            @Override
            public RealmResults<T> get(Realm realm) throws Exception {
                return function.apply(realm);
            }
        });
    }

    /**
     * Named-realm form of results(function).
     */
    public static <T extends RealmObject> Observable<RealmResults<T>> results(String realmName, final Function<Realm, RealmResults<T>> function) {
        return Observable.create(new ObservableOnSubscribeRealm<RealmResults<T>>(realmName) {
            @Override
            public RealmResults<T> get(Realm realm) throws Exception {
                return function.apply(realm);
            }
        });
    }
}
