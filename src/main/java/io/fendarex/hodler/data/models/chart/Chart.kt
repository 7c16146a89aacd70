/*
 * Persists one price series for a coin, symbol pair and range, keyed by a string taken from its
 * ChartID; chartID() rebuilds that key from the stored fields.
 */
package io.fendarex.hodler.data.models.chart

import io.realm.RealmList
import io.realm.RealmObject
import java.util.Date

open class Chart : RealmObject {

    var id: String
    var cmcCoinId: Long
    var fromSymbol: String
    var toSymbol: String
    var range: String
    var entries: RealmList<ChartEntry>
    var updatedAt: Date

    constructor() {
        this.id = ""
        this.cmcCoinId = -1
        this.fromSymbol = ""
        this.toSymbol = ""
        this.range = ""
        this.entries = RealmList()
        this.updatedAt = Date()
    }

    /**
     * Delegating to the empty constructor stamps updatedAt with the current time before the key
     * fields and entries are copied.
     */
    constructor(chartId: ChartID, entries: RealmList<ChartEntry>) : this() {
        this.id = chartId.hashCode().toString()
        this.cmcCoinId = chartId.cmcCoinId
        this.fromSymbol = chartId.fromSymbol
        this.toSymbol = chartId.toSymbol
        this.range = chartId.range
        this.entries = entries
    }

    fun chartID(): ChartID = ChartID(cmcCoinId, fromSymbol, toSymbol, range)
}
