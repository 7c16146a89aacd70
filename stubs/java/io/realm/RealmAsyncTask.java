// Stands in for Realm (io.realm): the handle of Realm.executeTransactionAsync.
package io.realm;

public interface RealmAsyncTask {

    /**
     * A transaction that has not run yet does not run, and no callback of it is delivered.
     */
    void cancel();

    boolean isCancelled();
}
