/*
 * Converts dp to pixels using the context's display density; 10 dp at density 2.0 gives 20f.
 */
package io.fendarex.hodler.utils

import android.content.Context
import android.util.TypedValue

object ScreenUtils {

    fun dpToPx(context: Context, dp: Int): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp.toFloat(),
                context.resources.displayMetrics)
    }
}
