/*
 * A Realm object naming one portfolio, with a random UUID key and a creation time set when it is
 * made.
 */
package io.fendarex.hodler.data.models.portfolio

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date
import java.util.UUID

open class Portfolio(
    @PrimaryKey var id: String = UUID.randomUUID().toString(),
    var name: String,
    var createdAt: Date = Date()
) : RealmObject() {
    constructor() : this(name = "")
}
