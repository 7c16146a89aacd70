// Stands in for Realm (io.realm): an instance on the in-memory store of its configuration's name, counted as open until it is closed.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Instances are cheap views of a shared store: any thread may use any instance. Each counts as
 * open from getInstance until its first close (getGlobalInstanceCount); a closed one still works.
 * Writes copy the objects given into the store (see RealmStore); copyFromRealm copies them out
 * again.
 */
public class Realm extends BaseRealm implements Closeable {

    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Starts with empty stores, as the stand-in keeps nothing on disk, and a default configuration
     * named "default.realm".
     */
    public static synchronized void init(Context context) {
        RealmStore.reset();
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        RealmStore store = RealmStore.of(configuration);
        store.openInstances.incrementAndGet();
        return new Realm(store);
    }

    /**
     * The instances of the configuration's store that are open now.
     */
    public static int getGlobalInstanceCount(RealmConfiguration configuration) {
        return RealmStore.of(configuration).openInstances.get();
    }

    @Override
    public synchronized void close() {
        if (!closed) {
            closed = true;
            store.openInstances.decrementAndGet();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /**
     * Waits while another thread is in a transaction on this store. One begun inside another on
     * the same thread joins it.
     */
    public void beginTransaction() {
        store.begin();
    }

    /**
     * Change listeners hear of the commit (see RealmResults).
     */
    public void commitTransaction() {
        store.end(false);
    }

    public void cancelTransaction() {
        store.end(true);
    }

    /**
     * Commits when transaction returns, cancels and rethrows when it throws.
     */
    public void executeTransaction(Transaction transaction) {
        boolean done = false;
        store.begin();
        try {
            transaction.execute(this);
            done = true;
        } finally {
            store.end(!done);
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    /**
     * Runs the transaction on this thread at once, or, when this thread is already in a
     * transaction on this store, as soon as that one ends. The callbacks are posted to the Looper
     * of the calling thread, or run at once when it has none. Without onError, an error is thrown
     * there. A cancelled task neither runs nor calls back.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
            final Transaction.OnError onError) {
        final AtomicBoolean cancelled = new AtomicBoolean();
        final Looper looper = Looper.myLooper();
        Runnable run = () -> {
            if (cancelled.get()) {
                return;
            }
            Throwable failure = null;
            try {
                executeTransaction(transaction);
            } catch (Throwable e) {
                failure = e;
            }
            final Throwable error = failure;
            if (error == null && onSuccess == null) {
                return;
            }
            Runnable callback = () -> {
                if (cancelled.get()) {
                    return;
                }
                if (error == null) {
                    onSuccess.onSuccess();
                } else if (onError != null) {
                    onError.onError(error);
                } else {
                    throw new IllegalStateException("Async transaction failed", error);
                }
            };
            if (looper != null) {
                new Handler(looper).post(callback);
            } else {
                callback.run();
            }
        };
        if (store.inTransaction()) {
            store.runAfterTransaction(run);
        } else {
            run.run();
        }
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                cancelled.set(true);
            }

            @Override
            public boolean isCancelled() {
                return cancelled.get();
            }
        };
    }

    /**
     * Appends a copy of object; a class with a @PrimaryKey refuses a key already stored.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        return store.copyToRealm(object, false);
    }

    /**
     * Updates the stored object with the same @PrimaryKey, else appends a copy, also for a class
     * without a key.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store.copyToRealm(object, true);
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(store.copyToRealm(object, true));
        }
        return stored;
    }

    public void insertOrUpdate(RealmModel object) {
        store.copyToRealm(object, true);
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            store.copyToRealm(object, true);
        }
    }

    /**
     * A deep copy that no store holds: RealmList items and links are copied too.
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return RealmStore.copy(realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(RealmStore.copy(object));
        }
        return copies;
    }

    public interface Transaction {

        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }
}
