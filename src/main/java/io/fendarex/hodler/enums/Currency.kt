/*
 * Looks up display symbols and flag emojis for fiat currency codes, with USD as the default code.
 * getSymbol falls back to the code itself, so an unlisted code still shows as text, while getFlag
 * returns null for it.
 */
package io.fendarex.hodler.enums

object Currency {
    val defaultCode = "USD"

    /**
     * Several codes share a symbol, e.g. USD, AUD and CAD all map to "$", so the symbol alone
     * cannot identify the currency. Some entries end in a space, such as "Fr. ", so the number
     * that follows is set apart.
     */
    private val currencySymbols = hashMapOf(
            "USD" to "$",
            "AUD" to "$",
            "BRL" to "R$",
            "CAD" to "$",
            "CHF" to "Fr. ",
            "CLP" to "$",
            "CNY" to "¥",
            "CZK" to "Kč",
            "DKK" to "kr.",
            "EUR" to "€",
            "GBP" to "£",
            "HKD" to "$",
            "HUF" to "Ft ",
            "IDR" to "Rp ",
            "ILS" to "₪",
            "INR" to "₹",
            "JPY" to "¥",
            "KRW" to "₩",
            "MXN" to "$",
            "MYR" to "RM",
            "NOK" to "kr ",
            "NZD" to "$",
            "PHP" to "₱",
            "PKR" to "₨ ",
            "PLN" to "zł",
            "RUB" to "₽",
            "SEK" to "kr ",
            "SGD" to "S$",
            "THB" to "฿",
            "TRY" to "₺",
            "ZAR" to "R "
    )

    /**
     * Each flag is a pair of Unicode regional indicator characters; EUR maps to the European Union
     * flag rather than a country.
     */
    private val currencyFlags = hashMapOf(
            "USD" to "🇺🇸",
            "AUD" to "🇦🇺",
            "BRL" to "🇧🇷",
            "CAD" to "🇨🇦",
            "CHF" to "🇨🇭",
            "CLP" to "🇨🇱",
            "CNY" to "🇨🇳",
            "CZK" to "🇨🇿",
            "DKK" to "🇩🇰",
            "EUR" to "🇪🇺",
            "GBP" to "🇬🇧",
            "HKD" to "🇭🇰",
            "HUF" to "🇭🇺",
            "IDR" to "🇮🇩",
            "ILS" to "🇮🇱",
            "INR" to "🇮🇳",
            "JPY" to "🇯🇵",
            "KRW" to "🇰🇷",
            "MXN" to "🇲🇽",
            "MYR" to "🇲🇾",
            "NOK" to "🇳🇴",
            "NZD" to "🇳🇿",
            "PHP" to "🇵🇭",
            "PKR" to "🇵🇰",
            "PLN" to "🇵🇱",
            "RUB" to "🇷🇺",
            "SEK" to "🇸🇪",
            "SGD" to "🇸🇬",
            "THB" to "🇹🇭",
            "TRY" to "🇹🇷",
            "ZAR" to "🇿🇦"
    )

    /**
     * containsKey is checked first, so the !! cannot fail for a listed code.
     */
    fun getSymbol(code: String): String {
        return if (currencySymbols.containsKey(code)) currencySymbols[code]!! else code
    }

    fun getFlag(code: String): String? {
        return currencyFlags[code]
    }
}
