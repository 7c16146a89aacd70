// Stands in for Realm (io.realm): the base of model classes; its only state is transient, so Gson skips it.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * The store that holds this object, or null while it is unmanaged.
     */
    transient RealmStore realmStore;

    /**
     * An unmanaged object is always valid; a stored one until it is deleted.
     */
    public final boolean isValid() {
        return realmStore == null || realmStore.isManaged(this);
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realmStore.remove(this);
    }
}
