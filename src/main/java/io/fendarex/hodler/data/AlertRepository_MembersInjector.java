package io.fendarex.hodler.data;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;

/**
 * Each method assigns one field directly with no null check.
 */
public final class AlertRepository_MembersInjector {
  public static void injectCryptoCompareApi(AlertRepository instance, CryptoCompareApi cryptoCompareApi) {
    instance.cryptoCompareApi = cryptoCompareApi;
  }

  public static void injectMyPreferences(AlertRepository instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
