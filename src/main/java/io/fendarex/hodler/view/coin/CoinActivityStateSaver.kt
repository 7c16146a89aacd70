/*
 * Copies three CoinActivity fields into a Bundle in save and back out in restore through the state
 * library's InjectionHelper, keyed by string. Each key read in restore must match the one written
 * in save; the cmcCoinId field is stored under CmcCoinId.
 */
package io.fendarex.hodler.view.coin

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.android.state.Injector

class `CoinActivity$$StateSaver`<T : CoinActivity> : Injector.Object<T>() {
  companion object {
    private val BUNDLERS = HashMap<String, Bundler<*>>()
    private val HELPER = InjectionHelper("io.fendarex.hodler.view.coin.CoinActivity\$\$StateSaver",
        BUNDLERS)
  }

  override fun restore(target: T, source: Bundle) {
    target.chartSymbol = HELPER.getString(source, "chartSymbol")
    target.selectedRange = HELPER.getString(source, "selectedRange")
    target.cmcCoinId = HELPER.getLong(source, "CmcCoinId")
  }

  override fun save(target: T, sink: Bundle) {
    HELPER.putString(sink, "chartSymbol", target.chartSymbol)
    HELPER.putString(sink, "selectedRange", target.selectedRange)
    HELPER.putLong(sink, "CmcCoinId", target.cmcCoinId)
  }
}
