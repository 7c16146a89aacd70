/*
 * Converts the five alert statuses to indexes 0 through 4 in declaration order and back, so
 * toIndex and fromIndex round-trip.
 */
package io.fendarex.hodler.enums.alert

sealed class AlertStatus {
    object Active : AlertStatus()
    object Paused : AlertStatus()
    object Done : AlertStatus()
    object Shown : AlertStatus()
    object Seen : AlertStatus()

    fun toIndex(): Int {
        return when (this) {
            is Active -> 0
            is Paused -> 1
            is Done -> 2
            is Shown -> 3
            is Seen -> 4
        }
    }

    companion object {
        fun fromIndex(i: Int): AlertStatus {
            // Negative indexes and indexes above 3 all decode to Seen, so an unknown value never
            // throws.
            return when (i) {
                0 -> Active
                1 -> Paused
                2 -> Done
                3 -> Shown
                else -> Seen
            }
        }
    }
}
