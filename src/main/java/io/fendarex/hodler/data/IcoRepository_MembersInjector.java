package io.fendarex.hodler.data;

import io.fendarex.hodler.network.icowatchlist.IcoWatchlistApi;

/**
 * Each method assigns one field directly with no null check.
 */
public final class IcoRepository_MembersInjector {
  public static void injectIcoWatchlistApi(IcoRepository instance, IcoWatchlistApi icoWatchlistApi) {
    instance.icoApi = icoWatchlistApi;
  }

  public static void injectMyPreferences(IcoRepository instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
