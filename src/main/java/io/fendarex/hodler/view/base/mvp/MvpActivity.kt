package io.fendarex.hodler.view.base.mvp

import android.os.Bundle
import io.fendarex.hodler.view.base.BaseActivity

/**
 * Base class for all activities with MVP architecture
 * Connect attach presenter to view on onStart and onStop, instansiate presenter on onCreate
 * Will unsubscribe rx subscriptions on detach view
 */
abstract class MvpActivity<V : IMvpView,P : MvpPresenter<V>> : BaseActivity() {

    // Created on first use, so createPresenter() may read what inject() and handleExtras() set.
    protected val presenter: P by lazy { createPresenter() }

    protected abstract fun createPresenter(): P

    protected abstract fun getView(): V

    override fun onStart() {
        super.onStart()
        // The view is attached on every start and detached on every stop, while the presenter
        // lives as long as the activity.
        presenter.attachView(getView())
    }

    override fun onStop() {
        super.onStop()
        presenter.detachView()
    }
}
