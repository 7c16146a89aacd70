/*
 * Adds extra space only before the first adapter item and after the last one of a linear list.
 * Each margin goes on the side where the list visually starts or ends, chosen from orientation and
 * reverseLayout.
 */
package io.fendarex.hodler.utils.recyclerview

import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

class FirstLastMarginDecorator(
        private val firstMargin: Int,
        private val lastMargin: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Any other layout manager gets no offsets from this decorator.
        if (parent.layoutManager is LinearLayoutManager) {
            val manager = parent.layoutManager as LinearLayoutManager
            val position = parent.getChildAdapterPosition(view)

            // Reversed, the first item is drawn at the bottom or right edge, so its margin goes
            // there.
            if (position == 0) {
                if (manager.orientation == LinearLayoutManager.VERTICAL) {
                    if (manager.reverseLayout) {
                        outRect.bottom = firstMargin
                    } else {
                        outRect.top = firstMargin
                    }
                } else {
                    if (manager.reverseLayout) {
                        outRect.right = firstMargin
                    } else {
                        outRect.left = firstMargin
                    }
                }
            }

            // A one-item list matches both checks: vertical and not reversed, it gets top =
            // firstMargin and bottom = lastMargin.
            if (position == parent.adapter!!.itemCount - 1) {
                if (manager.orientation == LinearLayoutManager.VERTICAL) {
                    if (manager.reverseLayout) {
                        outRect.top = lastMargin
                    } else {
                        outRect.bottom = lastMargin
                    }
                } else {
                    if (manager.reverseLayout) {
                        outRect.left = lastMargin
                    } else {
                        outRect.right = lastMargin
                    }
                }
            }
        }
    }
}
