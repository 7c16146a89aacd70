/*
 * Copies NewAssetActivity's @State bundle field into a saved-state Bundle and back for the
 * evernote state library, storing it as a Parcelable under the key "Bundle".
 */
package io.fendarex.hodler.view.market.portfolio.asset

import android.os.Bundle

import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

import io.fendarex.hodler.data.bundles.AssetBundle

import java.util.HashMap

/**
 * Saves and restores the @State fields of NewAssetActivity
 */
class `NewAssetActivity$$StateSaver`<T : NewAssetActivity> : Injector.Object<T>() {

    companion object {

        /**
         * Stays empty, so no custom Bundler is registered for any field.
         */
        private val BUNDLERS: HashMap<String, Bundler<*>> = HashMap()

        private val HELPER = InjectionHelper("io.fendarex.hodler.view.market.portfolio.asset.NewAssetActivity\$\$StateSaver", BUNDLERS)
    }

    override fun restore(activity: T, savedInstanceState: Bundle) {

        activity.bundle = HELPER.getParcelable<AssetBundle>(savedInstanceState, "Bundle")
    }

    override fun save(activity: T, outState: Bundle) {

        HELPER.putParcelable(outState, "Bundle", activity.bundle)
    }
}
