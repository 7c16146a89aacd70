/*
 * Converts the two alert directions to integer indexes and back: Above is 0, Below is 1.
 */
package io.fendarex.hodler.enums.alert

sealed class AlertDirection {
    object Above : AlertDirection()
    object Below : AlertDirection()

    fun toIndex(): Int {
        return when (this) {
            is Above -> 0
            is Below -> 1
        }
    }

    companion object {
        fun fromIndex(i: Int): AlertDirection {
            // Every index except 0 decodes to Below.
            return when (i) {
                0 -> Above
                else -> Below
            }
        }
    }
}
