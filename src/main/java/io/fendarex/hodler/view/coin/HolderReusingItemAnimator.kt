/*
 * Always returns true, so change animations rebind the existing view holder instead of
 * cross-fading to a new one.
 */
package io.fendarex.hodler.view.coin

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView

class HolderReusingItemAnimator internal constructor() : DefaultItemAnimator() {
	override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder) = true
}
