/*
 * Base for fragments hosted by MainActivity: onAttach casts the host context into mainActivity and
 * throws a RuntimeException when the host is any other context.
 */
package io.fendarex.hodler.view.main

import android.content.Context
import io.fendarex.hodler.view.base.mvp.IMvpView
import io.fendarex.hodler.view.base.mvp.MvpFragment
import io.fendarex.hodler.view.base.mvp.MvpPresenter

abstract class MainMvpFragment<V : IMvpView, P : MvpPresenter<V>>
    : MvpFragment<V, P>(), IMainActivityListener {

  lateinit var mainActivity: MainActivity

  override fun onAttach(context: Context) {
    super.onAttach(context)
    mainActivity = context as? MainActivity
        ?: throw RuntimeException("MainMvpFragment must be attached to MainActivity")
  }
}
