/*
 * A RelativeLayout that works as a bottom sheet and hosts one replaceable content view in an inner
 * container. It looks up its BottomSheetBehavior when attached to a window and starts hidden. The
 * behavior field is lateinit, so calling expand, hide or isVisible before attachment throws.
 * setView swaps out whatever the container held for the new view.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.support.design.widget.BottomSheetBehavior
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import io.fendarex.hodler.R

class BottomSheetView : RelativeLayout {
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    var contentView: View? = null
        private set

    constructor(context: Context) : super(context) {
        // Being clickable makes the sheet take touches on itself instead of letting them reach the
        // views behind it.
        isClickable = true
        isFocusable = true
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        isClickable = true
        isFocusable = true
    }

    // Expands the sheet after a short delay
    fun expand() = postDelayed({ bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED) }, 100)

    fun hide() = bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

    fun isVisible() = bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // from throws unless this view's layout params carry a BottomSheetBehavior, so the view
        // must sit in a CoordinatorLayout set up as a bottom sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(this)
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(2131427419, this, true)
    }

    fun setView(view: View) {
        contentView = view

        // Any previous content is removed first, so the container only ever holds the latest view.
        if (findViewById<FrameLayout>(R.id.bottomSheetContainer).childCount > 0) {
            findViewById<FrameLayout>(R.id.bottomSheetContainer).removeAllViews()
        }

        contentView?.let {
            findViewById<FrameLayout>(R.id.bottomSheetContainer).addView(it)
        }
    }

    interface IBottomSheetView {
        fun hideBottomSheet()
    }

    companion object {

    }
}
