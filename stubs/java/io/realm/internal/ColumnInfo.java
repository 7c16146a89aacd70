// Stands in for Realm (io.realm): the column info type named by CoinNewsRealmModuleMediator; the in-memory store has no columns.
package io.realm.internal;

public class ColumnInfo {
}
