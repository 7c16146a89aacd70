/*
 * Saves a bitmap as a full-quality PNG in an "images" folder under the app's cache directory and
 * returns the file, or null if writing fails. It clears that folder first so that earlier
 * screenshots do not build up.
 */
package io.fendarex.hodler.utils

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Random

object FileManager {

    private fun deleteCachedImages(context: Context) {
        val cacheDir = File(context.cacheDir, "images")
        if (cacheDir.isDirectory) {
            cacheDir.list().forEach {
                val file = File(cacheDir, it)
                file.delete()
            }
        }
    }

    fun saveScreenshot(context: Context, bitmap: Bitmap): File? {
        deleteCachedImages(context)
        // The random suffix lies between 0 and 9,999,999, which gives a new file name on each
        // save.
        val fileName = "coin_screenshot_" + Random().nextInt(10000000) + ".png"
        val outputDir = File(context.cacheDir, "images")
        outputDir.mkdirs()
        val file = File(outputDir, fileName)
        try {
            val fOutputStream = FileOutputStream(file)

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream)

            fOutputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
            // The partly written file is left in place, and the caller receives null.
            return null
        } finally {
            // The bitmap is recycled on success and on failure alike, so the caller must not use
            // it after this call.
            bitmap.recycle()
        }

        return file
    }
}
