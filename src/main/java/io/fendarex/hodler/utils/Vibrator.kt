/*
 * Gives one 50 ms vibration and returns silently when the service is absent or the device has no
 * vibrator. From API 26 it uses a VibrationEffect.
 */
package io.fendarex.hodler.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.VibrationEffect

object Vibrator {

    @SuppressLint("MissingPermission")
    fun vibrate(context: Context) {
        val v = context.getSystemService(Context.VIBRATOR_SERVICE) as? android.os.Vibrator ?: return

        if (!v.hasVibrator()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The amplitude of 75, on the 1–255 scale, applies only where the hardware supports
            // amplitude control.
            v.vibrate(VibrationEffect.createOneShot(50, if (v.hasAmplitudeControl()) 75 else VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            v.vibrate(50)
        }
    }
}
