/*
 * Copies MainActivity's currentTabId between the target and a Bundle under the key "currentTabId":
 * save writes it, restore reads it back. Both methods must use the same key string, or the
 * restored tab would not match the saved one.
 */
package io.fendarex.hodler.view.main

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

/**
 * Saves and restores the @State fields of MainActivity
 */
class `MainActivity$$StateSaver`<T : MainActivity> : Injector.Object<T>() {
  companion object {
    private val BUNDLERS = HashMap<String, Bundler<*>>()
    private val HELPER = InjectionHelper("io.fendarex.hodler.view.main.MainActivity\$\$StateSaver",
        BUNDLERS)
  }

  override fun restore(target: T, source: Bundle) {
    target.currentTabId = HELPER.getInt(source, "currentTabId")
  }

  override fun save(target: T, sink: Bundle) {
    HELPER.putInt(sink, "currentTabId", target.currentTabId)
  }
}
