/*
 * A five-tab bottom navigation bar whose tab icons map to fixed positions: 0 Market, 1 News, 2
 * Settings, 3 ICO, 4 Alerts. selectTab highlights only the icon for the chosen position, remembers
 * that position and notifies the listener. Tapping the tab that is already selected reports a
 * reselection instead. Positions outside 1..4 fall back to Market, both in the icon lookup and in
 * the title. The bar also shows an alerts count badge and a separate new-alerts dot.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import io.fendarex.hodler.R
import io.fendarex.hodler.extensions.setVisible

class BottomBar : LinearLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var listener: IBottomBarListener? = null
    /**
     * This is null until the first selectTab call, so that first call always counts as a change.
     */
    private var selectedTab: Int? = null

    interface IBottomBarListener {
        fun onTabSelected(position: Int)
        fun onTabReselected()
    }

    fun setAlertsCount(count: Int) {
        findViewById<TextView>(R.id.tvAlertsPin).setVisible(count > 0)
        // The badge shows for any positive count, but from 100 up its text is empty; a count of
        // 150, for example, shows a blank badge.
        findViewById<TextView>(R.id.tvAlertsPin).text = if (count < 100) count.toString() else ""
    }

    fun selectTab(position: Int, notifyListener: Boolean = true) {
        if (selectedTab == null || selectedTab != position) {
            val selectedTabId = tabResIdFor(position)
            findViewById<ImageView>(R.id.tabNews).isSelected = selectedTabId == findViewById<ImageView>(R.id.tabNews).id
            findViewById<ImageView>(R.id.tabMarket).isSelected = selectedTabId == findViewById<ImageView>(R.id.tabMarket).id
            findViewById<ImageView>(R.id.tabSettings).isSelected = selectedTabId == findViewById<ImageView>(R.id.tabSettings).id
            findViewById<ImageView>(R.id.tabIco).isSelected = selectedTabId == findViewById<ImageView>(R.id.tabIco).id
            findViewById<ImageView>(R.id.tabAlerts).isSelected = selectedTabId == findViewById<ImageView>(R.id.tabAlerts).id

            selectedTab = position

            // Passing false syncs the highlight without calling onTabSelected. The reselection
            // branch calls onTabReselected whatever the flag says.
            if (notifyListener) {
                listener?.onTabSelected(position)
            }
        } else {
            listener?.onTabReselected()
        }
    }

    fun setNewAlertsPinVisible(visible: Boolean) {
        findViewById<View>(R.id.viewNewAlertsPin).setVisible(visible)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The tab views exist only after this inflate, so the findViewById calls in the other
        // methods depend on it having run.
        LayoutInflater.from(context).inflate(2131427387, this, true)

        findViewById<ImageView>(R.id.tabMarket).setOnClickListener {
            selectTab(0)
        }
        findViewById<ImageView>(R.id.tabNews).setOnClickListener {
            selectTab(1)
        }
        findViewById<ImageView>(R.id.tabSettings).setOnClickListener {
            selectTab(2)
        }
        findViewById<ImageView>(R.id.tabIco).setOnClickListener {
            selectTab(3)
        }
        findViewById<ImageView>(R.id.tabAlerts).setOnClickListener {
            selectTab(4)
        }
    }

    companion object {
        /**
         * Position 0 maps to the Market tab.
         */
        val defaultTab: Int = 0

        private fun tabResIdFor(position: Int): Int {
            return when (position) {
                1 -> R.id.tabNews
                2 -> R.id.tabSettings
                3 -> R.id.tabIco
                4 -> R.id.tabAlerts
                else -> R.id.tabMarket
            }
        }

        fun getTabTitle(position: Int): String {
            return when (position) {
                1 -> "News"
                2 -> "Settings"
                3 -> "ICO"
                4 -> "Alerts"
                else -> "Market"
            }
        }
    }
}
