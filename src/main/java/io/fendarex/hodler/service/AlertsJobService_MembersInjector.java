/*
 * Writes the two dependencies straight into an AlertsJobService's fields; each method sets one
 * field and nothing else.
 */
package io.fendarex.hodler.service;

import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.MyPreferences;

public final class AlertsJobService_MembersInjector {
  public static void injectMyPreferences(AlertsJobService instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }

  public static void injectAlertRepository(AlertsJobService instance, AlertRepository alertRepository) {
    instance.alertRepository = alertRepository;
  }
}
