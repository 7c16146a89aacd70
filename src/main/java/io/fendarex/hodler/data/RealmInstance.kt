/*
 * Keeps a separate Realm file limited to the classes in CoinNewsRealmModule, apart from the
 * default Realm. Schema changes delete this file instead of migrating it.
 */
package io.fendarex.hodler.data

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

object RealmInstance {

    /**
     * Each read calls getInstance, so every access returns an instance the caller must close.
     */
    val realm: Realm
        get() = Realm.getInstance(realmConfiguration)

    val realmConfiguration: RealmConfiguration

    @RealmModule
    class CoinNewsRealmModule

    init {
        realmConfiguration = RealmConfiguration.Builder()
                .modules(CoinNewsRealmModule())
                .name("coin_news.realm")
                .deleteRealmIfMigrationNeeded()
                .build()
    }

}
