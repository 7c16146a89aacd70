/*
 * Mirrors BaseActivity for fragments. onCreateView inflates the layout from getLayoutId, and
 * onActivityCreated builds the fragment component, then runs inject, state restore,
 * handleArguments and initViews. Fields are saved with the same state library in
 * onSaveInstanceState. The host must be a BaseActivity, which also routes back presses to
 * handleBackPress.
 */
package io.fendarex.hodler.view.base

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.android.state.StateSaver
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.R
import io.fendarex.hodler.di.components.DaggerFragmentComponent
import io.fendarex.hodler.di.components.FragmentComponent

abstract class BaseFragment : Fragment() {

    /**
     * Built in onActivityCreated, so it is unset during onCreateView and onViewCreated.
     */
    lateinit var component: FragmentComponent

	protected abstract fun getLayoutId(): Int

    protected open fun inject() {}

    protected open fun initViews() {}

    /**
     * Returning true consumes the back press and stops BaseActivity from asking further fragments.
     */
    open fun handleBackPress() = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? = inflater.inflate(getLayoutId(), container, false)

    override fun onAttach(context: Context) {
        super.onAttach(context)
		// Other hosts are rejected at attach time, so the cast in getBaseActivity and the
		// back-press routing can count on a BaseActivity.
		if (context !is BaseActivity)
			throw RuntimeException("BaseFragment must be attached to BaseActivity")
    }

	fun getBaseActivity() = activity as BaseActivity

    /**
     * Runs after onViewCreated; initViews() runs last, after inject(), restored state and
     * arguments.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        component = DaggerFragmentComponent.builder().setAppComponent(HodlerApp.appComponent).build()
        inject()
        StateSaver.restoreInstanceState(this, savedInstanceState)
        // Arguments are applied only on first creation; after recreation the restored fields are
        // kept instead.
        if (savedInstanceState == null)
            handleArguments(arguments)
        initViews()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		StateSaver.saveInstanceState(this, outState)
	}

    fun startActivityWithAnimation(intent: Intent,
                                   enterAnim : Int = R.anim.anim_enter, exitAnim : Int = R.anim.anim_exit) {
        // Animations travel in an ActivityOptions bundle here, not through
        // overridePendingTransition as in BaseActivity.
        startActivity(intent, ActivityOptions.makeCustomAnimation(activity, enterAnim, exitAnim).toBundle())
    }

	protected open fun handleArguments(arguments : Bundle?) {}

	override fun onDestroyView() {
        super.onDestroyView()
	}
}
