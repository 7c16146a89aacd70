/*
 * Captures the current window contents as a bitmap with the status bar cropped off, and returns
 * null after logging when the crop fails.
 */
package io.fendarex.hodler.extensions

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import android.support.v7.app.AppCompatActivity

import io.fendarex.hodler.utils.Logs

fun AppCompatActivity.captureScreenshot(): Bitmap? {
    val view = this.window.decorView
    view.isDrawingCacheEnabled = true
    view.buildDrawingCache()
    val drawingCache = view.drawingCache

    val rectangle = Rect()
    this.window.decorView.getWindowVisibleDisplayFrame(rectangle)
    // The top of the visible frame is taken as the status bar height; with a 72 px top, the bitmap
    // keeps the screen height minus 72 rows.
    val statusbarHeight = rectangle.top

    val display = this.windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    val width = size.x
    val height = size.y

    var bitmap: Bitmap? = null
    try {
        // Crop off the status bar at the top of the screen
        bitmap = Bitmap.createBitmap(drawingCache, 0, statusbarHeight,
                width, height - statusbarHeight)
    } catch (e: Exception) {
        Logs.logHodlerApi(this, "Take screenshot error: ${e.message}")
    } finally {
        // Runs on failure too, so the drawing cache built above is always released.
        view.destroyDrawingCache()
    }
    return bitmap
}
