/*
 * Writes PortfolioRepository's four injected fields one per method by plain assignment, which lets
 * the factory's get() or another caller fill an already constructed instance; repeated calls
 * simply overwrite.
 */
package io.fendarex.hodler.data;

import android.content.Context;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;
import io.fendarex.hodler.network.general.MainApi;

/**
 * Each method assigns one field directly with no null check.
 */
public final class PortfolioRepository_MembersInjector {
  public static void injectContext(PortfolioRepository instance, Context context) {
    // The Context is stored as given, without converting it to the application context.
    instance.context = context;
  }

  public static void injectMainApi(PortfolioRepository instance, MainApi mainApi) {
    instance.mainApi = mainApi;
  }

  public static void injectCryptoCompareApi(PortfolioRepository instance, CryptoCompareApi cryptoCompareApi) {
    instance.cryptoCompareApi = cryptoCompareApi;
  }

  public static void injectMyPreferences(PortfolioRepository instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
