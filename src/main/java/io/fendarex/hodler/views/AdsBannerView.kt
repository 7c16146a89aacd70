/*
 * Shows an ad banner with a title, text and logo, and reports taps to a listener. bind stores the
 * data and fills the views. The click handlers set up in the constructor read whatever data was
 * bound last, so taps before any bind do nothing. Tapping the content reports the campaign id and
 * link, and tapping the close icon reports only the campaign id; hiding the banner is left to the
 * listener.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.AdsBannerData

class AdsBannerView : LinearLayout {

    interface Listener {
        fun onBannerClicked(campaignId: String, link: String)
        fun onBannerClosed(campaignId: String)
    }

    var listener: Listener? = null

    var adsBannerData: AdsBannerData? = null

    /**
     * The shorter constructors chain down to the three-argument one, so the layout is inflated and
     * the handlers are attached in one place.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        View.inflate(context, 2131427414, this)
        orientation = VERTICAL

        findViewById<FrameLayout>(R.id.layoutAdsBannerContent).setOnClickListener {
            adsBannerData?.let {
                listener?.onBannerClicked(it.campaignId, it.link)
            }
        }

        findViewById<ImageView>(R.id.ivCloseAdsBanner).setOnClickListener {
            adsBannerData?.let {
                listener?.onBannerClosed(it.campaignId)
            }
        }
    }

    fun bind(data: AdsBannerData) {
        adsBannerData = data
        findViewById<TextView>(R.id.tvBannerTitle).text = data.title
        findViewById<TextView>(R.id.tvBannerText).text = data.text

        // Glide is tied to this view, so the logo load follows the lifecycle of the view's host.
        Glide.with(this).load(data.logoUrl).into(findViewById<ImageView>(R.id.ivBannerLogo))
    }
}
