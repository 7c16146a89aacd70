/*
 * Formats chart axis labels as prices in a currency code. setCurrency can change that code after
 * creation, so later axis redraws use the new currency; formatPrice gives the same text outside
 * the chart.
 */
package io.fendarex.hodler.view.coin

import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import io.fendarex.hodler.utils.format.PriceFormatUtils

/**
 * Price chart axis value formatter
 */
class PriceAxisValueFormatter(toCurrency: String) : IAxisValueFormatter {
    private var currency: String = toCurrency
    override fun getFormattedValue(value: Float, axis: AxisBase): String = formatPrice(value)

	fun formatPrice(value: Float) = PriceFormatUtils.formatPriceWithCurrency(value, currency)

    fun setCurrency(currency: String) {
        this.currency = currency
    }
}
