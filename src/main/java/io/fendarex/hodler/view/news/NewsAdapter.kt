/*
 * Shows a list of news items held in a live Realm result as RecyclerView rows, with one optional
 * ad banner row placed at position 3. Realm change sets are turned into fine-grained RecyclerView
 * notifications, with adapter positions shifted around the ad row. Read state comes from a
 * separate set of IDs and is refreshed through a payload, so only the unread pin is redrawn.
 * Clicks on news and ad rows are passed to the listener, which can be swapped at any time.
 */
package io.fendarex.hodler.view.news

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.AdsBannerData
import io.fendarex.hodler.data.models.news.ApiNewsSource
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.format.DateFormatUtils
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

class NewsAdapter(private val context: Context, private var listener: INewsListener?) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callbacks for the hosting screen; onFirstItemChanged and onAdsClick default to doing
     * nothing, so implementers only need onNewsClick.
     */
    interface INewsListener {
        fun onNewsClick(newsId: String, newsUrl: String, sourceId: String?)
        fun onFirstItemChanged() {}
        fun onAdsClick(campaignId: String, url: String) {}
    }

    inner class AdsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            // One handler serves both the ad body and its read-more label; it reads the adapter's
            // current banner at click time rather than the data passed to bind, and does nothing
            // while the banner is null.
            val listener = View.OnClickListener {
                val adsBanner = adsBanner ?: return@OnClickListener
                this@NewsAdapter.listener?.onAdsClick(adsBanner.campaignId, adsBanner.link)
            }
            itemView.findViewById<RelativeLayout>(R.id.layoutContentAds).setOnClickListener(listener)
            itemView.findViewById<TextView>(R.id.tvNewsAdsReadMore).setOnClickListener(listener)
        }

        fun bind(adsBannerData: AdsBannerData) {
            itemView.findViewById<TextView>(R.id.tvNewsAdsTitle).text = adsBannerData.title
            itemView.findViewById<TextView>(R.id.tvNewsAdsText).text = adsBannerData.text

            when {
                !adsBannerData.logoUrl.isNullOrBlank() -> {
                    itemView.findViewById<ImageView>(R.id.ivNewsAdsImage).setVisible(true)
                    Glide.with(context)
                            .load(adsBannerData.logoUrl)
                            .apply(centerCropOptions)
                            .into(itemView.findViewById(R.id.ivNewsAdsImage))
                }
                else -> {
                    // Hiding alone would leave a recycled view holding the previous ad's image, so
                    // the drawable is also cleared.
                    itemView.findViewById<ImageView>(R.id.ivNewsAdsImage).setVisible(false)
                    itemView.findViewById<ImageView>(R.id.ivNewsAdsImage).setImageDrawable(null)
                }
            }
        }

        fun setDividerVisible(visible: Boolean) {
            // INVISIBLE rather than GONE keeps the row height the same whether or not the divider
            // is drawn.
            itemView.findViewById<View>(R.id.viewNewsAdsDivider).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    inner class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Cached from the last bind so the click handler can report the row without going back to
         * the Realm collection.
         */
        private var newsId: String? = null
        private var newsUrl: String? = null
        private var sourceId: String? = null
        private var read: Boolean? = null

        init {
            itemView.findViewById<RelativeLayout>(R.id.layoutContent).setOnClickListener {
                val newsId = newsId ?: return@setOnClickListener
                val newsUrl = newsUrl ?: return@setOnClickListener
                // Rows that have not been bound yet, or whose URL is blank, ignore clicks.
                if (newsUrl.isBlank()) return@setOnClickListener

                listener?.onNewsClick(newsId, newsUrl, sourceId)
            }
        }

        fun bind(newsItem: NewsItem, read: Boolean) {
            newsId = newsItem.id
            newsUrl = newsItem.url
            sourceId = newsItem.sourceId
            this.read = read

            itemView.findViewById<TextView>(R.id.tvNewsTitle).text = newsItem.title

            when {
                newsItem.imageUrl.isNullOrBlank() -> {
                    itemView.findViewById<ImageView>(R.id.ivNewsImage).setVisible(false)
                    // The image is cleared as well as hidden so a recycled holder does not keep
                    // another item's picture.
                    itemView.findViewById<ImageView>(R.id.ivNewsImage).setImageDrawable(null)
                }
                else -> {
                    itemView.findViewById<ImageView>(R.id.ivNewsImage).setVisible(true)
                    Glide.with(context)
                            .load(newsItem.imageUrl)
                            .apply(centerCropOptions)
                            .into(itemView.findViewById(R.id.ivNewsImage))
                }
            }

            var dateText = DateFormatUtils.formatTimeAgo(itemView.context, newsItem.publishedAt)

            when (newsItem.sourceId) {
                null -> {
                    itemView.findViewById<TextView>(R.id.tvSource).setVisible(false)
                    itemView.findViewById<ImageView>(R.id.ivSourceLogo).setVisible(false)
                }
                else -> {
                    // The separator is added only when a source exists, e.g. "2h ago" becomes "2h
                    // ago  •  " with the source name shown beside it.
                    dateText += "  •  "
                    itemView.findViewById<TextView>(R.id.tvSource).text = newsItem.sourceName
                    itemView.findViewById<TextView>(R.id.tvSource).setVisible(true)

                    // Bundled logo first, then the remote source image
                    val logoDrawable = ApiNewsSource.idToLogoDrawable(newsItem.sourceId)
                    val imageReq = when {
                        logoDrawable != null -> {
                            // A logo exists for this source, so the view is shown before Glide
                            // loads into it.
                            itemView.findViewById<ImageView>(R.id.ivSourceLogo).setVisible(true)
                            Glide.with(context).load(logoDrawable)
                        }
                        newsItem.sourceImageUrl.isNullOrEmpty().not() -> {
                            itemView.findViewById<ImageView>(R.id.ivSourceLogo).setVisible(true)
                            Glide.with(context).load(newsItem.sourceImageUrl)
                        }
                        else -> null
                    }

                    // With neither a bundled nor a remote logo, the view is hidden so no stale
                    // logo from a recycled row stays on screen.
                    if (imageReq != null)
                        imageReq
                                .apply(roundedOptions)
                                .into(itemView.findViewById(R.id.ivSourceLogo))
                    else
                        itemView.findViewById<ImageView>(R.id.ivSourceLogo).setVisible(false)
                }
            }

            itemView.findViewById<TextView>(R.id.tvDate).text = dateText

            // The pin is shown only for items whose ID is not in the read set.
            itemView.findViewById<View>(R.id.viewUnreadPin).setVisible(!read)
        }

        fun setDividerVisible(visible: Boolean) {
            itemView.findViewById<View>(R.id.viewNewsDivider).visibility = if (visible) View.VISIBLE else View.INVISIBLE
        }

        /**
         * Used by the payload path to update only the pin without rebinding the title, images and
         * date.
         */
        fun setRead(read: Boolean) {
            itemView.findViewById<View>(R.id.viewUnreadPin).setVisible(!read)
        }

        fun getNewsId(): String? {
            return newsId
        }

        fun getNewsUrl(): String? {
            return newsUrl
        }

    }

    companion object {
        /**
         * Returned by getItemViewType and matched in onCreateViewHolder to choose the layout and
         * holder class.
         */
        private const val VIEW_TYPE_NEWS = 0
        private const val VIEW_TYPE_ADS = 1
    }

    /**
     * Empty marker object, matched by type in the payload bind; setReadIds creates a new one for
     * each call.
     */
    private class UnreadPinChangePayload

    private var news: RealmResults<NewsItem>? = null
    /**
     * Null is treated as an empty set, so every item shows as unread.
     */
    private var readIds: Set<String>? = null
    /**
     * Read by both shouldShowAds and the ad holder's click handler, so replacing it changes both
     * the row count and what a click reports.
     */
    private var adsBanner: AdsBannerData? = null
    private val realmChangeListener = NewsRealmListener()

    /**
     * The corner radius is read once from resources and truncated to whole pixels.
     */
    private val roundedCorners = RoundedCorners(context.resources.getDimension(R.dimen.radius_news).toInt())
    /**
     * News images and ad logos are center-cropped first and then rounded, so corners are cut from
     * the cropped bitmap.
     */
    private val centerCropOptions = RequestOptions().transform(MultiTransformation(CenterCrop(), roundedCorners))
    private val roundedOptions = RequestOptions.bitmapTransform(roundedCorners)

    private fun isRead(item: NewsItem?): Boolean {
        // Gives false when either the read set or the item is missing.
        return readIds?.contains(item?.id) ?: false
    }

    private fun isLoaded(): Boolean {
        // Listeners are only added or removed while the results are loaded, so this guards both
        // calls.
        return news?.isLoaded ?: false
    }

    private fun newsCount(): Int {
        return news?.size ?: 0
    }

    // The ad banner takes position 3 once there are at least 3 news items
    private fun shouldShowAds(count: Int = newsCount()): Boolean {
        // The count parameter lets the change listener ask whether the ad row was shown before the
        // change, using the old size.
        return adsBanner != null && adsBanner!!.enabled && count >= 3
    }

    override fun getItemCount(): Int {
        // e.g. 10 news items with an enabled banner give 11 rows, while 2 items give 2 rows and no
        // ad.
        return newsCount() + if (shouldShowAds()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int = when {
        shouldShowAds() && position == 3 -> VIEW_TYPE_ADS
        else -> VIEW_TYPE_NEWS
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        VIEW_TYPE_ADS -> AdsViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.view_news_ads_item, parent, false))
        else -> NewsViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.view_news_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewsViewHolder -> {
                // Rows after the ad are shifted down by one, e.g. position 5 maps to news index 4,
                // while position 2 stays index 2.
                val newsIndex = position - if (shouldShowAds() && position >= 3) 1 else 0
                val newsItem = news?.get(newsIndex) ?: return

                when {
                    // Items deleted from Realm are no longer valid, so the holder keeps its old
                    // content instead of reading them.
                    newsItem.isValid -> {
                        holder.bind(newsItem, isRead(newsItem))
                    }
                }

                // The last row in the list gets no divider; itemCount includes the ad row.
                holder.setDividerVisible(position != itemCount - 1)
            }
            is AdsViewHolder -> {
                adsBanner?.let { holder.bind(it) }

                holder.setDividerVisible(position != itemCount - 1)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only news rows with payloads take the partial path; ad rows, and news rows without
        // payloads, fall through to a full bind.
        if (holder is NewsViewHolder && payloads.isNotEmpty())
            payloads.forEach {
                when (it) {
                    is UnreadPinChangePayload -> {
                        // Uses the same position-to-index shift as the full bind.
                        val newsIndex = position - if (shouldShowAds() && position >= 3) 1 else 0
                        holder.setRead(isRead(news?.get(newsIndex)))
                    }
                }
            }
        else
            super.onBindViewHolder(holder, position, payloads)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Change notifications are wanted only while the adapter is attached to a RecyclerView.
        if (isLoaded()) news?.addChangeListener(realmChangeListener)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        if (isLoaded()) news?.removeChangeListener(realmChangeListener)
    }

    fun setAdsBanner(adsBanner: AdsBannerData?) {
        if (this.adsBanner != adsBanner) {
            this.adsBanner = adsBanner
        }
        // The data set is always fully refreshed, even when the same banner is passed in again.
        notifyDataSetChanged()
    }

    fun setListener(listener: INewsListener?) {
        this.listener = listener
    }

    fun setNews(data: RealmResults<NewsItem>?) {
        // Detaches from the previous results before taking the new ones; the new listener is added
        // whether or not the new data is loaded yet.
        if (isLoaded()) news?.removeChangeListener(realmChangeListener)
        data?.addChangeListener(realmChangeListener)
        news = data
        notifyDataSetChanged()
    }

    fun setReadIds(ids: Set<String>?) {
        // The payload marks every row, ad row included, for a pin-only update; ad rows ignore it
        // and get a full bind instead.
        notifyItemRangeChanged(0, itemCount, UnreadPinChangePayload())
        readIds = ids
    }

    fun getAdsBanner(): AdsBannerData? {
        return adsBanner
    }

    fun getListener(): INewsListener? {
        return listener
    }

    private inner class NewsRealmListener : OrderedRealmCollectionChangeListener<RealmResults<NewsItem>?> {
        override fun onChange(collection: RealmResults<NewsItem>?, changeSet: OrderedCollectionChangeSet?) {

            when (changeSet) {
                // Without a change set the whole list is redrawn.
                null -> notifyDataSetChanged()
                else -> {
                    // Collection indices are adapter positions only without the ad row at 3, so
                    // the row is taken out while the ranges are applied and put back after.
                    val oldCount = newsCount() - changeSet.insertionRanges.sumBy { it.length } + changeSet.deletionRanges.sumBy { it.length }
                    if (shouldShowAds(oldCount)) notifyItemRemoved(3)

                    // Deletions are applied from the last range backwards
                    changeSet.deletionRanges.indices.reversed().map { changeSet.deletionRanges[it] }.forEach {
                        notifyItemRangeRemoved(it.startIndex, it.length)
                    }

                    changeSet.insertionRanges.forEach {
                        notifyItemRangeInserted(it.startIndex, it.length)

                        // An insertion at index 0 means new items went to the top of the list,
                        // which the listener is told about.
                        if (it.startIndex == 0)
                            listener?.onFirstItemChanged()
                    }

                    changeSet.changeRanges.forEach {
                        notifyItemRangeChanged(it.startIndex, it.length)
                    }

                    // With all news ranges applied, the ad row is added back if the new count
                    // still reaches 3.
                    if (shouldShowAds()) notifyItemInserted(3)
                }
            }
        }
    }
}
