// Stands in for Realm (io.realm): the interface of generated proxy classes; the in-memory store keeps plain model objects.
package io.realm.internal;

import io.realm.RealmModel;

public interface RealmObjectProxy extends RealmModel {

    void realm$injectObjectContext();

    class CacheData<E extends RealmModel> {
    }
}
