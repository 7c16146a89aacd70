// Stands in for Realm (io.realm): the in-memory store of one configuration name, shared by its Realm instances on every thread.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Each model class has a table: an ordered list of the stored objects. A stored object is a copy
 * of the one written, and queries hand out the stored objects themselves, so their fields changed
 * inside a transaction stay changed. Objects held by a stored object (RealmList items, links) are
 * kept inside it, not in tables of their own. One write transaction runs at a time: another thread
 * that begins one waits until it ends. Cancelling restores the tables as they were at its start;
 * fields changed in place stay as they are.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();

    private final Set<Class<? extends RealmModel>> modelClasses;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final Set<Object> managed = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
    private final Set<RealmResults<?>> observed = Collections.newSetFromMap(new IdentityHashMap<RealmResults<?>, Boolean>());
    private final List<Runnable> afterTransaction = new ArrayList<>();
    /**
     * Counted by Realm: getInstance opens one, close closes it.
     */
    final AtomicInteger openInstances = new AtomicInteger();
    private Map<Class<?>, List<Object>> tablesAtBegin;
    private volatile long version;

    private RealmStore(Set<Class<? extends RealmModel>> modelClasses) {
        this.modelClasses = modelClasses;
    }

    static synchronized RealmStore of(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        if (store == null) {
            store = new RealmStore(configuration.modelClasses);
            STORES.put(configuration.name, store);
        }
        return store;
    }

    /**
     * Nothing is kept on disk, so each start of the app (Realm.init) begins with empty stores.
     */
    static synchronized void reset() {
        STORES.clear();
    }

    /**
     * Counts every change, so results without listeners know when to query again.
     */
    long version() {
        return version;
    }

    void begin() {
        writeLock.lock();
        if (writeLock.getHoldCount() == 1) {
            synchronized (this) {
                tablesAtBegin = new HashMap<>();
                for (Map.Entry<Class<?>, List<Object>> table : tables.entrySet()) {
                    tablesAtBegin.put(table.getKey(), new ArrayList<>(table.getValue()));
                }
            }
        }
    }

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /**
     * A transaction begun inside another one on the same thread joins it and ends with it. When
     * the outermost one ends, the results with listeners are told, then the transactions queued
     * meanwhile (runAfterTransaction) run.
     */
    void end(boolean cancel) {
        checkInTransaction();
        if (writeLock.getHoldCount() > 1) {
            writeLock.unlock();
            return;
        }
        List<RealmResults<?>> toNotify;
        List<Runnable> queued;
        synchronized (this) {
            if (cancel) {
                tables.clear();
                tables.putAll(tablesAtBegin);
                managed.clear();
                for (List<Object> table : tables.values()) {
                    managed.addAll(table);
                }
            }
            tablesAtBegin = null;
            version++;
            toNotify = new ArrayList<>(observed);
            queued = new ArrayList<>(afterTransaction);
            afterTransaction.clear();
        }
        writeLock.unlock();
        for (RealmResults<?> results : toNotify) {
            results.notifyCommit();
        }
        for (Runnable transaction : queued) {
            transaction.run();
        }
    }

    void runAfterTransaction(Runnable transaction) {
        synchronized (this) {
            afterTransaction.add(transaction);
        }
    }

    synchronized void observe(RealmResults<?> results, boolean observe) {
        if (observe) {
            observed.add(results);
        } else {
            observed.remove(results);
        }
    }

    synchronized List<Object> rows(Class<?> modelClass) {
        checkSchema(modelClass);
        List<Object> table = tables.get(modelClass);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    synchronized boolean isManaged(Object object) {
        return managed.contains(object);
    }

    /**
     * Stores a copy of object and returns it; a stored object comes back as it is. Where the class
     * has a @PrimaryKey and an object with that key is stored, update copies the fields into it,
     * and without update it is an error. A class without a key is appended to.
     */
    @SuppressWarnings("unchecked")
    synchronized <E> E copyToRealm(E object, boolean update) {
        checkInTransaction();
        if (managed.contains(object)) {
            return object;
        }
        Class<?> modelClass = modelClass(object.getClass());
        checkSchema(modelClass);
        List<Object> table = tables.get(modelClass);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(modelClass, table);
        }
        Field primaryKey = primaryKey(modelClass);
        if (primaryKey != null) {
            Object key = get(primaryKey, object);
            for (Object stored : table) {
                if (Objects.equals(key, get(primaryKey, stored))) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + key);
                    }
                    copyFields(object, stored);
                    version++;
                    return (E) stored;
                }
            }
        }
        E copy = copy(object);
        table.add(copy);
        managed.add(copy);
        if (copy instanceof RealmObject) {
            ((RealmObject) copy).realmStore = this;
        }
        version++;
        return copy;
    }

    synchronized void remove(final Object object) {
        checkInTransaction();
        if (managed.remove(object)) {
            tables.get(modelClass(object.getClass())).removeIf(stored -> stored == object);
            version++;
        }
    }

    private void checkSchema(Class<?> modelClass) {
        if (modelClasses != null && !modelClasses.contains(modelClass)) {
            throw new IllegalArgumentException(modelClass + " is not part of the schema for this Realm");
        }
    }

    static Class<?> modelClass(Class<?> type) {
        return RealmObjectProxy.class.isAssignableFrom(type) ? type.getSuperclass() : type;
    }

    /**
     * The stored fields of a model class by name: its own and its superclasses' below RealmObject,
     * without static, transient and @Ignore ones.
     */
    static Map<String, Field> fields(Class<?> modelClass) {
        Map<String, Field> fields = FIELDS.get(modelClass);
        if (fields == null) {
            fields = new LinkedHashMap<>();
            for (Class<?> type = modelClass; type != null && type != RealmObject.class && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                            && !field.isAnnotationPresent(Ignore.class)) {
                        field.setAccessible(true);
                        fields.put(field.getName(), field);
                    }
                }
            }
            FIELDS.put(modelClass, fields);
        }
        return fields;
    }

    private static Field primaryKey(Class<?> modelClass) {
        for (Field field : fields(modelClass).values()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    static Object value(Object object, String fieldName) {
        Field field = fields(modelClass(object.getClass())).get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in " + object.getClass());
        }
        return get(field, object);
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A deep, unmanaged copy: RealmList items and linked objects are copied too.
     */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            Constructor<?> constructor = modelClass(object.getClass()).getDeclaredConstructor();
            constructor.setAccessible(true);
            E copy = (E) constructor.newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A model class needs a constructor without arguments: " + object.getClass(), e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field field : fields(modelClass(from.getClass())).values()) {
                field.set(to, copyValue(field.get(from)));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (RealmList<?>) value) {
                list.add(copyValue(item));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value instanceof RealmModel ? copy(value) : value;
    }

    /**
     * The values of an object's fields, RealmList items and links included, to tell whether it
     * changed between two notifications.
     */
    static Object state(Object value) {
        if (value instanceof RealmList) {
            List<Object> items = new ArrayList<>();
            for (Object item : (RealmList<?>) value) {
                items.add(state(item));
            }
            return items;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof RealmModel) {
            List<Object> values = new ArrayList<>();
            for (Field field : fields(modelClass(value.getClass())).values()) {
                values.add(state(get(field, value)));
            }
            return values;
        }
        return value;
    }
}
