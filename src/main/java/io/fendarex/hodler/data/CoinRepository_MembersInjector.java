/*
 * Writes CoinRepository's five injected fields one at a time, so the factory's get() or any other
 * caller can fill an existing instance; the fields must be non-private and reachable from this
 * package for the plain assignments to compile.
 */
package io.fendarex.hodler.data;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;
import io.fendarex.hodler.network.general.MainApi;
import io.fendarex.hodler.network.hodler.HodlerApi;

/**
 * Each method assigns one field directly with no null check.
 */
public final class CoinRepository_MembersInjector {
  public static void injectMainApi(CoinRepository instance, MainApi mainApi) {
    instance.mainApi = mainApi;
  }

  public static void injectHodlerApi(CoinRepository instance, HodlerApi hodlerApi) {
    // Calling a method twice just overwrites the field; the last value wins.
    instance.hodlerApi = hodlerApi;
  }

  public static void injectCryptoCompareApi(CoinRepository instance, CryptoCompareApi cryptoCompareApi) {
    instance.cryptoCompareApi = cryptoCompareApi;
  }

  public static void injectMyPreferences(CoinRepository instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }

  public static void injectGlobalRepository(CoinRepository instance, GlobalRepository globalRepository) {
    instance.globalRepository = globalRepository;
  }
}
