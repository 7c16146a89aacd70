/*
 * Turns Realm query results into RxJava streams that emit only once the results are loaded and
 * valid, either as live results or as detached copies made through the given realm.
 */
package io.fendarex.hodler.extensions

import io.fendarex.hodler.utils.Optional
import io.reactivex.Observable
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults

fun <E : RealmObject> RealmResults<E>.asListObservable() =
        this.asChangesetObservable()
                .map { it.collection }
                .filter { it.isLoaded && it.isValid }

/**
 * copyFromRealm detaches each emitted list, so subscribers get unmanaged objects that don't follow
 * later changes.
 */
fun <E : RealmObject> RealmResults<E>.asListCopyObservable(realm: Realm) =
        this.asChangesetObservable()
                .map { it.collection }
                .filter { it.isLoaded && it.isValid }
                .map { realm.copyFromRealm(it) }

fun <E : RealmObject> Collection<E>.toRealmList(): RealmList<E> =
        RealmList<E>().apply { this.addAll(this@toRealmList) }

/**
 * Empty results emit nothing rather than an empty value.
 */
fun <E : RealmObject> RealmResults<E>.asFirstObjectObservable() =
        this.asListObservable().filter { it.isNotEmpty() }.map { it[0] }

fun <E : RealmObject> RealmResults<E>.asFirstOptionalObjectCopyObservable(realm: Realm): Observable<Optional<E>> =
        this.asChangesetObservable()
                .map { it.collection }
                .filter { it.isLoaded && it.isValid }
                .map {
                    // An empty result emits Optional.empty() instead of being filtered out.
                    val first = it.firstOrNull()
                    if (first != null) Optional.of(realm.copyFromRealm(first)) else Optional.empty()
                }
