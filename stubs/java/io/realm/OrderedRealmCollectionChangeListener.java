// Stands in for Realm (io.realm): a listener of RealmResults, called after each commit that changes them.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {

    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
