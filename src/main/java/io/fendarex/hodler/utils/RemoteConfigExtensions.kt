/*
 * Extension functions on FirebaseRemoteConfig. One turns fetch plus activate into an RxJava
 * Single. The rest read a JSON string under a fixed key and parse it with the shared
 * RemoteConfig.getGson instance. The getters read whatever config is active when they are called,
 * so fresh values depend on fetchAndActivate having succeeded first. Each getter logs a parse
 * failure and falls back to an empty collection or null instead of throwing.
 */
package io.fendarex.hodler.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken
import io.fendarex.hodler.data.models.AdmobAdsBannerData
import io.fendarex.hodler.data.models.AdsBannerData
import io.fendarex.hodler.data.models.news.RssNewsSource
import io.reactivex.Single

/**
 * Success is emitted once activate() completes, so a subscriber reading values on success sees
 * the fetched config. A failed fetch never activates anything.
 */
fun FirebaseRemoteConfig.fetchAndActivate(millis: Long): Single<Unit> {
    // Nothing runs until subscription. Disposing the Single does not cancel the Firebase fetch; it
    // only makes the listener below drop the result.
    return Single.create { emitter ->
        fetch(millis).addOnCompleteListener { task ->
            if (emitter.isDisposed) return@addOnCompleteListener

            if (task.isSuccessful) {
                // The activate task's outcome is not checked, so Unit is emitted once it
                // completes, whether it succeeded or not.
                activate().addOnCompleteListener { emitter.onSuccess(Unit) }
            } else {
                // This ensures onError always receives a non-null throwable, because a failed task
                // may not carry one.
                val exception = task.exception ?: Exception("FirebaseRemoteConfig fetch exception")
                exception.printStackTrace()
                emitter.onError(exception)
            }
        }
    }
}

fun FirebaseRemoteConfig.getSymbolConverter(): Map<Long, String> {
    // A return inside let exits the whole function with the parsed value. Control falls through to
    // the empty default only when parsing throws.
    getString("symbol_converter_v2")?.let { jsonString ->
        try {
            // The anonymous TypeToken subclass keeps the generic Map<Long, String> type that
            // erasure would otherwise drop, so Gson turns JSON object keys into Long. For example,
            // {"7":"X"} becomes 7L mapped to "X", while a non-numeric key throws and yields the
            // empty map.
            val type = object : TypeToken<Map<Long, String>>() {}.type
            return RemoteConfig.getGson.fromJson(jsonString, type)
        } catch (e: Exception) {
            Logs.logError(null, "Error parsing symbol converter", e)
        }
    }
    return emptyMap()
}

fun FirebaseRemoteConfig.getRssNewsSources(): List<RssNewsSource> {
    getString("rss_news_sources")?.let { jsonString ->
        val type = object : TypeToken<List<RssNewsSource>>() {}.type
        try {
            return RemoteConfig.getGson.fromJson(jsonString, type)
        } catch (e: Exception) {
            Logs.logError(null, "Error parsing RssNewsSource", e)
        }
    }
    return emptyList()
}

fun FirebaseRemoteConfig.getAllCurrencies(): List<String> {
    getString("all_currencies")?.let { jsonString ->
        val type = object : TypeToken<List<String>>() {}.type
        try {
            return RemoteConfig.getGson.fromJson(jsonString, type)
        } catch (e: Exception) {
            Logs.logError(null, "Error parsing all currencies", e)
        }
    }
    return emptyList()
}

/**
 * The banner getters deserialize a single object by its class, so they need no TypeToken, and they
 * return null when the key's JSON cannot be parsed.
 */
fun FirebaseRemoteConfig.getAdsBannerCoin(): AdsBannerData? {
    getString("ads_banner_coin")?.let { jsonString ->
        try {
            return RemoteConfig.getGson.fromJson<AdsBannerData>(jsonString, AdsBannerData::class.java)
        } catch (e: Exception) {
            Logs.logError(null, "Error ads banner coin", e)
        }
    }
    return null
}

fun FirebaseRemoteConfig.getAdsBannerNews(): AdsBannerData? {
    getString("ads_banner_news")?.let { jsonString ->
        try {
            return RemoteConfig.getGson.fromJson<AdsBannerData>(jsonString, AdsBannerData::class.java)
        } catch (e: Exception) {
            Logs.logError(null, "Error ads banner news", e)
        }
    }
    return null
}

fun FirebaseRemoteConfig.getAdsBannerNexo(): AdsBannerData? {
    getString("ads_banner_nexo")?.let { jsonString ->
        try {
            return RemoteConfig.getGson.fromJson<AdsBannerData>(jsonString, AdsBannerData::class.java)
        } catch (e: Exception) {
            Logs.logError(null, "Error ads banner nexo", e)
        }
    }
    return null
}

fun FirebaseRemoteConfig.getAdsBannerNewsItem(): AdsBannerData? {
    getString("ads_banner_news_item")?.let { jsonString ->
        try {
            return RemoteConfig.getGson.fromJson<AdsBannerData>(jsonString, AdsBannerData::class.java)
        } catch (e: Exception) {
            Logs.logError(null, "Error ads banner news item", e)
        }
    }
    return null
}

/**
 * This follows the same pattern as the banner getters above, but reads the admob keys into the
 * AdmobAdsBannerData model.
 */
fun FirebaseRemoteConfig.getAdmobAdsBannerCoin(): AdmobAdsBannerData? {
    getString("admob_ads_banner_coin")?.let { jsonString ->
        try {
            return RemoteConfig.getGson.fromJson<AdmobAdsBannerData>(jsonString,
                AdmobAdsBannerData::class.java)
        } catch (e: Exception) {
            Logs.logError(null, "Error admob ads banner coin", e)
        }
    }
    return null
}

fun FirebaseRemoteConfig.getAdmobAdsBannerNews(): AdmobAdsBannerData? {
    getString("admob_ads_banner_news")?.let { jsonString ->
        try {
            return RemoteConfig.getGson.fromJson<AdmobAdsBannerData>(jsonString,
                AdmobAdsBannerData::class.java)
        } catch (e: Exception) {
            Logs.logError(null, "Error admob ads banner news", e)
        }
    }
    return null
}
