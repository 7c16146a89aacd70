/*
 * Copies IcoListFragment's icoType between the target and a Bundle under the key "icoType": save
 * writes it, restore reads it back. Both methods must use the same key string, or a restored value
 * would not match the saved one.
 */
package io.fendarex.hodler.view.ico.list

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

/**
 * Saves and restores the @State fields of IcoListFragment
 */
class `IcoListFragment$$StateSaver`<T : IcoListFragment> : Injector.Object<T>() {
  companion object {
    private val BUNDLERS = HashMap<String, Bundler<*>>()
    private val HELPER = InjectionHelper("io.fendarex.hodler.view.ico.list.IcoListFragment\$\$StateSaver",
        BUNDLERS)
  }

  override fun restore(target: T, source: Bundle) {
    target.icoType = HELPER.getInt(source, "icoType")
  }

  override fun save(target: T, sink: Bundle) {
    HELPER.putInt(sink, "icoType", target.icoType)
  }
}
