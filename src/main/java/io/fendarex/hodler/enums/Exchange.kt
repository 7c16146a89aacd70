/*
 * Turns an exchange code into a display name; only the aggregate code is replaced by a localized
 * string, others show unchanged.
 */
package io.fendarex.hodler.enums

import android.content.res.Resources
import io.fendarex.hodler.R

object Exchange {
    val aggregateCode = "CCCAGG"

    fun getDisplayName(resources: Resources, code: String): String {
        return if (code == aggregateCode) {
            resources.getString(R.string.market_exchange_aggregate)
        } else code
    }
}
