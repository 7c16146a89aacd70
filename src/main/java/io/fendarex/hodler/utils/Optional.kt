package io.fendarex.hodler.utils

class Optional<T> private constructor(private val value: T?) {

    val isPresent get() = value != null
    val isEmpty get() = value == null

    companion object {

        fun <T> empty() = Optional<T>(null)

        /**
         * Takes null as well and then gives an empty Optional, like ofNullable.
         */
        fun <T> of(value: T?) = ofNullable(value)

        fun <T> ofNullable(value: T?) =
                if (value == null)
                    Optional<T>(null)
                else
                    Optional<T>(value)

    }

    /**
     * Throws when empty, so check isPresent first or use getValueOrNull.
     */
    fun get() = this.value!!

    fun getValueOrNull() = this.value

}
