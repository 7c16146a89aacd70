package io.fendarex.hodler.data.models

import com.google.gson.annotations.SerializedName

/**
 * One entry of the CryptoCompare coin list, keyed there by its symbol. Only the id is read; the
 * API sends it as a numeric string, which Gson reads into the Long.
 */
class Coin {

    @SerializedName("Id")
    var id: Long? = null

}
