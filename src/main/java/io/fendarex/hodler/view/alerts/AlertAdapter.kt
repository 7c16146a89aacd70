/*
 * Shows Realm price alerts as RecyclerView rows and reports clicks, long clicks, rows bound in
 * Shown status and emptiness to an IAlertListener. updateAlerts swaps the live RealmResults and
 * moves one shared change listener onto them; that listener either rebinds everything or sends
 * range notifications. Each row binds its text, colour, trigger time and condition from one alert
 * and keeps the ids its click handlers need. The listener is removed on detach and added again on
 * attach only if the results are loaded.
 */
package io.fendarex.hodler.view.alerts

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.enums.CryptoCurrency
import io.fendarex.hodler.enums.alert.AlertDirection
import io.fendarex.hodler.enums.alert.AlertStatus
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.ColorUtils
import io.fendarex.hodler.utils.format.DateFormatUtils
import io.fendarex.hodler.utils.format.PriceFormatUtils
import io.fendarex.hodler.views.CircleView
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults

/**
 * highlightTriggered controls whether alerts in Shown status get the highlight tint and are
 * reported through onAlertShown; tag is passed back with every onAlertsChanged call.
 */
class AlertAdapter(
    private val context: Context,
    listener: IAlertListener,
    private val tag: String,
    private val highlightTriggered: Boolean = true
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val VIEW_TYPE_ITEM = 0
    }

    var listener: IAlertListener = listener
        private set

    private var showDivider = false
    private var animate = true

    private var alerts: RealmResults<PriceAlert>? = null
    /**
     * One instance serves every result set, so it can be removed from the old results before being
     * added to the new ones.
     */
    private val changeListener: AlertsRealmChangeListener = AlertsRealmChangeListener()

    private inner class PriceAlertViewHolder(view: View): RecyclerView.ViewHolder(view) {
        // Cached at bind time so the click handlers, set up once in init, act on whichever alert
        // the recycled row currently shows.
        private var alertId: String? = null
        private var cmcCoinId: Long? = null
        private var pairLabel: String? = null
        private var cryptoTarget = false

        init {
            itemView.findViewById<RelativeLayout>(R.id.layoutAlertContent)
                    .setOnClickListener {
                        // A click is dropped until bind has set both the id and the coin id.
                        alertId?.let { id ->
                            cmcCoinId?.let { cmcId ->
                                listener.onAlertClick(id, cmcId, cryptoTarget)
                            }
                        }
                    }
            itemView.findViewById<RelativeLayout>(R.id.layoutAlertContent)
                    .setOnLongClickListener {
                        alertId?.let {
                            listener.onAlertLongClick(it, pairLabel)
                        }
                        // Returning true consumes the long press even before any bind, so no
                        // regular click fires after it.
                        true
                    }
        }

        fun bind(alert: PriceAlert) {
            alertId = alert.id
            cmcCoinId = alert.cmcCoinId
            pairLabel = "${alert.fromCurrency}/${alert.toCurrency}"

            // cryptoTarget is true only when the alert's quote currency is the default crypto
            // code, and is passed along on click.
            cryptoTarget = alert.toCurrency == CryptoCurrency.defaultCode

            itemView.findViewById<TextView>(R.id.tvTradingPair)
                    .text = pairLabel

            // A missing colour becomes 0, which draws the circle fully transparent.
            itemView.findViewById<CircleView>(R.id.circleViewColor)
                    .circleColor = alert.color ?: 0

            itemView.findViewById<TextView>(R.id.tvAlertNote)
                    .let {
                        itemView.findViewById<TextView>(R.id.tvAlertNote).setVisible(!alert.note.isNullOrBlank())
                        it.text = alert.note
                    }

            val conditionString: Int
            // Shown and every status with a higher index count as triggered, showing the elapsed
            // time, the icon and the triggered wording.
            if (alert.status >= AlertStatus.Shown.toIndex()) {
                itemView.findViewById<TextView>(R.id.tvAlertTriggeredAt).setVisible(true)
                itemView.findViewById<ImageView>(R.id.ivAlertIcon).setVisible(true)
                itemView.findViewById<TextView>(R.id.tvAlertTriggeredAt)
                        .text = DateFormatUtils.formatTimeElapsed(context, alert.triggeredAt)

                conditionString = when(alert.direction()) {
                    is AlertDirection.Above -> R.string.alert_condition_triggered_high
                    is AlertDirection.Below -> R.string.alert_condition_triggered_low
                }
            } else {
                itemView.findViewById<TextView>(R.id.tvAlertTriggeredAt).setVisible(false)
                itemView.findViewById<ImageView>(R.id.ivAlertIcon).setVisible(false)
                conditionString = when(alert.direction()) {
                    is AlertDirection.Above -> R.string.alert_condition_high
                    is AlertDirection.Below -> R.string.alert_condition_low
                }
            }

            val price = PriceFormatUtils.formatCurrencyValue(
                    value = alert.targetPrice,
                    currency = alert.toCurrency
            )

            // The condition string takes the formatted price as its argument and is parsed as
            // HTML, so markup in it is rendered.
            itemView.findViewById<TextView>(R.id.tvAlertCondition)
                    .text = Html.fromHtml(context.getString(conditionString, price))

            // Unlike the check above, only the exact Shown status is highlighted and reported;
            // later triggered statuses keep the normal text colour.
            if (highlightTriggered && alert.status() == AlertStatus.Shown) {
                itemView.findViewById<ImageView>(R.id.ivAlertIcon)
                        .setColorFilter(
                                ColorUtils.getThemeColor(context, R.attr.textColorPriceHighlighted)
                        )

                // Called on every bind of a Shown alert, so scrolling it back into view reports it
                // again.
                listener.onAlertShown(alertId!!)
            } else {
                itemView.findViewById<ImageView>(R.id.ivAlertIcon)
                        .setColorFilter(
                                ColorUtils.getThemeColor(context, R.attr.textColorPrimary)
                        )
            }
        }

        fun setDividerVisible(visible: Boolean) {
            // INVISIBLE keeps the divider's space, so rows keep the same height either way.
            itemView.findViewById<View>(R.id.viewAlertDivider).visibility =
                    if (visible) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_ITEM
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Layout of a single price alert row
        return PriceAlertViewHolder(LayoutInflater.from(parent.context)
                .inflate(2131427416, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PriceAlertViewHolder) {
            alerts?.get(position)?.let {
                // An invalid alert leaves the row holding whatever it showed before, but its
                // divider is still updated.
                if (it.isValid) {
                    holder.bind(it)
                }
                // The last row hides its divider unless showDivider is set; with 3 items,
                // positions 0 and 1 always get one.
                holder.setDividerVisible(showDivider || position != itemCount - 1)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Only loaded results get the listener here; updateAlerts adds it without this check.
        if (hasAlerts()) {
            alerts?.addChangeListener(changeListener)
        }
    }

    override fun getItemCount(): Int = alertCount()

    /**
     * The change listener moves from the old results to the new ones, loaded or not.
     */
    fun updateAlerts(newAlerts: RealmResults<PriceAlert>?) {
        alerts?.removeChangeListener(changeListener)
        newAlerts?.addChangeListener(changeListener)
        alerts = newAlerts
        notifyDataSetChanged()

        // Reports emptiness from the new results with this adapter's tag, just as every change
        // event does.
        listener.onAlertsChanged(alertCount() == 0, tag)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        alerts?.removeChangeListener(changeListener)
    }

    fun setShowDivider(value: Boolean) {
        showDivider = value
    }

    /**
     * With animate off, every change rebinds the whole list instead of notifying the changed
     * ranges, so the item animator has nothing to animate.
     */
    fun setAnimate(value: Boolean) {
        animate = value
    }

    interface IAlertListener {
        fun onAlertClick(id: String, cmcCoinId: Long, cryptoTarget: Boolean)
        fun onAlertLongClick(id: String, pairLabel: String?)
        fun onAlertsChanged(empty: Boolean, tag: String)
        fun onAlertShown(id: String)
    }

    private inner class AlertsRealmChangeListener: OrderedRealmCollectionChangeListener<RealmResults<PriceAlert>> {
        override fun onChange(results: RealmResults<PriceAlert>, changeSet: OrderedCollectionChangeSet?) {
            // Without a change set there are no ranges to report, so everything is rebound.
            if (changeSet == null || !animate) {
                notifyDataSetChanged()
                listener.onAlertsChanged(alertCount() == 0, tag)
            } else {
                // Deletions are reported from the last range to the first so earlier indices stay valid
                for (range in changeSet.deletionRanges.indices.reversed().map { changeSet.deletionRanges[it] }) {
                    notifyItemRangeRemoved(range.startIndex, range.length)
                }
                // Insertions and changes use indices of the new results, so they are sent after
                // all removals.
                for (range in changeSet.insertionRanges) {
                    notifyItemRangeInserted(range.startIndex, range.length)
                }
                for (range in changeSet.changeRanges) {
                    notifyItemRangeChanged(range.startIndex, range.length)
                }

                listener.onAlertsChanged(alertCount() == 0, tag)
            }
        }
    }

    /**
     * True only when results exist and Realm has finished loading them.
     */
    private fun hasAlerts(): Boolean = alerts?.isLoaded ?: false

    private fun alertCount(): Int = alerts?.size ?: 0

}
