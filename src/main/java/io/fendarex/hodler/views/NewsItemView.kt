/*
 * Shows one news story as a row: the title, a relative publish time and, when the story has a
 * source id, the source name and a rounded logo. setNewsItem binds a story and keeps its id, URL
 * and source id so a tap on the content area can report them to the listener. setRead toggles an
 * unread marker, which starts hidden.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.news.ApiNewsSource
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.format.DateFormatUtils

class NewsItemView : FrameLayout {

    var listener: INewsItemListener? = null

    var newsId: String? = null
    var newsUrl: String? = null
    private var sourceId: String? = null

    private var isRead: Boolean? = null

    /**
     * The corner radius is the dimension resource truncated to whole pixels, and the same Glide
     * options are reused for every logo load.
     */
    private val roundedCorners: RoundedCorners =
        RoundedCorners(context.resources.getDimension(R.dimen.news_logo_border_radius).toInt())
    private val requestOptions: RequestOptions = RequestOptions.bitmapTransform(roundedCorners)

    constructor(context: Context, listener: INewsItemListener) : super(context) {
        FrameLayout.inflate(context, R.layout.layout_news_view, this)
        findViewById<RelativeLayout>(R.id.layoutContent)
                .setOnClickListener({
                    // A tap is reported only when both newsId and newsUrl are set and the URL is
                    // not blank; otherwise it does nothing.
                    newsId?.let {
                        newsUrl?.let {
                            if (it.isNotBlank()) {
                                this.listener?.onNewsClick(newsId!!, it, sourceId)
                            }
                        }
                    }
                })
        findViewById<View>(R.id.viewUnreadPin).setVisible(false)
        this.listener = listener
    }

    fun setNewsItem(newsItem: NewsItem) {
        newsId = newsItem.id
        newsUrl = newsItem.url
        sourceId = newsItem.sourceId
        findViewById<TextView>(R.id.tvNewsTitle).text = newsItem.title
        var time = DateFormatUtils.formatTimeAgo(context, newsItem.publishedAt)
        if (newsItem.sourceId != null) {
            // The separator is appended only when a source name will be shown after the time.
            time += "  •  "
            findViewById<TextView>(R.id.tvSource).let {
                it.text = newsItem.sourceName
                it.setVisible(true)
            }
            // A logo from ApiNewsSource.idToLogoDrawable wins; the item's sourceImageUrl is the
            // fallback, and with neither the logo view is hidden.
            val logoUrl = ApiNewsSource.idToLogoDrawable(newsItem.sourceId)
            if (logoUrl != null) {
                findViewById<ImageView>(R.id.ivSourceLogo).setVisible(true)
                Glide.with(context)
                        .load(logoUrl)
                        .apply(requestOptions)
                        .into(findViewById<ImageView>(R.id.ivSourceLogo))
            } else {
                if (newsItem.sourceImageUrl.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.ivSourceLogo).setVisible(false)
                } else {
                    findViewById<ImageView>(R.id.ivSourceLogo).setVisible(true)
                    Glide.with(context)
                            .load(newsItem.sourceImageUrl)
                            .apply(requestOptions)
                            .into(findViewById<ImageView>(R.id.ivSourceLogo))
                }
            }
        } else {
            // Every branch sets the visibility of the source views, so binding a new story leaves
            // nothing shown from an earlier one.
            findViewById<TextView>(R.id.tvSource).setVisible(false)
            findViewById<ImageView>(R.id.ivSourceLogo).setVisible(false)
        }
        findViewById<TextView>(R.id.tvDate).text = time
    }

    fun setRead(newIsRead: Boolean) {
        isRead = newIsRead
        // The pin is visible only while the story is unread.
        findViewById<View>(R.id.viewUnreadPin).setVisible(!newIsRead)
    }

    interface INewsItemListener {
        fun onNewsClick(id: String, url: String, sourceId: String?)
    }

}
