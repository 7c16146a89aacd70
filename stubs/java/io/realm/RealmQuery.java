// Stands in for Realm (io.realm): a query on one model class of the in-memory store, matched by reflection on field names.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Conditions are joined by "and" unless or() stands between them; not() negates the next
 * condition or group. A field that holds null matches no condition but equalTo(field, null); in()
 * with an empty array matches nothing.
 */
public class RealmQuery<E> {

    private interface Condition {
        boolean test(Object object);
    }

    /**
     * Alternatives joined by "or", each a list of conditions joined by "and".
     */
    private static final class Group {
        final List<List<Condition>> alternatives = new ArrayList<>();
        boolean not;

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        Condition build() {
            return object -> {
                for (List<Condition> conditions : alternatives) {
                    boolean all = true;
                    for (Condition condition : conditions) {
                        all = all && condition.test(object);
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            };
        }
    }

    private final RealmStore store;
    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<String> sortFields = new ArrayList<>();
    private final List<Sort> sortOrders = new ArrayList<>();

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.push(new Group());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(final String fieldName, final String value, final Case casing) {
        return add(object -> {
            Object field = RealmStore.value(object, fieldName);
            // Case.INSENSITIVE folds case here for any letters that String.equalsIgnoreCase knows,
            // where Realm folds only Latin-1 characters and so matches fewer strings.
            return casing == Case.INSENSITIVE && value != null && field != null
                    ? value.equalsIgnoreCase((String) field) : equal(field, value);
        });
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equalToValue(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equalToValue(fieldName, value);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return inValues(fieldName, values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return inValues(fieldName, values);
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        return inValues(fieldName, values);
    }

    public RealmQuery<E> lessThan(final String fieldName, final Date value) {
        return add(object -> {
            Object field = RealmStore.value(object, fieldName);
            return field != null && compare(field, value) < 0;
        });
    }

    public RealmQuery<E> lessThanOrEqualTo(final String fieldName, final int value) {
        return add(object -> {
            Object field = RealmStore.value(object, fieldName);
            return field != null && compare(field, value) <= 0;
        });
    }

    public RealmQuery<E> contains(final String fieldName, final String value, final Case casing) {
        return add(object -> {
            Object field = RealmStore.value(object, fieldName);
            if (field == null) {
                return false;
            }
            // Lower-cases both sides with Locale.ROOT for every script, where Realm's
            // case-insensitive matching covers only Latin-1 characters.
            return casing == Case.INSENSITIVE
                    ? ((String) field).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))
                    : ((String) field).contains(value);
        });
    }

    public RealmQuery<E> beginsWith(final String fieldName, final String value, final Case casing) {
        return add(object -> {
            Object field = RealmStore.value(object, fieldName);
            // regionMatches ignores case here for any letters, where Realm's Case.INSENSITIVE
            // works only for Latin-1 characters.
            return field != null && ((String) field).regionMatches(casing == Case.INSENSITIVE, 0, value, 0, value.length());
        });
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group());
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(groups.pop().build());
    }

    public RealmQuery<E> not() {
        groups.peek().not = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * As in Realm, nulls come first in ascending order and last in descending order.
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortFields.add(fieldName);
        sortOrders.add(sortOrder);
        return this;
    }

    /**
     * Live results: they see later commits (see RealmResults).
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(store, this);
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> find() {
        Condition condition = groups.getLast().build();
        List<E> found = new ArrayList<>();
        for (Object object : store.rows(clazz)) {
            if (condition.test(object)) {
                found.add((E) object);
            }
        }
        Collections.sort(found, new Comparator<E>() {
            @Override
            public int compare(E first, E second) {
                for (int i = 0; i < sortFields.size(); i++) {
                    int order = RealmQuery.compare(RealmStore.value(first, sortFields.get(i)), RealmStore.value(second, sortFields.get(i)));
                    if (order != 0) {
                        return sortOrders.get(i) == Sort.DESCENDING ? -order : order;
                    }
                }
                return 0;
            }
        });
        return found;
    }

    private RealmQuery<E> add(final Condition condition) {
        Group group = groups.peek();
        List<Condition> conditions = group.alternatives.get(group.alternatives.size() - 1);
        if (group.not) {
            group.not = false;
            conditions.add(object -> !condition.test(object));
        } else {
            conditions.add(condition);
        }
        return this;
    }

    private RealmQuery<E> equalToValue(final String fieldName, final Object value) {
        return add(object -> equal(RealmStore.value(object, fieldName), value));
    }

    private RealmQuery<E> inValues(final String fieldName, final Object[] values) {
        return add(object -> {
            Object field = RealmStore.value(object, fieldName);
            for (Object value : values) {
                if (equal(field, value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean equal(Object field, Object value) {
        return field == null || value == null ? field == value : compare(field, value) == 0;
    }

    /**
     * Numbers compare by value across Integer, Long, Float and Double; null comes first.
     */
    @SuppressWarnings("unchecked")
    private static int compare(Object first, Object second) {
        if (first == null || second == null) {
            return first == second ? 0 : first == null ? -1 : 1;
        }
        if (first instanceof Number && second instanceof Number) {
            Number a = (Number) first;
            Number b = (Number) second;
            boolean whole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
            return whole ? Long.compare(a.longValue(), b.longValue()) : Double.compare(a.doubleValue(), b.doubleValue());
        }
        return ((Comparable<Object>) first).compareTo(second);
    }
}
