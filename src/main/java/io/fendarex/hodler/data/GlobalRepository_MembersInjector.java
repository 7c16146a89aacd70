package io.fendarex.hodler.data;

import io.fendarex.hodler.network.general.MainApi;

/**
 * Each method assigns one field directly with no null check.
 */
public final class GlobalRepository_MembersInjector {
  public static void injectMainApi(GlobalRepository instance, MainApi mainApi) {
    instance.mainApi = mainApi;
  }

  public static void injectMyPreferences(GlobalRepository instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
