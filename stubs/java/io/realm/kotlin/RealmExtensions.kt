// Stands in for Realm (io.realm): the Kotlin extensions where<T>() and oneOf.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

/**
 * Always matches with case, since this stub takes no casing argument, unlike Realm's oneOf for
 * strings, which does.
 */
fun <T : RealmModel> RealmQuery<T>.oneOf(propertyName: String, value: Array<String>): RealmQuery<T> = this.`in`(propertyName, value)

fun <T : RealmModel> RealmQuery<T>.oneOf(propertyName: String, value: Array<Int>): RealmQuery<T> = this.`in`(propertyName, value)

fun <T : RealmModel> RealmQuery<T>.oneOf(propertyName: String, value: Array<Long>): RealmQuery<T> = this.`in`(propertyName, value)
