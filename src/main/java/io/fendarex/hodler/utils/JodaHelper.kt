/*
 * Counts the whole minutes between two instants, truncated, so 90 seconds gives 1. The result is
 * negative when date2 is earlier than date1.
 */
package io.fendarex.hodler.utils

import java.util.Date
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Minutes

object JodaHelper {

    fun minutesBetween(date1: Date, date2: Date): Int = Minutes.minutesBetween(
            DateTime(date1, DateTimeZone.UTC),
            DateTime(date2, DateTimeZone.UTC)
    ).minutes
}
