/*
 * Turns prices, amounts and percentages into display strings or Android spans, as a singleton with
 * no state except a lazily built set of US number symbols. Most money formatters split the
 * magnitude into a truncated whole part, grouped with US commas, and an exact BigDecimal fraction.
 * They format that fraction with a DecimalFormat pattern picked by magnitude tier, then put the
 * sign and currency symbol in front. When the code equals CryptoCurrency.defaultCode, control is
 * routed to the crypto formatters, which print eight fixed fractional digits. Null inputs give
 * "—", or an empty result in formatFractionalPart, formatSymbolPrice and formatBoldPrice.
 */
package io.fendarex.hodler.utils.format

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import io.fendarex.hodler.R
import io.fendarex.hodler.enums.CryptoCurrency
import io.fendarex.hodler.enums.Currency
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.floor
import kotlin.math.roundToInt

object PriceFormatUtils {
    /**
     * Shared by the DecimalFormat calls below so the decimal separator is '.' whatever the device
     * locale; it is created on the first call that needs it.
     */
    private val usSymbols: DecimalFormatSymbols by lazy {
        DecimalFormatSymbols.getInstance(Locale.US)
    }

    // para display
    fun formatPriceForDisplay(context: Context, price: Float, currency:String,
                              showDecimals: Boolean = false): String {
        // Must run before any rounding: roundToInt in the last branch throws for NaN, and
        // Math.round would quietly turn NaN into 0.
        if (price.isNaN() || price.isInfinite()) return "—"
        // Long division of the rounded millions by 1000 makes this positive only from 999.5e6 up:
        // 1.96e9 gives 1960 millions and 1.
        val scaledPrice = Math.round(price.toDouble() / 1_000_000) / 1_000
        val moneyMillion = Math.round(price.toDouble() / 1_000_000)
        val moneyThousands = Math.round(price.toDouble()/ 1_000)

        return when {
           scaledPrice > 0 -> {
                val number = NumberFormat.getNumberInstance(Locale.US).format(scaledPrice)
                // The tenth comes from the millions count, so 1.96e9 gives 1960 / 100 % 10 = 9 and
                // "1.9"; digits are truncated, not rounded.
                val afterComa = if (showDecimals && scaledPrice < 10)
                    ".${(moneyMillion / 100 % 10)}" else ""
                context.getString(R.string.millions_format,
                    "${ Currency.getSymbol(currency)}$number$afterComa")
            }

            // Math.round rounds half up, so this branch starts at 500,000; 2.3e6 gives 2 and tenth
            // 2300 / 100 % 10 = 3, giving "2.3". With the tenth, the whole part is cut from the
            // thousands count, so 1.6e6 gives "1.6", not "2.6".
            moneyMillion > 0 -> {
                val number = NumberFormat.getNumberInstance(Locale.US).format(
                    if (showDecimals && moneyMillion < 10) moneyThousands / 1_000 else moneyMillion)
                val afterComa = if (showDecimals && moneyMillion < 10)
                    ".${(moneyThousands / 100 % 10)}" else ""
                context.getString(R.string.thousands_format,
                    "${ Currency.getSymbol(currency)}$number$afterComa")
            }
            // Reached only below 500,000; more than 10 means a rounded thousands count of 11 or
            // more, so a price from 10,500 shows as whole thousands with no tenth.
            moneyThousands > 10 -> {
                val number= NumberFormat.getNumberInstance(Locale.US).format(moneyThousands)
                context.getString(R.string.main_price_symbol_try_real,
                    "${ Currency.getSymbol(currency)}$number")
            }
            else -> {
                // Prices below 10,500 land here, and so does every negative price, because all
                // three counts are then at most zero. 9,876.6 gives the symbol then "9,877".
                val number= NumberFormat.getNumberInstance(Locale.US).format(price.roundToInt())
                "${ Currency.getSymbol(currency)}$number"
            }
        }
    }

    fun formatCurrencyValue(
        value: Double?,
        currency: String,
        withSymbol: Boolean = true,
        withComma: Boolean = true,
        withFraction: Boolean = true
    ): String {
        // With the default crypto code, withComma and withFraction are ignored.
        if (currency == CryptoCurrency.defaultCode){
           return formatCryptoAmount(value, withSymbol)
        }else{
            if (value == null) return "—"
            // Works on the magnitude so the sign is written once, before the symbol: -12.45 gives
            // "-$12.45".
            val intPart = value.absoluteValue.toLong()
            // Double.toBigDecimal goes through the shortest decimal string, so 12.45 leaves an
            // exact 0.45. FLOOR below then keeps ".45" instead of dropping to ".44".
            val fracPart = value.absoluteValue.toBigDecimal() - intPart.toBigDecimal()
            val intStr = if (withComma) {
                NumberFormat.getNumberInstance(Locale.US).format(intPart)
            } else {
                intPart.toString()
            }
            val fracStr = if (!withFraction) "" else {
                // From 1000 up there is no fraction ("$1,234"), from 1 there are two digits, and
                // from 0.01 four (0.5 gives "$0.5000"). Below that there are five (0.001239 gives
                // "$0.00123"). The "#" before the point stops a leading zero, so the fraction
                // joins intStr directly.
                val pattern = when {
                    value.absoluteValue >= 1000 -> null
                    value.absoluteValue >= 1 -> "#.00"
                    value.absoluteValue >= 0.01 -> "#.0000"
                    else -> "#.00000"
                }
                pattern?.let {
                    DecimalFormat(it, usSymbols).apply {
                        roundingMode = RoundingMode.FLOOR
                    }.format(fracPart)
                } ?: ""
            }
            val currencySymbol = if (withSymbol) Currency.getSymbol(currency) else ""
            return "${if (value < 0) "-" else ""}$currencySymbol$intStr$fracStr"
        }
    }

    /**
     * Splits by truncation and prints the whole part ungrouped, followed by eight fractional
     * digits rounded half-even. 1.5 gives the symbol then "1.50000000".
     */
    fun formatCryptoAmount(value: Double?, withSymbol: Boolean = true): String {
        if (value == null) return "—"
        val intPart = value.toLong()
        val fracPart = value - intPart
        val intStr = intPart.toString()
        val fracStr = DecimalFormat("#.00000000", usSymbols).format(fracPart)
        val symbol = if (withSymbol) CryptoCurrency.getSymbol(CryptoCurrency.defaultCode) else ""
        return "$symbol$intStr$fracStr"
    }

    /**
     * Widens the Float and keeps the symbol; formatPriceWithCurrency relies on it for crypto.
     */
    private fun formatCryptoFloat(value: Float): String = formatCryptoAmount(value.toDouble())


    /**
     * Only the whole part is kept, truncated and grouped; the symbol appears only when a code is
     * passed, and a null value yields a "—" span.
     */
    fun formatSpannedPrice(value: Double?, currencyCode: String? = null): SpannableString {
        val numberStr = value?.let { NumberFormat.getNumberInstance(Locale.US).format(it.toLong()) } ?: "—"
        val prefixed = currencyCode?.let { Currency.getSymbol(it) }.orEmpty() + numberStr

        val result = SpannableString(prefixed)

        // Each comma is shrunk to 70% so the digit groups stand out: "$1,234,567" gets two
        // one-character spans with flags 0.
        prefixed.forEachIndexed { index, char ->
            if (char == ',') {
                result.setSpan(
                    RelativeSizeSpan(0.7f),
                    index,
                    index + 1,
                    0
                )
            }
        }

        return result
    }

    fun formatPriceWithCurrency(price: Float, currency: String): String {
        if (currency == CryptoCurrency.defaultCode) return formatCryptoFloat(price)
        val cleanPrice = when {
            // A negative price yields the symbol alone; zero gives "0" without a fraction.
            price < 0 -> ""
            price == 0f -> "0"
            else -> formatPrice(price)
        }
        val symbol = Currency.getSymbol(currency)
        return "$symbol$cleanPrice"
    }

    private fun formatPrice(price: Float): String {
        // The first check uses the rounded value, so 99.5 already takes the grouped pattern and
        // gives "100". 1.234 takes "##.00" with CEILING and gives "1.24", and 0.012345 gives
        // "0.0123". Below 0.01 CEILING keeps five digits, so 0.001231 gives "0.00124".
        val (pattern, mode) = when {
            price.roundToInt() >= 100f -> "###,###" to RoundingMode.HALF_UP
            price >= 1f -> "##.00" to RoundingMode.CEILING
            price >= 0.01f -> "0.0000" to RoundingMode.HALF_UP
            else -> "0.00000" to RoundingMode.CEILING
        }
        return DecimalFormat(pattern, usSymbols).apply {
            roundingMode = mode
        }.format(price.toDouble())
    }

    fun formatChangePercent(priceChange: Double?, basePrice: Double?): String {
        if (priceChange == null || basePrice == null) return "—"
        // Zero change counts as positive, giving "+0.00%".
        val sign = if (priceChange < 0) "-" else "+"
        // The sign comes from priceChange; the ratio uses its magnitude. For -5 over 200 this
        // gives "-2.50%".
        val percent = (priceChange.absoluteValue / basePrice) * 100
        return "$sign${DecimalFormat("#0.00", usSymbols).format(percent)}%"
    }

    // Formatea un cambio porcentual con signo explícito (+x.xx%, -x.xx%)
    fun formatPercentChange(percentChange: Double?): String {
        if (percentChange == null || percentChange.isInfinite() || percentChange.isNaN()) return "—"
        return when {
            // Fewer digits as the floored magnitude grows: 5.678 gives "+5.68%", -45.67 gives
            // "-45.7%", 123.4 gives "+123%". Since 9.999 floors to 9 it stays in the first tier
            // and prints "+10.00%".
            floor(abs(percentChange)) < 10 -> String.format(Locale.US, "%+.2f%%", percentChange)
            floor(abs(percentChange)) < 100 -> String.format(Locale.US, "%+.1f%%", percentChange)
            else -> String.format(Locale.US, "%+.0f%%", percentChange)
        }
    }

    // Formatea un porcentaje sin signo
    fun formatPercent(value: Float?, isInteger: Boolean): String {
        if (value == null || value.isInfinite() || value.isNaN()) return "—"

        // isInteger wins over the value checks, and a negative value is below 0.1, so -5 gives
        // "-5.000%".
        val pattern = when {
            isInteger -> "%.0f%%"        // entero → "5%", "20%", etc.
            value >= 0.1 -> "%.2f%%"     // 0.1 o más → 2 decimales → "12.34%"
            else -> "%.3f%%"             // menor a 0.1 → 3 decimales → "0.012%"
        }
        return String.format(Locale.US, pattern, value)
    }
    // Formatea un porcentaje con signo explícito (+x.xx%, -x.xx%)
    fun formatSignedPercent(percentage: Double?): String {
        if (percentage == null || percentage.isInfinite() || percentage.isNaN()) return "—"
        return when {
            // Same tiers and output as formatPercentChange: 9.5 gives "+9.50%", 250.0 gives
            // "+250%".
            floor(abs(percentage)) < 10 -> String.format(Locale.US, "%+.2f%%", percentage)
            floor(abs(percentage)) < 100 -> String.format(Locale.US, "%+.1f%%", percentage)
            else -> String.format(Locale.US, "%+.0f%%", percentage)
        }
    }

    // Formatea un precio con sufijo de moneda (ej: "1,234 $")
    fun formatPriceSuffixed(value: Double?, currency: String): String {
        if (value == null) return "—"
        // The value is truncated to a whole number, so 1234.9 gives "1,234", a space, then the
        // symbol. Any exception from formatting or the symbol lookup becomes "—".
        return try {
            val formattedValue = NumberFormat.getNumberInstance(Locale.US).format(value.toLong())
            "$formattedValue ${Currency.getSymbol(currency)}"
        } catch (e: Exception) {
            "—"
        }
    }

    // Formatea un porcentaje con signo y un solo decimal (+x.x% o -x.x%)
    fun formatPercentShort(percentage: Double?): String {
        if (percentage == null || percentage.isInfinite() || percentage.isNaN()) return "—"
        // One decimal below 10 in magnitude, none from 10 up: 3.46 gives "+3.5%", -12.4 gives
        // "-12%".
        val pattern = if (floor(abs(percentage)) < 10) "%+.1f%%" else "%+.0f%%"
        return String.format(Locale.US, pattern, percentage)
    }

    // Formatea un precio con prefijo de moneda (ej: "$1,234")
    fun formatPricePrefixed(value: Double?, currency: String): String {
        if (value == null) return "—"
        return try {
            // Same truncation and failure handling as formatPriceSuffixed, with the symbol in
            // front: 1234.9 gives the symbol then "1,234".
            val formattedValue = NumberFormat.getNumberInstance(Locale.US).format(value.toLong())
            Currency.getSymbol(currency)+"$formattedValue"
        } catch (e: Exception) {
            "—"
        }
    }

    // Obtiene solo la parte fraccional de un número con formato adecuado según su magnitud
    fun formatFractionalPart(value: Double?): String {
        if (value == null) return ""
        // Returns only the fraction, using the tiers of formatCurrencyValue checked on the signed
        // value, so any negative input takes the five-digit pattern. 12.3456 gives ".34"; 1234.5
        // gives "".
        val frac = value.toBigDecimal() - value.toLong().toBigDecimal()

        val pattern = when {
            value >= 1000 -> null
            value >= 1 -> "#.00"
            value >= 0.01 -> "#.0000"
            else -> "#.00000"
        }

        return if (pattern == null) ""
        else DecimalFormat(pattern, usSymbols).apply {
            roundingMode = RoundingMode.FLOOR
        }.format(frac)
    }


    fun formatSignedPrice(value: Double?, currency: String): String {
        if (value == null) return "—"

        // Zero and positive values get "+"; the crypto path goes to formatCryptoPrice, which works
        // out its own sign.
        val sign = if (value < 0) "-" else "+"

        if (currency == CryptoCurrency.defaultCode) {
            return formatCryptoPrice(value)
        }

        // Same magnitude split and tiers as formatCurrencyValue, with grouping always on. -0.5
        // gives "-", the symbol, then "0.5000"; 1234.5 gives "+", the symbol, then "1,234".
        val intPart = value.absoluteValue.toLong()
        val priceStr = NumberFormat.getNumberInstance(Locale.US).format(intPart)
        val fraction = value.absoluteValue.toBigDecimal() - intPart.toBigDecimal()

        val fractionStr = when {
            value.absoluteValue >= 1000 -> ""
            value.absoluteValue >= 1 -> DecimalFormat("#.00", usSymbols).apply { roundingMode = RoundingMode.FLOOR }.format(fraction)
            value.absoluteValue >= 0.01 -> DecimalFormat("#.0000", usSymbols).apply { roundingMode = RoundingMode.FLOOR }.format(fraction)
            else -> DecimalFormat("#.00000", usSymbols).apply { roundingMode = RoundingMode.FLOOR }.format(fraction)
        }

        return "$sign${Currency.getSymbol(currency)}$priceStr$fractionStr"
    }

    fun formatBoldPrice(value: Double?, symbol: String): SpannableString {
        if (value == null) return SpannableString("")

        // Positives get no "+". Any magnitude below 1000 takes two floored digits, because
        // absoluteValue is never negative. -12.349 with "USD" gives "-12.34 USD".
        val sign = if (value < 0) "-" else ""
        val intPart = value.absoluteValue.toLong()
        val priceStr = NumberFormat.getNumberInstance(Locale.US).format(intPart)
        val fraction = value.absoluteValue.toBigDecimal() - intPart.toBigDecimal()

        val fractionStr = when {
            value.absoluteValue >= 1000 -> ""
            value.absoluteValue >= 0 -> DecimalFormat("#.00", usSymbols).apply { roundingMode = RoundingMode.FLOOR }.format(fraction)
            else -> DecimalFormat("#.0000", usSymbols).apply { roundingMode = RoundingMode.FLOOR }.format(fraction)
        }

        // The bold span covers the sign and number only; the space and symbol stay regular.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from becoming bold.
        val boldSpan = StyleSpan(Typeface.BOLD)
        val boldText = "$sign$priceStr$fractionStr"
        val text ="$boldText $symbol"
        return SpannableString(text).apply {
            setSpan(boldSpan, 0, boldText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }


    //Formats a signed crypto amount with the default crypto symbol
    fun formatCryptoPrice(value: Double?): String {
        if (value == null) return "—"

        // Always signed, with "+" for zero: 0.5 gives "+", the default crypto symbol, then
        // "0.50000000", with an ungrouped whole part.
        val sign = if (value < 0) "-" else "+"
        val intPart = value.absoluteValue.toLong()
        val fractionStr = DecimalFormat("#.00000000", usSymbols).format(value.absoluteValue - intPart)

        return "$sign${CryptoCurrency.getSymbol(CryptoCurrency.defaultCode)}$intPart$fractionStr"
    }

    //Formats a value without symbol, with fraction precision depending on the given symbol
    fun formatSymbolPrice(value: Double?, symbol: String): String {
        if (value == null) return ""

        val isNegative = value < 0
        val absoluteValue = value.absoluteValue
        val sign = if (isNegative) "-" else ""

        val intPart = absoluteValue.toLong()
        val fraction = absoluteValue.toBigDecimal() - intPart.toBigDecimal()

        // "BTC" and "ETH" get four floored digits, any other symbol two, and from 1000 up no
        // fraction at all. -2.56789 with "ETH" gives "-2.5678"; with "USD" it gives "-2.56".
        val fractionStr = when {
            absoluteValue >= 1000 -> null
            symbol != "BTC" -> {
                if (symbol == "ETH"){
                    "#.0000"
                }else{
                    if(absoluteValue >= 0) "#.00" else "#.0000"
                }
            }
            else -> "#.0000"
        }?.let { pattern ->
            val dfSymbols = DecimalFormatSymbols().apply {
                decimalSeparator = '.'
            }
            DecimalFormat(pattern, dfSymbols).apply {
                isGroupingUsed = false
                roundingMode = RoundingMode.FLOOR
            }.format(fraction)
        } ?: ""

        return "$sign$intPart$fractionStr"
    }

}
