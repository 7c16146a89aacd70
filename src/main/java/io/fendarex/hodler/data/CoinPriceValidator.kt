/*
 * Flags a cached price as stale once its updatedAt is two minutes old.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.data.models.price.CoinPrice
import org.joda.time.DateTime
import org.joda.time.Seconds

object CoinPriceValidator {

    fun isStale(coinPrice: CoinPrice): Boolean {
        val now = DateTime()
        val then = DateTime(coinPrice.updatedAt)
        val secondsDiff = Seconds.secondsBetween(then, now).seconds
        val maxAge = 2 * 60 // seconds
        // A price updated 119 seconds ago is still fresh; at 120 seconds it is stale.
        return secondsDiff >= maxAge
    }
}
