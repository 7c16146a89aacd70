/*
 * Stops parent views from intercepting the touch on each event, yet returns false so the view
 * still handles it.
 */
package io.fendarex.hodler.view.coin

import android.view.MotionEvent
import android.view.View

object DisallowInterceptTouchListener : View.OnTouchListener {
	override fun onTouch(v: View, event: MotionEvent): Boolean {
		v.parent.requestDisallowInterceptTouchEvent(true)
		return false
	}
}
