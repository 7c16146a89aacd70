/*
 * Gives the display symbol for a crypto code; any code not in the table is returned as is.
 */
package io.fendarex.hodler.enums

object CryptoCurrency {
    const val BTC = "BTC"
    val defaultCode = "BTC"
    private val currencySymbols = hashMapOf(
            "BTC" to "฿"
    )

    fun getSymbol(code: String): String {
        return when {
            currencySymbols.containsKey(code) -> currencySymbols[code]!!
            else                              -> code
        }
    }
}
