/*
 * Gives every activity one fixed start-up order: onCreate sets the theme and system bar icon style
 * from the dark-theme preference, inflates the subclass layout and builds the activity component.
 * It then runs inject, restores saved fields, passes intent extras on a fresh start only, and ends
 * with afterCreate. Subclasses fill in getLayoutId and the open hooks rather than overriding
 * onCreate. Back presses go to attached BaseFragment children first, and opening or finishing a
 * screen plays the app's transition animations.
 */
package io.fendarex.hodler.view.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.evernote.android.state.StateSaver
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.R
import io.fendarex.hodler.di.components.ActivityComponent
import io.fendarex.hodler.di.components.DaggerActivityComponent
import io.fendarex.hodler.utils.analytics.Analytics
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Base class for all activities in applications
 * Inject, if needs, and create intance of Dagger component, inject into activity
 * Save and restore instance state using StateSaver
 * Report the current screen to analytics
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate just before inject(); since it is lateinit, reading it any earlier throws.
     */
    lateinit var component: ActivityComponent

    override fun attachBaseContext(newBase: Context) {
        // The wrapping happens here, before onCreate, so every view inflated later goes through
        // the wrapped context.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    protected abstract fun getLayoutId(): Int

	//hook
    protected open fun afterCreate() {}

    protected open fun inject() {}

    protected open fun handleExtras(extras : Bundle?) {}

    override fun onBackPressed() {
        // The first BaseFragment whose handleBackPress returns true ends the loop and the default
        // back action is skipped. With no fragments, or none handling it, super runs.
        var backHandled = false
        for (fragment in supportFragmentManager.fragments) {
            if (fragment is BaseFragment) {
                backHandled = fragment.handleBackPress()
                if (backHandled)
                    break
            }
        }
        if (!backHandled)
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = HodlerApp.appComponent.getPreferences().isDarkThemeEnabled()
        // This is applied before super.onCreate and setContentView so the chosen theme reaches the
        // window and the inflated views.
        setTheme(if (theme) 2131820545 else 2131820547)
        // Dark theme clears the flags to 0. Light theme requests a light status bar on API 23 and
        // up, and from API 27 a light navigation bar too.
        if (Build.VERSION.SDK_INT >= 27) {
            window.decorView.systemUiVisibility =
                    if (theme) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                            View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = if (theme) 0 else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        component = DaggerActivityComponent.builder().setAppComponent(HodlerApp.appComponent).build()
        inject()
		// Restore runs after inject, so restored fields win over injected ones. Extras are read
		// only when there is no saved state, so a recreated screen keeps its restored values.
		StateSaver.restoreInstanceState(this, savedInstanceState)
		if (savedInstanceState == null)
            handleExtras(intent.extras)
        afterCreate()
    }

    override fun finish() {
        super.finish()
        // Finishing plays the back animations, the reverse of startActivityWithAnimation's
        // defaults.
        overridePendingTransition(R.anim.anim_back_enter, R.anim.anim_back_exit)
    }

    override fun onResume() {
        super.onResume()
        // Set current screen for analytics
        Analytics.General.setCurrentScreen(this as Activity, javaClass.simpleName)
	}

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
		StateSaver.saveInstanceState(this, outState)
	}

	fun startActivityWithAnimation(intent: Intent, bundle : Bundle? = null,
                                        enterAnim : Int = R.anim.anim_enter, exitAnim : Int = R.anim.anim_exit) {
        startActivity(intent, bundle)
        overridePendingTransition(enterAnim, exitAnim)
    }
}
