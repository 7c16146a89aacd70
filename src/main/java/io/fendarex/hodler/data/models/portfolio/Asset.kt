/*
 * Stores, as a Realm object, how much of one coin a portfolio holds, and builds the chart and
 * price keys for that coin against a target symbol.
 */
package io.fendarex.hodler.data.models.portfolio

import io.fendarex.hodler.data.models.chart.ChartID
import io.fendarex.hodler.data.models.price.CoinPriceID
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class Asset() : RealmObject() {

    /**
     * Each new instance gets a random UUID, which the secondary constructor keeps when it is
     * passed a null id.
     */
    @PrimaryKey var id: String = UUID.randomUUID().toString()
    var portfolioId: String = ""
    var cmcCoinId: Long = -1
    var coinName: String = ""
    var coinSymbol: String = ""
    var assetName: String? = null
    var amount: Double = 0.0

    /**
     * Chains to the no-argument constructor, which Realm needs, then overwrites the defaults.
     */
    constructor(
        id: String?,
        portfolioId: String,
        cmcCoinId: Long,
        coinName: String,
        coinSymbol: String,
        assetName: String?,
        amount: Double
    ) : this() {
        if (id != null) this.id = id
        this.portfolioId = portfolioId
        this.cmcCoinId = cmcCoinId
        this.coinName = coinName
        this.coinSymbol = coinSymbol
        this.assetName = assetName
        this.amount = amount
    }

    fun getChartId(toSymbol: String, range: String): ChartID {
        return ChartID(cmcCoinId, coinSymbol, toSymbol, range)
    }

    fun getCoinPriceId(toSymbol: String): CoinPriceID {
        return CoinPriceID(cmcCoinId, coinSymbol, toSymbol)
    }

}
