package io.fendarex.hodler.view.base.mvp

import android.os.Bundle
import android.view.View
import io.fendarex.hodler.view.base.BaseFragment

/**
 * See MvpActivity for more info
 */
abstract class MvpFragment<V: IMvpView, P: MvpPresenter<V>> : BaseFragment() {

    // Created on first use, so createPresenter() may read what inject() and handleArguments() set.
    protected val presenter: P by lazy { createPresenter() }

    override fun onStart() {
        super.onStart()
        // Attached only between onStart and onStop, as in MvpActivity.
        presenter.attachView(view())
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }

    protected abstract fun createPresenter(): P

    protected abstract fun view(): V

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
