/*
 * Judges cached chart data: whether its age exceeds the limit for its range, and whether an entry
 * list is full for that range.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.data.models.chart.Chart
import io.fendarex.hodler.data.models.chart.ChartEntry
import io.fendarex.hodler.enums.ChartRange
import org.joda.time.DateTime
import org.joda.time.Seconds

object ChartValidator {
    fun needsRefresh(chart: Chart): Boolean {
        val now = DateTime()
        val chartUpdatedAt = DateTime(chart.updatedAt)

        val secondsElapsed = Seconds.secondsBetween(chartUpdatedAt, now).seconds

        // 1d expires after 5 minutes, 1h after 60 seconds and the other listed ranges after 15
        // minutes; an unknown range is always stale.
        return when (chart.range) {
            "3m" -> secondsElapsed >= 15 * 60
            "1y" -> secondsElapsed >= 15 * 60
            "all" -> secondsElapsed >= 15 * 60
            "1d" -> secondsElapsed >= 5 * 60
            "7d" -> secondsElapsed >= 15 * 60
            "1m" -> secondsElapsed >= 15 * 60
            "1h" -> secondsElapsed >= 60
            else -> true
        }
    }

    fun isComplete(entries: Collection<ChartEntry>, range: String): Boolean {
        // The all range passes whatever its entry count.
        return ChartRange.getEntryCount(range) == entries.size || range == "all"
    }
}
