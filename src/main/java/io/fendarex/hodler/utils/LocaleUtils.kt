/*
 * Reads the device's primary locale and tests whether its language is Russian.
 */
package io.fendarex.hodler.utils

import android.content.Context
import android.os.Build
import java.util.Locale

object LocaleUtils {

    @Suppress("DEPRECATION")
    fun getLocale(context: Context): Locale {
        // From API 24 the first entry of the locale list is used. Older versions fall back to the
        // deprecated single locale field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            context.resources.configuration.locale
        }
    }

    fun isRussian(locale: Locale): Boolean = locale.language.toLowerCase() == "ru"

    fun isRussianLocale(context: Context) = isRussian(getLocale(context))
}
