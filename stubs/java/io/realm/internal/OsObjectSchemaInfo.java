// Stands in for Realm (io.realm): the per-class schema type named by CoinNewsRealmModuleMediator.
package io.realm.internal;

public class OsObjectSchemaInfo {
}
