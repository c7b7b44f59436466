/*
 * Declares a chainable query-predicate vocabulary over named fields. Every method returns a
 * Condition, so calls can be strung together, and Builder.setup receives a Condition to extend and
 * hands back the result. Comparisons come in one overload per value type, and equality also
 * accepts boxed values, byte arrays and strings. Grouping, negation and or-joining are separate
 * calls placed between predicates.
 */
package com.braririo.android.microcoding.data.database;

import java.util.Date;

public interface Condition {

    /**
     * Opens a parenthesised group; each call must be balanced by a later endGroup so the combined
     * expression stays well formed.
     */
    Condition beginGroup();

    Condition endGroup();

    Condition between(String field, int start, int end);

    Condition between(String field, long start, long end);

    Condition between(String field, float start, float end);

    Condition between(String field, double start, double end);

    Condition between(String field, Date start, Date end);

    Condition equalTo(String field, Boolean value);

    Condition equalTo(String field, Byte value);

    Condition equalTo(String field, byte[] value);

    Condition equalTo(String field, Short value);

    Condition equalTo(String field, Integer value);

    Condition equalTo(String field, Long value);

    Condition equalTo(String field, Float value);

    Condition equalTo(String field, Double value);

    Condition equalTo(String field, Date value);

    Condition equalTo(String field, String value);

    Condition greaterThan(String field, int value);

    Condition greaterThan(String field, long value);

    Condition greaterThan(String field, float value);

    Condition greaterThan(String field, double value);

    Condition greaterThan(String field, Date value);

    Condition greaterThanOrEqualTo(String field, int value);

    Condition greaterThanOrEqualTo(String field, long value);

    Condition greaterThanOrEqualTo(String field, float value);

    Condition greaterThanOrEqualTo(String field, double value);

    Condition greaterThanOrEqualTo(String field, Date value);

    Condition lessThan(String field, int value);

    Condition lessThan(String field, long value);

    Condition lessThan(String field, float value);

    Condition lessThan(String field, double value);

    Condition lessThan(String field, Date value);

    Condition lessThanOrEqualTo(String field, int value);

    Condition lessThanOrEqualTo(String field, long value);

    Condition lessThanOrEqualTo(String field, float value);

    Condition lessThanOrEqualTo(String field, double value);

    Condition lessThanOrEqualTo(String field, Date value);

    /**
     * Negates the predicate or group that follows it, so order matters: not() then equalTo("id",
     * "a") matches records whose id is not "a".
     */
    Condition not();

    Condition notEqualTo(String field, Boolean value);

    Condition notEqualTo(String field, Byte value);

    Condition notEqualTo(String field, byte[] value);

    Condition notEqualTo(String field, Short value);

    Condition notEqualTo(String field, Integer value);

    Condition notEqualTo(String field, Long value);

    Condition notEqualTo(String field, Float value);

    Condition notEqualTo(String field, Double value);

    Condition notEqualTo(String field, Date value);

    Condition notEqualTo(String field, String value);

    /**
     * Joins the previous and next predicate with a logical or; without it, consecutive predicates
     * combine as and.
     */
    Condition or();

    interface Builder {
        /**
         * Receives a Condition to add predicates to and returns the Condition left after the last
         * call, which for ConditionImpl is the same object, since each of its methods returns
         * this.
         */
        Condition setup(Condition condition);
    }
}
