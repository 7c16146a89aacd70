/*
 * Turns a list of priced assets into pie-chart slices. Assets without a value are dropped, and the
 * rest are grouped by coin id. Each group becomes one entry holding the sum of its values,
 * labelled with the first asset's symbol.
 */
package io.fendarex.hodler.view.market.portfolio

import com.github.mikephil.charting.data.PieEntry
import io.fendarex.hodler.data.models.portfolio.AssetWithPrice

class PortfolioPieChart(assets: List<AssetWithPrice>, allCoinColors: Map<Long, Int>) {

    private val totalValue = assets.sumByDouble { it.assetValue ?: 0.0 }
    val pieEntries: List<PieEntry>
    val coinColors: List<Int>

    init {
        val pieEntries = ArrayList<PieEntry>()
        val coinColors = ArrayList<Int>()

        val groupedAssets = assets
                .asSequence()
                .filter { it.assetValue != null }
                .groupBy { it.asset.cmcCoinId }
        groupedAssets.forEach { (coinId, assets) ->
            val groupAssetValue = assets.sumByDouble { it.assetValue!! }
            pieEntries.add(PieEntry(groupAssetValue.toFloat(), assets.first().asset.coinSymbol))

            // coinColors stays index-aligned with pieEntries, one colour per slice. A coin id
            // missing from allCoinColors throws here.
            coinColors.add(allCoinColors[coinId]!!)
        }

        this.pieEntries = pieEntries
        this.coinColors = coinColors
    }

}
