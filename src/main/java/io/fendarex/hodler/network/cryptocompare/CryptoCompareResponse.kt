/*
 * Generic Gson envelope for CryptoCompare replies, holding a Data payload alongside status fields,
 * with checks for success and no-data errors.
 */
package io.fendarex.hodler.network.cryptocompare

import com.google.gson.annotations.SerializedName

class CryptoCompareResponse<T> {

    @SerializedName("Data")
    var data: T? = null

    @SerializedName("Message")
    var message: String? = null

    @SerializedName("Response")
    var response: String? = null

    @SerializedName("Type")
    var type: Int? = null

    fun isNoDataError(): Boolean =
        message != null && message!!.startsWith(ERROR_NO_DATA_PREFIX)

    /**
     * Success depends only on Type equaling 100, so data may still be null.
     */
    fun isSuccess(): Boolean =
        type != null && type == TYPE_SUCCESS

    companion object {

        private const val TYPE_SUCCESS = 100

        private const val ERROR_NO_DATA_PREFIX = "There is no data for the symbol"

    }

}
