/*
 * Holds one nullable price candle and the arithmetic to sum and scale candles; empty() builds an
 * all-zero candle that noData() reports as empty.
 */
package io.fendarex.hodler.data.models.chart

import io.realm.RealmObject

open class ChartEntry(
        open var time: Long? = null,
        open var open: Double? = null,
        open var close: Double? = null,
        open var low: Double? = null,
        open var high: Double? = null,
        open var volumefrom: Double? = null,
        open var volumeto: Double? = null
) : RealmObject() {

    companion object {
        fun empty() = ChartEntry(0L, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0)
    }

    fun dataValid() = !noData()
    /**
     * low and high are not checked, and a null field makes the test false, so an entry with
     * missing open counts as valid.
     */
    fun noData() = open == 0.0 && close == 0.0 && volumefrom == 0.0 && volumeto == 0.0

    // A value missing on this entry stays missing; a value missing on the other entry counts as zero.
    operator fun plus(other: ChartEntry): ChartEntry {
        // time comes from the other entry, e.g. summing a 9:00 entry with a 10:00 one yields time
        // 10:00.
        return ChartEntry(
                time = other.time,
                open = open?.plus(other.open ?: 0.0),
                close = close?.plus(other.close ?: 0.0),
                low = low?.plus(other.low ?: 0.0),
                high = high?.plus(other.high ?: 0.0),
                volumefrom = volumefrom?.plus(other.volumefrom ?: 0.0),
                volumeto = volumeto?.plus(other.volumeto ?: 0.0)
        )
    }

    /**
     * Scales every price and volume but keeps time; a null field stays null, e.g. open 2.0 times
     * 3.0 gives 6.0.
     */
    operator fun times(multiplier: Double): ChartEntry {
        return ChartEntry(
                time = time,
                open = open?.times(multiplier),
                close = close?.times(multiplier),
                low = low?.times(multiplier),
                high = high?.times(multiplier),
                volumefrom = volumefrom?.times(multiplier),
                volumeto = volumeto?.times(multiplier)
        )
    }

    override fun toString(): String {
        return "ChartEntry(time=$time, open=$open, close=$close, low=$low, high=$high, volumefrom=$volumefrom, volumeto=$volumeto)"
    }
}
