package io.fendarex.hodler.data;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;

/**
 * Each method assigns one field directly with no null check.
 */
public final class AssetRepository_MembersInjector {
  public static void injectCryptoCompareApi(AssetRepository instance, CryptoCompareApi cryptoCompareApi) {
    instance.cryptoCompareApi = cryptoCompareApi;
  }

  public static void injectMyPreferences(AssetRepository instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
