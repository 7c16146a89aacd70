/*
 * Writes NewsRepository's four injected fields by plain assignment, so they can be filled on an
 * instance built elsewhere; each call overwrites whatever the field held.
 */
package io.fendarex.hodler.data;

import android.content.Context;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;
import io.fendarex.hodler.network.general.MainApi;

/**
 * Each method assigns one field directly with no null check.
 */
public final class NewsRepository_MembersInjector {
  public static void injectContext(NewsRepository instance, Context context) {
    // Whatever Context the caller passes is kept as is; nothing here switches it to the
    // application context.
    instance.appContext = context;
  }

  public static void injectMainApi(NewsRepository instance, MainApi mainApi) {
    instance.mainApi = mainApi;
  }

  public static void injectCryptoCompareApi(NewsRepository instance, CryptoCompareApi cryptoCompareApi) {
    instance.cryptoCompareApi = cryptoCompareApi;
  }

  public static void injectMyPreferences(NewsRepository instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
