package io.fendarex.hodler.extensions

import android.content.res.Resources
import android.support.v4.app.Fragment
import io.fendarex.hodler.utils.ScreenUtils

/**
 * dp to px with this fragment's display density; the fraction is dropped.
 */
fun Fragment.dp(value: Int): Int = ScreenUtils.dpToPx(requireContext(), value).toInt()

/**
 * dp to px with the system display density; the fraction is dropped.
 */
fun Int.dp(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
