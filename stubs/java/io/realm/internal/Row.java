// Stands in for Realm (io.realm): the row type named by CoinNewsRealmModuleMediator; the in-memory store has no rows.
package io.realm.internal;

public interface Row {
}
