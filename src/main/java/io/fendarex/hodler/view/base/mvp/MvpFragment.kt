package io.fendarex.hodler.view.base.mvp

import android.os.Bundle
import android.view.View
import io.fendarex.hodler.view.base.BaseFragment

/**
 * See MvpActivity for more info
 */
abstract class MvpFragment<V: IMvpView, P: MvpPresenter<V>> : BaseFragment() {

    protected lateinit var presenter: P

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new presenter is created each time the view is recreated; initViews() runs in the
        // super call first and must not use it.
        presenter = createPresenter()
    }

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
