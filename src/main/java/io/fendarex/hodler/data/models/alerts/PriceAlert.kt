/*
 * Stores one price alert as a Realm object, keeping AlertDirection, AlertType and AlertStatus as
 * integer indices and turning them back into enums through accessor methods. The empty primary
 * constructor and the open class serve Realm, while the secondary constructor builds a new active
 * coin price alert from caller values.
 */
package io.fendarex.hodler.data.models.alerts

import io.fendarex.hodler.enums.Exchange
import io.fendarex.hodler.enums.alert.AlertDirection
import io.fendarex.hodler.enums.alert.AlertStatus
import io.fendarex.hodler.enums.alert.AlertType
import io.realm.RealmObject
import java.util.Date
import java.util.UUID

open class PriceAlert(): RealmObject() {
    var id: String = UUID.randomUUID().toString()

    var createdAt: Date = Date()

    var lastUpdated: Date = Date()

    /**
     * type, direction and status hold enum indices from toIndex(); read them through type(),
     * direction() and status() rather than directly.
     */
    var type: Int = 0

    var direction: Int = 0

    var status: Int = 0

    var cmcCoinId: Long? = null

    var fromCurrency: String = ""

    var toCurrency: String = ""

    var exchange: String = ""

    var targetPrice: Double = 0.0

    var isPersistent: Boolean = false

    var triggeredAt: Date? = null

    var color: Int? = null

    var note: String? = null

    /**
     * Every alert built here gets type CoinPrice and status Active, and exchange defaults to
     * Exchange.aggregateCode, while id and timestamps come from the field initialisers.
     */
    constructor(
            cmcCoinId: Long,
            fromCurrency: String,
            toCurrency: String,
            exchange: String = Exchange.aggregateCode,
            direction: AlertDirection,
            targetPrice: Double,
            isPersistent: Boolean,
            color: Int? = null,
            note: String? = null
    ): this() {
        this.cmcCoinId = cmcCoinId
        this.type = AlertType.CoinPrice.toIndex()
        this.direction = direction.toIndex()
        this.status = AlertStatus.Active.toIndex()
        this.fromCurrency = fromCurrency
        this.toCurrency = toCurrency
        this.exchange = exchange
        this.targetPrice = targetPrice
        this.isPersistent = isPersistent
        this.color = color
        this.note = note
    }

    /**
     * Each accessor converts the stored index back with fromIndex, so the index must be one that
     * the enum's toIndex produces.
     */
    fun direction(): AlertDirection = AlertDirection.fromIndex(direction)

    fun type(): AlertType = AlertType.fromIndex(type)

    fun status(): AlertStatus = AlertStatus.fromIndex(status)

    override fun toString(): String {
        return "PriceAlert(id='$id', " +
                "createdAt=$createdAt, " +
                "lastUpdated=$lastUpdated, " +
                "type=$type, " +
                "direction=$direction, " +
                "status=$status, " +
                "fromCurrency='$fromCurrency', " +
                "toCurrency='$toCurrency', " +
                "exchange='$exchange', " +
                "targetPrice=$targetPrice, " +
                "isPersistent=$isPersistent, " +
                "color=$color, " +
                "note=$note)"
    }
}
