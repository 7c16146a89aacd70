/*
 * Maps the single alert type, CoinPrice, to index 0 and back.
 */
package io.fendarex.hodler.enums.alert

sealed class AlertType {
    object CoinPrice : AlertType()

    fun toIndex(): Int {
        return when (this) {
            is CoinPrice -> 0
        }
    }

    companion object {
        fun fromIndex(i: Int): AlertType {
            // Every index, known or not, decodes to CoinPrice.
            return when (i) {
                0 -> CoinPrice
                else -> CoinPrice
            }
        }
    }
}
