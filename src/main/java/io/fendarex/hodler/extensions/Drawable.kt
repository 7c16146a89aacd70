/*
 * Recolors a drawable in place for the three drawable kinds it recognizes.
 */
package io.fendarex.hodler.extensions

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable

fun Drawable.setDrawableColor(color: Int) {
    // Any other drawable type is left unchanged without error.
    when (this) {
        is ShapeDrawable -> this.paint.color = color
        is GradientDrawable -> this.setColor(color)
        is ColorDrawable -> this.color = color
        else -> {
        }
    }
}
