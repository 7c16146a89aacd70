/*
 * Resolves a theme attribute to its color value through the context's current theme.
 */
package io.fendarex.hodler.utils

import android.content.Context
import android.util.TypedValue

object ColorUtils {

    fun getThemeColor(context: Context, attrRes: Int): Int {
        val value = TypedValue()
        // Passing true follows references, so data holds the final value, not a resource id.
        context.theme.resolveAttribute(attrRes, value, true)
        return value.data
    }
}
