/*
 * Hands an AlertsPresenter an AlertRepository and MyPreferences, each through its own static
 * setter that assigns the matching field directly.
 */
package io.fendarex.hodler.view.alerts;

import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.MyPreferences;

public final class AlertsPresenter_MembersInjector {
  public AlertsPresenter_MembersInjector() {
  }

  /**
   * The argument is stored as is, null included, replacing any earlier repository.
   */
  public static void injectAlertRepository(AlertsPresenter instance, AlertRepository alertRepository) {
    instance.alertRepository = alertRepository;
  }

  public static void injectMyPreferences(AlertsPresenter instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
