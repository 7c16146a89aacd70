package io.fendarex.hodler.view.base.mvp

import io.reactivex.disposables.CompositeDisposable

abstract class MvpPresenter<V: IMvpView>{
	protected lateinit var view: V

	// tells onViewAttached whether this is the first attach
	private var attachedOnce = false
	private var viewAttached = false

	protected val disposables = CompositeDisposable()

	abstract fun onViewAttached(firstTime: Boolean)

	open fun attachView(view: V) {
		viewAttached = true
		// Subscriptions left over from the previous attach are dropped before the new view is set.
		disposables.clear()
		this.view = view
		// firstTime is true only on this instance's first attach.
		onViewAttached(!attachedOnce)
		if(!attachedOnce)
			attachedOnce = true
	}

	open fun detachView() {
		viewAttached = false
		// The view field stays assigned after detach, so async callbacks should check
		// isViewAttached() before using it.
		disposables.clear()
	}

	protected fun isViewAttached() = viewAttached

	/**
	 * Called when the presenter is let go; retainInstance tells whether it is kept for a new view.
	 */
	open fun destroy(retainInstance: Boolean) {}
}
