/*
 * Pairs a sort field with a direction; getKey maps each field to the name of the coin property it
 * sorts on.
 */
package io.fendarex.hodler.enums

data class CoinSort(val sort: Sort, val ascending: Boolean) {
    sealed class Sort {
        object Rank : Sort()
        object Hour : Sort()
        object Day : Sort()
        object Week : Sort()

        fun getKey(): String {
            return when (this) {
                is Rank -> "rank"
                is Hour -> "percentChange1hUsd"
                is Day -> "percentChange24hUsd"
                is Week -> "percentChange7dUsd"
            }
        }
    }

    /**
     * Returns a new instance with only the direction flipped; this one is unchanged.
     */
    fun reverse(): CoinSort {
        return copy(ascending = !ascending)
    }

    companion object {
        /**
         * Rank ascending, so rank 1 comes first.
         */
        val default = CoinSort(Sort.Rank, true)
    }
}
