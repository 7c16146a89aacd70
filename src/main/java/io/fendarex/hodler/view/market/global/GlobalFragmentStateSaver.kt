/*
 * Copies GlobalFragment's selectedRange string between the target and a Bundle under the key
 * "selectedRange": save writes it, restore reads it back. Both methods must use the same key
 * string, or the restored range would not match the saved one.
 */
package io.fendarex.hodler.view.market.global

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

/**
 * Saves and restores the @State fields of GlobalFragment
 */
class `GlobalFragment$$StateSaver`<T : GlobalFragment> : Injector.Object<T>() {
  companion object {
    private val BUNDLERS = HashMap<String, Bundler<*>>()
    private val HELPER = InjectionHelper("io.fendarex.hodler.view.market.global.GlobalFragment\$\$StateSaver",
        BUNDLERS)
  }

  override fun restore(target: T, source: Bundle) {
    target.selectedRange = HELPER.getString(source, "selectedRange")
  }

  override fun save(target: T, sink: Bundle) {
    HELPER.putString(sink, "selectedRange", target.selectedRange)
  }
}
