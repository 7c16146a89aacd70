/*
 * Maps chart range codes such as "1h" or "all" to a title string resource and to the number of
 * chart points to show for that range.
 */
package io.fendarex.hodler.enums

import io.fendarex.hodler.R

object ChartRange {
    private val ranges = arrayOf("1h", "1d", "7d", "1m", "3m", "1y", "all")

    /**
     * Unknown codes give 0, which is not a valid resource id.
     */
    fun getTitleRes(range: String): Int {
        return when (range) {
            "1h" -> R.string.chart_range_one_hour
            "1d" -> R.string.chart_range_one_day
            "7d" -> R.string.chart_range_seven_days
            "1m" -> R.string.chart_range_one_month
            "3m" -> R.string.chart_range_three_months
            "1y" -> R.string.chart_range_one_year
            "all" -> R.string.chart_range_all
            else -> 0
        }
    }

    /**
     * The count is one more than the listed interval count, e.g. "1d" gives 96 + 1 = 97; "all" and
     * unknown codes fall to -1 + 1 = 0.
     */
    fun getEntryCount(range: String): Int {
        return when (range) {
            "1h" -> 60
            "1d" -> 96
            "7d" -> 84
            "1m" -> 90
            "3m" -> 90
            "1y" -> 365
            else -> -1
        } + 1
    }
}
