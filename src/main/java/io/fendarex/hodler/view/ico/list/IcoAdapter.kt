/*
 * Shows ICO rows from a live Realm RealmResults collection in a RecyclerView. setResults swaps the
 * collection, moves the change listener from the old results to the new ones, redraws the list and
 * reports whether it is empty. IcoRealmChangeListener turns each Realm change set into range
 * notifications and reports emptiness again. The adapter adds that listener on attach and removes
 * it on detach, but only while the results are valid. Each IcoViewHolder fills its row from an
 * IcoItem according to its IcoType and passes taps to IIcoListener.onIcoSelected.
 */
package io.fendarex.hodler.view.ico.list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.ico.IcoItem
import io.fendarex.hodler.enums.IcoType
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.format.DateFormatUtils
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmResults
import java.util.Date

class IcoAdapter(
    private val fragment: Fragment,
    listener: IIcoListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only through the constructor; view holders and the change listener read it.
     */
    var listener: IIcoListener = listener
        private set

    private var results: RealmResults<IcoItem>? = null
    private val realmChangeListener = IcoRealmChangeListener()

    /**
     * False both when no results are set and when the Realm collection is no longer valid; it
     * guards every add or remove of the change listener.
     */
    private val hasResults: Boolean
        get() = results?.isValid ?: false

    /**
     * Null results count as 0, so the item count and the empty-state report treat them as an empty
     * list.
     */
    private val resultCount: Int
        get() = results?.size ?: 0

    override fun getItemCount() = resultCount
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createIcoViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from createIcoViewHolder, which builds an IcoViewHolder, so the cast
        // matches.
        bindItem(holder as IcoAdapter.IcoViewHolder, position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        if (hasResults) {
            results?.addChangeListener(realmChangeListener)
        }
    }

    fun bindItem(holder: IcoViewHolder, position: Int) {
        // A row whose Realm object is no longer valid is not bound and keeps whatever the holder
        // showed before.
        results?.get(position)?.let {
            if (it.isValid) {
                holder.bind(it)
            }
        }
    }

    /**
     * The listener is taken off the old results before the field is replaced, so the old
     * collection cannot notify this adapter later. Passing null clears the list and reports it as
     * empty.
     */
    fun setResults(results: RealmResults<IcoItem>?) {
        if (hasResults) {
            this.results?.removeChangeListener(realmChangeListener)
        }

        results?.addChangeListener(realmChangeListener)

        this.results = results
        notifyDataSetChanged()

        listener.onEmptyStateChanged(resultCount == 0)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        if (hasResults) {
            results?.removeChangeListener(realmChangeListener)
        }
    }

    fun createIcoViewHolder(parent: ViewGroup, viewType: Int): IcoViewHolder {
        // ICO list item layout
        val view = LayoutInflater.from(parent.context)
            .inflate(2131427427, parent, false)

        return IcoViewHolder(view)
    }

    interface IIcoListener {
        fun onIcoSelected(icoUrl: String, name: String?)
        fun onEmptyStateChanged(isEmpty: Boolean)
    }

    inner class IcoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Holds the type last bound to this holder, so the date labels are reset only when a
         * reused row changes type.
         */
        private var icoType: IcoType? = null

        var icoWatchlistUrl: String? = null
            private set

        var icoName: String? = null
            private set

        init {
            itemView.findViewById<RelativeLayout>(R.id.layoutIcoContent).apply {
                // The click listener is set once per holder and reads the fields when tapped, so
                // it follows the latest bind; a null URL sends no callback.
                setOnClickListener {
                    icoWatchlistUrl?.let {
                        listener.onIcoSelected(it, icoName)
                    }
                }
            }
        }

        /**
         * A dash is shown unless both dates are set. Upcoming shows the time until the start,
         * Ongoing shows the start date with the flag set to true, and any other type shows it with
         * the flag set to false.
         */
        private fun formatStartDate(startDate: Date?, endDate: Date?, type: IcoType): String {
            return if (startDate != null && endDate != null) {
                if (type == IcoType.Upcoming) {
                    DateFormatUtils.formatTimeUntil(fragment.context!!, startDate)
                } else {
                    DateFormatUtils.formatDateOptionalYear(fragment.context!!, startDate, type == IcoType.Ongoing)
                }
            } else {
                "—"
            }
        }

        private fun setDateLabels(type: IcoType) {

            val startDateResId: Int
            val endDateResId: Int

            // Each type picks a pair of string resources for the two labels.
            when (type) {
                IcoType.Unknown -> {
                    startDateResId = 2131755313
                    endDateResId = R.string.ico_finished
                }
                IcoType.Upcoming -> {
                    startDateResId = R.string.ico_in
                    endDateResId = R.string.ico_duration
                }
                IcoType.Ongoing -> {
                    startDateResId = R.string.ico_start_date
                    endDateResId = R.string.ico_starts_in
                }
                IcoType.Finished -> {
                    startDateResId = R.string.ico_start_date
                    endDateResId = R.string.ico_ended
                }
            }

            itemView.findViewById<TextView>(R.id.tvStartDateLabel).apply {
                text = fragment.context!!.getString(startDateResId)
            }

            itemView.findViewById<TextView>(R.id.tvEndDateLabel).apply {
                text = fragment.context!!.getString(endDateResId)
            }
        }

        /**
         * A dash is shown unless both dates are set. Upcoming shows the duration from start to
         * end, Ongoing shows the time until the end, and any other type shows the end date.
         */
        private fun formatEndDate(startDate: Date?, endDate: Date?, type: IcoType): String {
            return if (startDate != null && endDate != null) {
                if (type == IcoType.Upcoming) {
                    DateFormatUtils.formatDuration(fragment.context!!, startDate, endDate)
                } else if (type == IcoType.Ongoing) {
                    DateFormatUtils.formatTimeUntil(fragment.context!!, endDate)
                } else {
                    DateFormatUtils.formatDateOptionalYear(fragment.context!!, endDate, false)
                }
            } else {
                "—"
            }
        }

        fun bind(ico: IcoItem) {
            /* Set IcoWatchlistUrl and Name */
            icoWatchlistUrl = ico.icoWatchlistUrl
            icoName = ico.name

            /* Ico title */
            itemView.findViewById<TextView>(R.id.tvIcoTitle).apply {
                text = ico.name
            }

            /* Ico description */
            itemView.findViewById<TextView>(R.id.tvIcoDescription).apply {
                text = ico.description
            }

            /* If IcoType changed, set labels accordingly */
            if (icoType == null || icoType != ico.type) {
                icoType = ico.type
                setDateLabels(icoType!!)
            }

            /* Ico dates */
            itemView.findViewById<TextView>(R.id.tvStartDate).apply {
                // At this point icoType holds the current item's type.
                text = formatStartDate(ico.startDate, ico.endDate, icoType!!)
            }

            itemView.findViewById<TextView>(R.id.tvEndDate).apply {
                text = formatEndDate(ico.startDate, ico.endDate, icoType!!)
            }

            // The ROI row is shown only for finished ICOs that have an ROI. Otherwise it is hidden
            // explicitly, because a recycled holder may still show it.
            if (ico.type == IcoType.Finished && ico.hasRoi()) {
                itemView.findViewById<LinearLayout>(R.id.layoutIcoRoi).apply {
                    setVisible(true)
                }

                itemView.findViewById<TextView>(R.id.tvIcoRoi).apply {
                    text = ico.allTimeRoi
                }
            } else {
                itemView.findViewById<LinearLayout>(R.id.layoutIcoRoi).apply {
                    setVisible(false)
                }
            }

            if (ico.imageUrl.isNullOrBlank()) {
                // Clearing the image stops a recycled row from keeping the previous item's logo.
                itemView.findViewById<ImageView>(R.id.ivIcoImage).apply {
                    setImageDrawable(null)
                }
            } else {
                Glide.with(fragment).load(ico.imageUrl)
                    .into(itemView.findViewById<ImageView>(R.id.ivIcoImage))
            }
        }
    }

    /**
     * Registered on the live results by setResults and onAttachedToRecyclerView.
     */
    private inner class IcoRealmChangeListener : OrderedRealmCollectionChangeListener<RealmResults<IcoItem>> {
        override fun onChange(results: RealmResults<IcoItem>, changeSet: OrderedCollectionChangeSet?) {
            if (changeSet == null) {
                // With no change set, the whole list is redrawn.
                notifyDataSetChanged()
            } else {
                // Deletion ranges are sent from last to first so earlier removals do not shift
                // later indexes. For example, with ranges starting at 2 (length 1) and at 5
                // (length 2), removing 5 and 6 first leaves index 2 still pointing at the right
                // row.
                for (range in changeSet.deletionRanges.indices.reversed().map { changeSet.deletionRanges[it] }) {
                    notifyItemRangeRemoved(range.startIndex, range.length)
                }

                for (range in changeSet.insertionRanges) {
                    notifyItemRangeInserted(range.startIndex, range.length)
                }

                for (range in changeSet.changeRanges) {
                    notifyItemRangeChanged(range.startIndex, range.length)
                }
            }

            // Emptiness is reported after every change, not only when the count reaches or leaves
            // 0.
            listener.onEmptyStateChanged(resultCount == 0)
        }
    }
}
