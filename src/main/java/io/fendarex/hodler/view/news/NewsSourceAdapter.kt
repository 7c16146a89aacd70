/*
 * Shows news sources in a RecyclerView and lets the user toggle which ones are selected, keeping
 * the chosen ids in a mutable set. setSources replaces both the list and that set, then redraws
 * every row. onBindViewHolder fills each row's name and logo and marks the row selected when its
 * id is in the set. Row clicks add or remove ids in that same set object, so whoever passed the
 * set in sees the changes directly.
 */
package io.fendarex.hodler.view.news

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.news.ApiNewsSource
import io.fendarex.hodler.data.models.news.NewsSource

class NewsSourceAdapter(
        private val fragment: Fragment,
        private val listener: INewsSourceListener
) : RecyclerView.Adapter<NewsSourceAdapter.NewsSourceViewHolder>() {

    interface INewsSourceListener {

    }

    private var sources: List<NewsSource>? = null
    /**
     * Ids of the selected sources. setSources swaps in a new set object, and row clicks change it
     * in place.
     */
    var selectedSourceIds: MutableSet<String> = mutableSetOf()
        private set

    /**
     * The corner radius comes from a dimension resource, and every logo request reuses these same
     * options.
     */
    private val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(fragment.resources.getDimension(2131165344).toInt()))

    inner class NewsSourceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // These hold the row this holder currently shows; bind and setSelected update them
        // whenever the holder is reused.
        private var sourceId: String? = null
        private var selected: Boolean = false

        init {
            itemView.findViewById<LinearLayout>(R.id.layoutNewsSource).setOnClickListener {
                // The last selected source cannot be deselected
                if (selected && selectedSourceIds.size == 1) return@setOnClickListener

                // If no source has been bound yet, only the row's look flips and the set stays
                // unchanged.
                sourceId?.let { sourceId ->
                    if (selected) {
                        selectedSourceIds.remove(sourceId)
                    } else {
                        selectedSourceIds.add(sourceId)
                    }
                }

                setSelected(!selected)
            }
        }

        fun bind(source: NewsSource) {
            sourceId = source.id

            itemView.findViewById<TextView>(R.id.tvNewsSourceName).text = source.name

            // A bundled drawable for the id wins over the remote logo URL; with neither, the image
            // is cleared and the early return skips the Glide request.
            val drawableResource = ApiNewsSource.idToLogoDrawable(source.id)
            var request = when {
                drawableResource != null -> Glide.with(fragment).load(drawableResource)
                !source.logoUrl.isNullOrEmpty() -> Glide.with(fragment).load(source.logoUrl)
                else -> {
                    itemView.findViewById<ImageView>(R.id.ivNewsSourceLogo).setImageDrawable(null)
                    return
                }
            }

            request.apply(requestOptions).into(itemView.findViewById<ImageView>(R.id.ivNewsSourceLogo))
        }

        fun setSelected(selected: Boolean) {
            this.selected = selected
            itemView.findViewById<TextView>(R.id.tvNewsSourceName).isSelected = this.selected
            itemView.findViewById<LinearLayout>(R.id.layoutNewsSource).isSelected = this.selected
        }
    }

    override fun getItemCount() = sources?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): NewsSourceViewHolder {
        return NewsSourceViewHolder(LayoutInflater.from(parent.context).inflate(2131427434, parent, false))
    }

    override fun onBindViewHolder(holder: NewsSourceViewHolder, i: Int) {
        sources?.let { sources ->
            sources[i]?.let { source ->
                holder.bind(source)
                // Selection is read from the set on every bind, because a recycled holder may
                // still carry the previous row's state.
                holder.setSelected(selectedSourceIds.contains(source.id))
            }
        }
    }

    fun setSources(sources: List<NewsSource>, selectedSourceIds: MutableSet<String>) {
        this.selectedSourceIds = selectedSourceIds
        this.sources = sources
        notifyDataSetChanged()
    }

    /**
     * The id's hash serves as the item id, so two ids with the same hash get the same value; the
     * result is -1 when no list is set or the id is null.
     */
    override fun getItemId(i: Int) = sources?.get(i)?.id?.hashCode()?.toLong() ?: -1L
}
