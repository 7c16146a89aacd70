/*
 * Defines the coin list filters, each tied to a fixed name for storage, a localized label, a
 * maximum coin count and a view id. getName and fromString are inverses, so a filter saved by name
 * can be restored from that name.
 */
package io.fendarex.hodler.enums

import android.content.Context
import io.fendarex.hodler.R

sealed class CoinFilter {
    object All : CoinFilter()
    object Top20 : CoinFilter()
    object Top100 : CoinFilter()
    object Top200 : CoinFilter()
    object Favorites : CoinFilter()

    fun getName(): String {
        return when (this) {
            is All -> "All"
            is Top20 -> "Top20"
            is Top100 -> "Top100"
            is Top200 -> "Top200"
            is Favorites -> "Favorites"
        }
    }

    /**
     * Resolves the label through the given Context, so the text follows the current locale.
     */
    fun getLabel(context: Context): String {
        return context.getString(when (this) {
            is All -> R.string.coin_filter_label_all
            is Top20 -> R.string.coin_filter_label_top20
            is Top100 -> R.string.coin_filter_label_top100
            is Top200 -> R.string.coin_filter_label_top200
            is Favorites -> R.string.coin_filter_label_favorites
        })
    }

    /**
     * All uses Int.MAX_VALUE so it acts as no cap at all; Favorites returns 0 rather than a rank
     * cap.
     */
    fun getLimit(): Int {
        return when (this) {
            is All -> Int.MAX_VALUE
            is Top20 -> 20
            is Top100 -> 100
            is Top200 -> 200
            is Favorites -> 0
        }
    }

    fun getViewId(): Int {
        return when (this) {
            is All -> R.id.coin_filter_all
            is Top20 -> R.id.coin_filter_top20
            is Top100 -> R.id.coin_filter_top100
            is Top200 -> R.id.coin_filter_top200
            is Favorites -> R.id.coin_filter_favorites
        }
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "top20" or any other unlisted string gives
         * null.
         */
        fun fromString(string: String): CoinFilter? {
            return when (string) {
                "All" -> All
                "Top20" -> Top20
                "Top100" -> Top100
                "Top200" -> Top200
                "Favorites" -> Favorites
                else -> null
            }
        }
    }
}
