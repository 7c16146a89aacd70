/*
 * Copies three NewAlertActivity fields between the target and a Bundle: launchScreen as a string,
 * bundle as a PriceAlertBundle parcelable and directionTapped as a boolean. Each field uses its
 * own name as its key. save and restore use the same keys, so a field added to one must be added
 * to the other under the same key.
 */
package io.fendarex.hodler.view.newalert

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector
import io.fendarex.hodler.data.bundles.PriceAlertBundle

/**
 * Saves and restores the @State fields of NewAlertActivity
 */
class `NewAlertActivity$$StateSaver`<T : NewAlertActivity> : Injector.Object<T>() {
  companion object {
    private val BUNDLERS = HashMap<String, Bundler<*>>()
    private val HELPER = InjectionHelper("io.fendarex.hodler.view.newalert.NewAlertActivity\$\$StateSaver",
        BUNDLERS)
  }

  /**
   * Each key here must match the key its field is written under in save below.
   */
  override fun restore(target: T, source: Bundle) {
    target.launchScreen = HELPER.getString(source, "launchScreen")
    target.bundle = HELPER.getParcelable<PriceAlertBundle>(source, "bundle")
    target.directionTapped = HELPER.getBoolean(source, "directionTapped")
  }

  override fun save(target: T, sink: Bundle) {
    HELPER.putString(sink, "launchScreen", target.launchScreen)
    HELPER.putParcelable(sink, "bundle", target.bundle)
    HELPER.putBoolean(sink, "directionTapped", target.directionTapped)
  }
}
