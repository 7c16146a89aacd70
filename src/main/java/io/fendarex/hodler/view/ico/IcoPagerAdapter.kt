/*
 * Supplies the three ICO list pages and keeps each attached page in step with the search query.
 * Every page the pager instantiates is recorded by position and given the query at once through
 * onSearch. setQuery stores the new query and pushes it to all recorded pages, and destroyItem
 * drops a page from the record.
 */
package io.fendarex.hodler.view.ico

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.ViewGroup
import io.fendarex.hodler.R
import io.fendarex.hodler.view.base.BaseFragment
import io.fendarex.hodler.view.ico.list.IcoListFragment

class IcoPagerAdapter(
	private val context: Context,
	fm: FragmentManager
) : FragmentPagerAdapter(fm) {

	private var query: String? = null
	private val registeredItems = HashMap<Int, IIcoFragmentListener>()

	override fun getCount(): Int = 3

	override fun getPageTitle(position: Int): CharSequence = context.getString(
		when (position) {
			0 -> R.string.filter_recent_ico_short
			1 -> R.string.filter_upcoming_ico_short
			else -> R.string.filter_past_ico_short
		}
	)

	override fun getItem(position: Int): Fragment {
		// list type passed to IcoListFragment
		val type = when (position) {
			0 -> 1
			1 -> 0
			else -> 2
		}
		return IcoListFragment.newInstance(type, query)
	}

	fun getFragmentAt(viewPager: ViewPager, i: Int): BaseFragment {
		// Because this goes through instantiateItem, it also re-sends the query to the page.
		return instantiateItem(viewPager, i) as BaseFragment
	}

	override fun instantiateItem(container: ViewGroup, i: Int): Any {
		val listener = super.instantiateItem(container, i) as IIcoFragmentListener
		registeredItems[i] = listener
		listener.onSearch(query)
		return listener
	}

	override fun destroyItem(container: ViewGroup, i: Int, `object`: Any) {
		registeredItems.remove(i)
		super.destroyItem(container, i, `object`)
	}

	fun setQuery(query: String?) {
		this.query = query
		for (listener in registeredItems.values)
			listener.onSearch(query)
	}

	companion object

}
