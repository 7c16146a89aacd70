/*
 * Turns Date values into display text: absolute dates and times, relative "ago" and "until"
 * phrases, durations and chart axis labels. The absolute formatters look up the locale through
 * LocaleUtils and build a new SimpleDateFormat on each call, so no formatter instance is shared
 * between calls. Most patterns are day-first in the Russian locale and month-first with Locale.US
 * month names for any other language. The relative methods measure against the current instant in
 * UTC with Joda-Time, and past a threshold they fall back to the absolute formatters. Plural and
 * phrase text comes from string resources.
 */
package io.fendarex.hodler.utils.format

import android.content.Context
import io.fendarex.hodler.R
import io.fendarex.hodler.utils.LocaleUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.Minutes

object DateFormatUtils {
    private const val DATE_TIME_FORMAT = "MMMM d, HH:mm"
    private const val RU_DATE_TIME_FORMAT = "d MMMM HH:mm"
    private const val DAY_MONTH_FORMAT = "MMMM d"
    private const val DAY_MONTH_RU_FORMAT = "d MMMM"
    private const val TIME_FORMAT = "HH:mm"

    /**
     * Only Russian keeps the caller's locale; any other language, whatever it is, prints English
     * month names through Locale.US.
     */
    private fun createDateTimeFormat(locale: Locale): SimpleDateFormat {
        val language = locale.language.lowercase(Locale.getDefault())
        return if (language == "ru") {
            SimpleDateFormat(RU_DATE_TIME_FORMAT, locale)
        } else {
            SimpleDateFormat(DATE_TIME_FORMAT, Locale.US)
        }
    }

    /**
     * English with both flags set builds the pattern "MMM d, yyyy 'at' HH:mm", and the quoted word
     * is printed literally. Russian with neither flag set stays "d MMMM".
     */
    private fun createDateFormat(locale: Locale, showYear: Boolean, forChart: Boolean): SimpleDateFormat {
        val language = locale.language.lowercase(Locale.getDefault())
        val isRussian = language == "ru"

        // Base format: "Dec 2" or "2 декабря"
        var pattern = if (isRussian) {
            "d MMMM"
        } else {
            "MMM d"
        }

        // Add year if different from current
        if (showYear) {
            pattern += if (isRussian) " yyyy" else ", yyyy"
        }

        // Add time of day
        if (forChart) {
            pattern += if (isRussian) " 'в' HH:mm" else " 'at' HH:mm"
        }

        return SimpleDateFormat(pattern, if (isRussian) locale else Locale.US)
    }

    private fun createDayMonthFormat(locale: Locale): SimpleDateFormat {
        val language = locale.language.lowercase(Locale.getDefault())
        return if (language == "ru") {
            SimpleDateFormat(DAY_MONTH_RU_FORMAT, locale)
        } else {
            SimpleDateFormat(DAY_MONTH_FORMAT, Locale.US)
        }
    }

    /**
     * Unlike the other builders, this one passes the locale through unchanged for every language.
     */
    private fun createTimeFormat(locale: Locale): SimpleDateFormat {
        return SimpleDateFormat(TIME_FORMAT, locale)
    }

    /**
     * SimpleDateFormat prints in the JVM default time zone, so the hour shown is local, not UTC.
     */
    fun formatDate(context: Context, date: Date): String {
        val locale = LocaleUtils.getLocale(context)
        val formatter = createDateTimeFormat(locale)
        return formatter.format(date)
    }

    /**
     * Days are whole 24-hour spans in UTC; hours and minutes are remainders. For a gap of 1 day 2
     * h 30 min: days 1, hours 26 % 24 = 2, minutes 1590 % 60 = 30. The day part is always added,
     * even at 0, while zero hours or minutes are left out, so the result can end with a space.
     */
    fun formatDuration(context: Context, startDate: Date, endDate: Date): String {
        val start = DateTime(startDate, DateTimeZone.UTC)
        val end = DateTime(endDate, DateTimeZone.UTC)

        val diffDays = Days.daysBetween(start, end).days
        var result = context.resources.getQuantityString(R.plurals.duration_days, diffDays, diffDays) + " "

        val diffHours = Hours.hoursBetween(start, end).hours % 24
        if (diffHours != 0) {
            result += context.resources.getQuantityString(R.plurals.duration_hours, diffHours, diffHours) + " "
        }

        val diffMinutes = Minutes.minutesBetween(start, end).minutes % 60
        if (diffMinutes != 0) {
            result += context.resources.getQuantityString(R.plurals.duration_minutes, diffMinutes, diffMinutes)
        }

        return result
    }

    /**
     * The year is shown only when the date's calendar year, in the default zone, differs from the
     * current one.
     */
    fun formatDateOptionalYear(context: Context, date: Date, forChart: Boolean): String {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val dateYear = Calendar.getInstance().apply { time = date }.get(Calendar.YEAR)
        val showYear = currentYear != dateYear

        val locale = LocaleUtils.getLocale(context)
        val formatter = createDateFormat(locale, showYear, forChart)
        return formatter.format(date)
    }

    /**
     * Checks run from coarse to fine. A full day or more returns the absolute formatDate text;
     * otherwise whole hours are used, then minutes. A null time returns an empty string.
     */
    fun formatTimeAgo(context: Context, time: Date?): String {
        if (time == null) return ""

        val nowDate = DateTime.now(DateTimeZone.UTC)
        val publishedDate = DateTime(time, DateTimeZone.UTC)

        val diffDays = Days.daysBetween(publishedDate, nowDate).days
        if (diffDays > 0) {
            return formatDate(context, time)
        }

        val diffHours = Hours.hoursBetween(publishedDate, nowDate).hours
        if (diffHours > 0) {
            return context.resources.getQuantityString(R.plurals.duration_hours, diffHours, diffHours) + " " + context.getString(R.string.ago)
        }

        val diffMinutes: Int
        // Joda raises ArithmeticException when the minute count exceeds the int range; that case
        // returns an empty string.
        try {
            diffMinutes = Minutes.minutesBetween(publishedDate, nowDate).minutes
        } catch (e: ArithmeticException) {
            return ""
        }

        // Zero means less than a minute has passed, and a negative count means the time is still
        // ahead. Both read as "just now".
        if (diffMinutes <= 0) return context.getString(R.string.just_now)

        return context.resources.getQuantityString(R.plurals.duration_minutes, diffMinutes, diffMinutes) + " " + context.getString(R.string.ago)
    }

    /**
     * For a time 2 days 3 h 10 min ahead: days 2, hours 51 % 24 = 3, and minutes are skipped
     * because days is not 0, giving "2 days 3 hours ". Beyond 5 days only the day part remains. On
     * day 0 the hour part is added even when it is 0, and minutes follow.
     */
    fun formatTimeUntil(context: Context, date: Date): String {
        val nowDate = DateTime.now(DateTimeZone.UTC)
        val startsDate = DateTime(date, DateTimeZone.UTC)

        var result = ""

        val diffDays = Days.daysBetween(nowDate, startsDate).days
        if (diffDays != 0) {
            result += context.resources.getQuantityString(R.plurals.duration_days, diffDays, diffDays) + " "
        }

        val diffHours = Hours.hoursBetween(nowDate, startsDate).hours % 24
        if (diffDays <= 5) {
            result += context.resources.getQuantityString(R.plurals.duration_hours, diffHours, diffHours) + " "
        }

        if (diffDays == 0) {
            val diffMinutes = Minutes.minutesBetween(nowDate, startsDate).minutes % 60
            result += context.resources.getQuantityString(R.plurals.duration_minutes, diffMinutes, diffMinutes)
        }

        return result
    }

    /**
     * After a full hour the text switches to formatDateTime, which reads "today" or a day and
     * month plus the time. Before that it shows minutes ago, or "just now" under one minute or for
     * a future time.
     */
    fun formatTimeElapsed(context: Context, time: Date?): String {
        if (time == null) return ""

        val nowDate = DateTime.now(DateTimeZone.UTC)
        val triggeredDate = DateTime(time, DateTimeZone.UTC)

        val diffHours = Hours.hoursBetween(triggeredDate, nowDate).hours
        if (diffHours > 0) {
            return formatDateTime(context, time)
        }

        val diffMinutes = Minutes.minutesBetween(triggeredDate, nowDate).minutes
        if (diffMinutes > 0) {
            var result = context.resources.getQuantityString(R.plurals.duration_minutes, diffMinutes, diffMinutes)
            result += " " + context.getString(R.string.ago)
            return result
        }

        return context.getString(R.string.just_now)
    }

    fun formatDateTime(context: Context, date: Date): String {
        // The zone's current offset, daylight saving included, as the printed time has it. Both
        // "now" and the date are compared in that fixed offset to decide "today".
        val currentOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
        val offsetDateTimeZone = DateTimeZone.forOffsetMillis(currentOffset)

        val now = DateTime.now(offsetDateTimeZone)
        val dateTime = DateTime(date, offsetDateTimeZone)
        // Only the calendar date in that offset is compared, so any earlier time on the same local
        // day still counts as today.
        val dateStr = if (now.toLocalDate() == dateTime.toLocalDate()) {
            context.getString(R.string.today)
        } else {
            formatDayMonth(context, date)
        }

        // The resource receives the day text first and the HH:mm time second.
        return context.getString(R.string.date_at_time, dateStr, formatTime(context, date))
    }

    fun formatTime(context: Context, date: Date): String {
        val locale = LocaleUtils.getLocale(context)
        val formatter = createTimeFormat(locale)
        return formatter.format(date)
    }

    fun formatDayMonth(context: Context, date: Date): String {
        val locale = LocaleUtils.getLocale(context)
        val formatter = createDayMonthFormat(locale)
        return formatter.format(date)
    }

    /**
     * Chooses axis patterns from the range key string. Day-first Russian and Locale.US English
     * follow the same split as the outer builders.
     */
    object Chart {
        private fun createShortDateFormat(locale: Locale): SimpleDateFormat {
            return if (LocaleUtils.isRussian(locale)) {
                SimpleDateFormat("d MMM", locale)
            } else {
                SimpleDateFormat("MMM d", Locale.US)
            }
        }

        private fun createHourFormat(locale: Locale): SimpleDateFormat {
            return SimpleDateFormat("HH:mm", if (LocaleUtils.isRussian(locale)) locale else Locale.US)
        }

        private fun createMonthYearFormat(locale: Locale): SimpleDateFormat {
            return SimpleDateFormat("MMM yyyy", if (LocaleUtils.isRussian(locale)) locale else Locale.US)
        }

        /**
         * The "1d" and "1h" keys always use hours. For "all", the span between minDate and
         * maxDate, in the default zone, picks the pattern: 400 days gives month and year, 10 days
         * gives day and month, and under one day gives hours. Any other key gets day and month.
         * The date and index are used only for the output.
         */
        fun formatChartDate(context: Context, index: Int, date: Date, minDate: Date, maxDate: Date, selectedRange: String): String {
            val locale = LocaleUtils.getLocale(context)

            val minDateTime = DateTime(minDate)
            val maxDateTime = DateTime(maxDate)

            val formatter = when (selectedRange) {
                "1d", "1h" -> createHourFormat(locale)
                "all" -> {
                    val days = Days.daysBetween(minDateTime, maxDateTime).days
                    when {
                        // The index matters only in this branch, where the label at index 0 comes
                        // back empty.
                        days >= 365 -> {
                            // Show month/year format for ranges >= 1 year
                            if (index == 0) return ""
                            createMonthYearFormat(locale)
                        }
                        days >= 1 -> createShortDateFormat(locale)
                        else -> createHourFormat(locale)
                    }
                }
                else -> createShortDateFormat(locale)
            }
            return formatter.format(date)
        }

        /**
         * The keys "1m", "3m", "1y" and "all" get day and month, and any other key gets HH:mm.
         * Here "all" never switches to month and year or hours, unlike formatChartDate.
         */
        fun formatChartLabel(context: Context, date: Date, selectedRange: String): String {
            val locale = LocaleUtils.getLocale(context)
            val formatter = when (selectedRange) {
                "1m", "3m", "1y", "all" -> createShortDateFormat(locale)
                else -> createHourFormat(locale)
            }
            return formatter.format(date)
        }
    }
}
