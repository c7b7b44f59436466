/*
 * Implements Condition by turning each call into the matching call on a wrapped Realm query, so a
 * chain built through the interface accumulates into a single RealmQuery. Every method replaces
 * the stored query with the one the Realm call returns and then returns this, so all links in a
 * chain share one object and one query. After a Builder has applied its predicates, getRealmQuery
 * yields the finished query for execution. The instance keeps its state and is never reset, so it
 * serves a single query build.
 */
package com.braririo.android.microcoding.data.database;

import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.Date;

class ConditionImpl<R extends RealmObject> implements Condition {

    /**
     * The query being built; it starts as the caller's query and is overwritten by each chained
     * call, so it always holds the latest result of the chain.
     */
    private RealmQuery<R> mRealmQuery;

    /**
     * Starts from the given query; any predicates already on it stay, and later calls add to them.
     */
    ConditionImpl(RealmQuery<R> realmQuery) {
        mRealmQuery = realmQuery;
    }

    @Override
    public Condition beginGroup() {
        // Assigning the returned query instead of discarding it keeps the stored reference right
        // whatever object the Realm call hands back; every method below follows the same pattern.
        mRealmQuery = mRealmQuery.beginGroup();
        return this;
    }

    @Override
    public Condition endGroup() {
        // Closes the most recent beginGroup. For example, the chain beginGroup, equalTo("id","a"),
        // or, equalTo("id","b"), endGroup yields (id == "a" or id == "b").
        mRealmQuery = mRealmQuery.endGroup();
        return this;
    }

    @Override
    public Condition between(String field, int start, int end) {
        // The range overloads differ only in the int, long, float, double or Date type they
        // forward, and the compiler picks one from the argument types.
        mRealmQuery = mRealmQuery.between(field, start, end);
        return this;
    }

    @Override
    public Condition between(String field, long start, long end) {
        mRealmQuery = mRealmQuery.between(field, start, end);
        return this;
    }

    @Override
    public Condition between(String field, float start, float end) {
        mRealmQuery = mRealmQuery.between(field, start, end);
        return this;
    }

    @Override
    public Condition between(String field, double start, double end) {
        mRealmQuery = mRealmQuery.between(field, start, end);
        return this;
    }

    @Override
    public Condition between(String field, Date start, Date end) {
        mRealmQuery = mRealmQuery.between(field, start, end);
        return this;
    }

    @Override
    public Condition equalTo(String field, Boolean value) {
        // Equality overloads take boxed values, so a null argument is passed through to Realm
        // unchanged.
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, Byte value) {
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, byte[] value) {
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, Short value) {
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, Integer value) {
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, Long value) {
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, Float value) {
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, Double value) {
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, Date value) {
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition equalTo(String field, String value) {
        // String equality uses the two-argument Realm form, so Realm's default case handling
        // applies.
        mRealmQuery = mRealmQuery.equalTo(field, value);
        return this;
    }

    @Override
    public Condition greaterThan(String field, int value) {
        // Strict comparisons take primitives, so unlike equalTo they cannot carry null; a caller
        // passing a null Integer would hit a NullPointerException on unboxing before this method
        // runs.
        mRealmQuery = mRealmQuery.greaterThan(field, value);
        return this;
    }

    @Override
    public Condition greaterThan(String field, long value) {
        mRealmQuery = mRealmQuery.greaterThan(field, value);
        return this;
    }

    @Override
    public Condition greaterThan(String field, float value) {
        mRealmQuery = mRealmQuery.greaterThan(field, value);
        return this;
    }

    @Override
    public Condition greaterThan(String field, double value) {
        mRealmQuery = mRealmQuery.greaterThan(field, value);
        return this;
    }

    @Override
    public Condition greaterThan(String field, Date value) {
        mRealmQuery = mRealmQuery.greaterThan(field, value);
        return this;
    }

    @Override
    public Condition greaterThanOrEqualTo(String field, int value) {
        // Inclusive lower bound: greaterThanOrEqualTo("faceId", 3L) keeps faceId 3 and higher,
        // while greaterThan would drop 3.
        mRealmQuery = mRealmQuery.greaterThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition greaterThanOrEqualTo(String field, long value) {
        mRealmQuery = mRealmQuery.greaterThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition greaterThanOrEqualTo(String field, float value) {
        mRealmQuery = mRealmQuery.greaterThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition greaterThanOrEqualTo(String field, double value) {
        mRealmQuery = mRealmQuery.greaterThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition greaterThanOrEqualTo(String field, Date value) {
        mRealmQuery = mRealmQuery.greaterThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition lessThan(String field, int value) {
        mRealmQuery = mRealmQuery.lessThan(field, value);
        return this;
    }

    @Override
    public Condition lessThan(String field, long value) {
        mRealmQuery = mRealmQuery.lessThan(field, value);
        return this;
    }

    @Override
    public Condition lessThan(String field, float value) {
        mRealmQuery = mRealmQuery.lessThan(field, value);
        return this;
    }

    @Override
    public Condition lessThan(String field, double value) {
        mRealmQuery = mRealmQuery.lessThan(field, value);
        return this;
    }

    @Override
    public Condition lessThan(String field, Date value) {
        mRealmQuery = mRealmQuery.lessThan(field, value);
        return this;
    }

    @Override
    public Condition lessThanOrEqualTo(String field, int value) {
        // Inclusive upper bound; pairing it with greaterThanOrEqualTo on the same field covers the
        // same rows as between with those two bounds.
        mRealmQuery = mRealmQuery.lessThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition lessThanOrEqualTo(String field, long value) {
        mRealmQuery = mRealmQuery.lessThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition lessThanOrEqualTo(String field, float value) {
        mRealmQuery = mRealmQuery.lessThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition lessThanOrEqualTo(String field, double value) {
        mRealmQuery = mRealmQuery.lessThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition lessThanOrEqualTo(String field, Date value) {
        mRealmQuery = mRealmQuery.lessThanOrEqualTo(field, value);
        return this;
    }

    @Override
    public Condition not() {
        // Affects only what follows, so it must be called before the predicate or beginGroup it is
        // meant to negate.
        mRealmQuery = mRealmQuery.not();
        return this;
    }

    @Override
    public Condition notEqualTo(String field, Boolean value) {
        // The inverse of the matching equalTo overloads, taking the same boxed, byte-array and
        // String argument types.
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, Byte value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, byte[] value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, Short value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, Integer value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, Long value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, Float value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, Double value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, Date value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition notEqualTo(String field, String value) {
        mRealmQuery = mRealmQuery.notEqualTo(field, value);
        return this;
    }

    @Override
    public Condition or() {
        // Without this call, consecutive predicates are combined with and; or applies only between
        // the predicate before it and the one after it.
        mRealmQuery = mRealmQuery.or();
        return this;
    }

    /**
     * Returns the query holding every predicate applied so far, so it should be read after the
     * Builder has finished.
     */
    public RealmQuery<R> getRealmQuery() {
        return mRealmQuery;
    }

}
