// Stands in for Realm (io.realm): the live results of a query on the in-memory store.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.realm.rx.CollectionChange;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Without change listeners, the results run their query again when they are read after any
 * change. With listeners, they keep the items of their last notification until the next one, so
 * that an adapter sees the new items only together with their change set. After each commit that
 * changes them, the listeners are called on the Looper of the thread that added the first of them
 * (posted through a Handler), or at once on the committing thread when that thread had no Looper.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final RealmStore store;
    private final RealmQuery<E> query;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;
    private List<E> items;
    private List<Object> states;
    private long version;

    RealmResults(RealmStore store, RealmQuery<E> query) {
        this.store = store;
        this.query = query;
        refresh();
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return true;
    }

    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        List<E> all = items();
        for (E item : all) {
            store.remove(item);
        }
        return !all.isEmpty();
    }

    public synchronized void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        // As in Realm, a listener already added is not added again (it would be called twice).
        if (listeners.contains(listener)) return;
        listeners.add(listener);
        if (listeners.size() == 1) {
            Looper looper = Looper.myLooper();
            handler = looper != null ? new Handler(looper) : null;
            refresh();
            store.observe(this, true);
        }
    }

    public synchronized void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            store.observe(this, false);
        }
    }

    /**
     * Emits these results at once, then after each commit that changes them, through a change
     * listener that is removed on dispose. It never completes.
     */
    public Observable<CollectionChange<RealmResults<E>>> asChangesetObservable() {
        return Observable.create(emitter -> {
            final OrderedRealmCollectionChangeListener<RealmResults<E>> listener = (results, changeSet) -> {
                if (!emitter.isDisposed()) {
                    emitter.onNext(new CollectionChange<>(results));
                }
            };
            addChangeListener(listener);
            emitter.setCancellable(() -> removeChangeListener(listener));
            emitter.onNext(new CollectionChange<>(this));
        });
    }

    void notifyCommit() {
        Handler target;
        synchronized (this) {
            target = handler;
        }
        if (target != null) {
            target.post(this::deliver);
        } else {
            deliver();
        }
    }

    private synchronized List<E> items() {
        if (listeners.isEmpty() && version != store.version()) {
            refresh();
        }
        return items;
    }

    private void refresh() {
        version = store.version();
        items = query.find();
        states = new ArrayList<>();
        if (!listeners.isEmpty()) {
            for (E item : items) {
                states.add(RealmStore.state(item));
            }
        }
    }

    private void deliver() {
        OrderedCollectionChangeSet changeSet;
        synchronized (this) {
            if (listeners.isEmpty()) {
                return;
            }
            List<E> before = items;
            List<Object> statesBefore = states;
            refresh();
            changeSet = ChangeSet.between(before, statesBefore, items, states);
        }
        if (changeSet != null) {
            for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : listeners) {
                listener.onChange(this, changeSet);
            }
        }
    }

    private static final class ChangeSet implements OrderedCollectionChangeSet {
        private final Range[] deletions;
        private final Range[] insertions;
        private final Range[] changes;

        private ChangeSet(List<Integer> deletions, List<Integer> insertions, List<Integer> changes) {
            this.deletions = ranges(deletions);
            this.insertions = ranges(insertions);
            this.changes = ranges(changes);
        }

        /**
         * Items are told apart by identity and compared by their states. When the items that stay
         * changed their order, everything counts as removed and inserted again. Null when nothing
         * changed.
         */
        static ChangeSet between(List<?> before, List<Object> statesBefore, List<?> after, List<Object> statesAfter) {
            Map<Object, Integer> indexBefore = new IdentityHashMap<>();
            for (int i = 0; i < before.size(); i++) {
                indexBefore.put(before.get(i), i);
            }
            Map<Object, Integer> indexAfter = new IdentityHashMap<>();
            List<Integer> insertions = new ArrayList<>();
            List<Integer> changes = new ArrayList<>();
            boolean sameOrder = true;
            int last = -1;
            for (int i = 0; i < after.size(); i++) {
                indexAfter.put(after.get(i), i);
                Integer old = indexBefore.get(after.get(i));
                if (old == null) {
                    insertions.add(i);
                } else {
                    sameOrder = sameOrder && old > last;
                    last = old;
                    if (!statesBefore.get(old).equals(statesAfter.get(i))) {
                        changes.add(i);
                    }
                }
            }
            List<Integer> deletions = new ArrayList<>();
            for (int i = 0; i < before.size(); i++) {
                if (!sameOrder || !indexAfter.containsKey(before.get(i))) {
                    deletions.add(i);
                }
            }
            if (!sameOrder) {
                insertions.clear();
                for (int i = 0; i < after.size(); i++) {
                    insertions.add(i);
                }
                changes = Collections.emptyList();
            }
            if (deletions.isEmpty() && insertions.isEmpty() && changes.isEmpty()) {
                return null;
            }
            return new ChangeSet(deletions, insertions, changes);
        }

        private static Range[] ranges(List<Integer> indices) {
            List<Range> ranges = new ArrayList<>();
            int i = 0;
            while (i < indices.size()) {
                int start = indices.get(i);
                int length = 1;
                while (i + length < indices.size() && indices.get(i + length) == start + length) {
                    length++;
                }
                ranges.add(new Range(start, length));
                i += length;
            }
            return ranges.toArray(new Range[0]);
        }

        @Override
        public Range[] getDeletionRanges() {
            return deletions;
        }

        @Override
        public Range[] getInsertionRanges() {
            return insertions;
        }

        @Override
        public Range[] getChangeRanges() {
            return changes;
        }
    }
}
