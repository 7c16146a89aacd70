/*
 * Pairs an asset with an optional price; assetValue is amount times price, for example 2.0 × 150.0
 * = 300.0, or null when there is no price.
 */
package io.fendarex.hodler.data.models.portfolio

import io.fendarex.hodler.data.models.price.CoinPrice

data class AssetWithPrice(val asset: Asset, val coinPrice: CoinPrice?) {
    // Computed once on construction
    val assetValue: Double? =
        if (coinPrice?.price == null) null else asset.amount * coinPrice.price!!
}
