/*
 * Models ICO status and converts between the lowercase status strings and the four types.
 */
package io.fendarex.hodler.enums

sealed class IcoType {
    object Upcoming : IcoType()
    object Ongoing : IcoType()
    object Finished : IcoType()
    object Unknown : IcoType()

    fun getStatus(): String {
        return when (this) {
            is Upcoming -> "upcoming"
            is Ongoing -> "ongoing"
            is Finished -> "finished"
            is Unknown -> "unknown"
        }
    }

    companion object {
        /**
         * Comparison ignores case, so "Ongoing" and "ONGOING" both give Ongoing; null or any
         * unlisted text gives Unknown instead of failing. Strings from getStatus map back to the
         * same type.
         */
        fun fromString(string: String?): IcoType {
            return if (string != null) {
                when (string.toLowerCase()) {
                    "upcoming".toLowerCase() -> Upcoming
                    "ongoing".toLowerCase()  -> Ongoing
                    "finished".toLowerCase() -> Finished
                    else -> Unknown
                }
            } else Unknown
        }
    }
}
