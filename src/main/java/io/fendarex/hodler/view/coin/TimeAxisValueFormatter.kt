/*
 * Maps chart x-axis positions to date labels: each value is truncated to an index into the
 * Unix-second timestamps given through setTimestamps, which must be called first, and the label is
 * built by DateFormatUtils.Chart against the selected range.
 */
package io.fendarex.hodler.view.coin

import android.content.Context
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import io.fendarex.hodler.utils.format.DateFormatUtils
import java.util.Date

class TimeAxisValueFormatter(
	private val context: Context,
	var selectedRange: String,
	private val hideFirstLabel: Boolean = false
) : IAxisValueFormatter {
	companion object {
		private const val timeFormat = "HH:mm"
		private const val dayMonthFormat = "d MMM"
		private const val monthYearFormat = "MMM yyyy"
	}

	private var timestamps: MutableList<Long> = mutableListOf()

	override fun getFormattedValue(value: Float, axis: AxisBase): String {
		val i = value.toInt()
		// This reads as (hideFirstLabel && i == 0) || i >= size, so an empty list also returns
		// here, before first() and last() could throw.
		if (hideFirstLabel && i == 0 || i >= timestamps.size)
			return ""

		val date = Date(timestamps[i] * 1000)
		val dateFirst = Date(timestamps.first() * 1000)
		val dateLast = Date(timestamps.last() * 1000)

		return " " + DateFormatUtils.Chart.formatChartDate(
			context,
			i,
			date,
			dateFirst,
			dateLast,
			selectedRange
		) + " "
	}

	fun setTimestamps(newArray: MutableList<Long>) {
		timestamps.clear()
		timestamps = newArray
	}

	/**
	 * Unlike getFormattedValue, this ignores hideFirstLabel and adds no padding spaces.
	 */
	fun formatDate(value: Float, axis: AxisBase): String {
		val i = value.toInt()
		if (i >= timestamps.size)
			return ""

		val date = Date(timestamps[i] * 1000)
		return DateFormatUtils.Chart.formatChartLabel(context, date, selectedRange)
	}

}
