package io.fendarex.hodler.utils

/**
 * T is the data type and S the error type. Loading fixes both to Nothing, so it fits every
 * Result.
 */
sealed class Result<out T, out S> {

    /**
     * Result of a successful request attempt.
     *
     * @param data the requested data
     */
    data class Success<T, S>(val data: T) : Result<T, S>()

    /**
     * Result of a failed request attempt.
     *
     * @property error the request error
     */
    class Error<T, S>(error: S?) : Result<T, S>() {
        var error: S? = error
            private set

        /**
         * Equality depends only on the error, and hashCode matches: a null error hashes to 0.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            return other is Error<*, *> && error == other.error
        }

        override fun hashCode(): Int {
            return error?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "Error(error=$error)"
        }
    }

    /**
     * Result informing about the loading state.
     *
     * @param loading request result state
     */
    data class Loading(val loading: Boolean) : Result<Nothing, Nothing>()

    /**
     * Returns string representing the result value.
     */
    override fun toString(): String {
        /**
         * The when covers every sealed subclass, so a new subclass must get a branch here.
         */
        return when (this) {
            is Success<*, *> -> "Success[data=$data]"
            is Error<*, *> -> "Error[error=$error]"
            is Loading -> "Loading[loading=$loading]"
        }
    }

}
