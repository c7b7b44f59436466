// Stand-in for Realm's io.realm.RealmQuery: conditions on the fields of the stored objects,
// combined as in Realm (implicit AND, or(), not(), groups), tested when the query runs. Each
// condition method takes the value boxed, which covers the typed overloads of the real class.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {
    private static final Object BEGIN_GROUP = new Object();
    private static final Object END_GROUP = new Object();
    private static final Object OR = new Object();
    private static final Object NOT = new Object();

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object> tokens = new ArrayList<>();
    private int position;

    private interface Test {
        boolean test(Object value);
    }

    private static final class Condition {
        final Field field;
        final Test test;

        Condition(Field field, Test test) {
            this.field = field;
            this.test = test;
        }
    }

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, final Object value) {
        return add(fieldName, v -> equal(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, final Object value) {
        return add(fieldName, v -> !equal(v, value));
    }

    public RealmQuery<E> greaterThan(String fieldName, final Object value) {
        return add(fieldName, v -> v != null && compare(v, value) > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final Object value) {
        return add(fieldName, v -> v != null && compare(v, value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, final Object value) {
        return add(fieldName, v -> v != null && compare(v, value) < 0);
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, final Object value) {
        return add(fieldName, v -> v != null && compare(v, value) <= 0);
    }

    public RealmQuery<E> between(String fieldName, final Object from, final Object to) {
        return add(fieldName, v -> v != null && compare(v, from) >= 0 && compare(v, to) <= 0);
    }

    public RealmQuery<E> beginGroup() {
        tokens.add(BEGIN_GROUP);
        return this;
    }

    public RealmQuery<E> endGroup() {
        tokens.add(END_GROUP);
        return this;
    }

    public RealmQuery<E> or() {
        tokens.add(OR);
        return this;
    }

    public RealmQuery<E> not() {
        tokens.add(NOT);
        return this;
    }

    public long count() {
        return findAll().size();
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            position = 0;
            if (tokens.isEmpty() || anyOf(row)) {
                found.add(row);
            }
        }
        return new RealmResults<>(realm, found);
    }

    public E findFirst() {
        RealmResults<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> add(String fieldName, Test test) {
        // The name must be a field of the class or its superclasses; a dotted link path, which
        // Realm accepts, fails here with IllegalArgumentException.
        tokens.add(new Condition(Realm.field(clazz, fieldName), test));
        return this;
    }

    private boolean anyOf(E row) {
        boolean result = allOf(row);
        while (position < tokens.size() && tokens.get(position) == OR) {
            position++;
            result |= allOf(row);
        }
        return result;
    }

    private boolean allOf(E row) {
        boolean result = one(row);
        while (position < tokens.size() && tokens.get(position) != OR && tokens.get(position) != END_GROUP) {
            result &= one(row);
        }
        return result;
    }

    private boolean one(E row) {
        Object token = tokens.get(position++);
        if (token == NOT) {
            return !one(row);
        }
        if (token == BEGIN_GROUP) {
            boolean result = anyOf(row);
            position++;
            return result;
        }
        Condition condition = (Condition) token;
        try {
            return condition.test.test(condition.field.get(row));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean equal(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Numbers are compared as doubles, so longs above 2^53 can compare equal when they
            // differ (9007199254740993 and 9007199254740992 both become 9007199254740992.0),
            // unlike Realm, which compares integer fields exactly.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
