// Stands in for Realm (io.realm): the schema type named by CoinNewsRealmModuleMediator.
package io.realm.internal;

public final class OsSchemaInfo {
}
