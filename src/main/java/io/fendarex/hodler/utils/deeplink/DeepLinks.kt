/*
 * Builds coin deep links and parses them back: a link counts only with the http or https host
 * prefix, and the id must be numeric.
 */
package io.fendarex.hodler.utils.deeplink

import android.net.Uri

object DeepLinks {
    fun toCoinUrl(coinId: Long): String {
        return "http://app.coinfolio.example/coin/$coinId"
    }

    fun isCoinLink(uri: Uri?): Boolean {
        if (uri == null) return false
        return uri.toString().startsWith("http://app.coinfolio.example/coin/") ||
               uri.toString().startsWith("https://app.coinfolio.example/coin/")
    }

    fun parseCoinId(uri: Uri): Long? {
        if (!isCoinLink(uri)) return null
        val pathSegments = uri.pathSegments
        // Segments for .../coin/42 are [coin, 42].
        if (pathSegments.size < 2) return null
        return pathSegments[1].toLongOrNull()
    }
}
