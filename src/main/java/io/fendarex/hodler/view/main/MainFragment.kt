/*
 * Base for the tab fragments. It holds a typed reference to the hosting MainActivity, which is set
 * as the fragment attaches.
 */
package io.fendarex.hodler.view.main

import android.content.Context
import io.fendarex.hodler.view.base.BaseFragment

abstract class MainFragment : BaseFragment(), IMainActivityListener {

    lateinit var mainActivity: MainActivity

    /**
     * Called when this fragment's page comes into view.
     */
    open fun onPageShown() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Attaching to any other activity throws, so mainActivity is always set before the
        // fragment's onCreate runs.
        val activity = context as? MainActivity ?: throw RuntimeException("MainFragment must be attached to MainActivity")
        mainActivity = activity
    }
}
