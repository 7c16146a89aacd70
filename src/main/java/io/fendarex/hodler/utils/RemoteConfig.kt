/*
 * Exposes a shared Gson that maps snake_case JSON names to camelCase fields, and a refresh
 * interval of 60 seconds in Firebase Remote Config developer mode, otherwise 1200 seconds.
 */
package io.fendarex.hodler.utils

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object RemoteConfig {
    private val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

    val refreshIntervalSeconds: Long
        get() = if (isDeveloperMode) 60L else 1200L

    val isDeveloperMode: Boolean get() = FirebaseRemoteConfig.getInstance().info.configSettings.isDeveloperModeEnabled

    val getGson: Gson get() = gson

}
