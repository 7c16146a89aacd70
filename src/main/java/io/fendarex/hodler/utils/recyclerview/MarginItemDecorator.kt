/*
 * Gives every item the same fixed spacing on all four sides, whatever its position.
 */
package io.fendarex.hodler.utils.recyclerview

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class MarginItemDecorator(private var top: Int,
                          private var bottom: Int,
                          private var left: Int,
                          private var right: Int) : RecyclerView.ItemDecoration() {
    /**
     * Neighbouring gaps add up: a bottom of 8 above a top of 8 leaves 16 between items.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = left
        outRect.right = right
        outRect.top = top
        outRect.bottom = bottom
    }
}
