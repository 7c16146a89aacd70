package io.fendarex.hodler;

import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.MyPreferences;

/**
 * Each method assigns one field directly with no null check.
 */
public final class HodlerApp_MembersInjector {
  public static void injectAlertRepository(HodlerApp instance, AlertRepository alertRepository) {
    instance.alertRepository = alertRepository;
  }

  public static void injectMyPreferences(HodlerApp instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
