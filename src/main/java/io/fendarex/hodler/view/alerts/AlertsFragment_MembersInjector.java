/*
 * Supplies an AlertsFragment with MyPreferences by writing straight into the fragment's
 * preferences field.
 */
package io.fendarex.hodler.view.alerts;

import io.fendarex.hodler.data.MyPreferences;

public final class AlertsFragment_MembersInjector {
  public AlertsFragment_MembersInjector() {
  }

  public static void injectMyPreferences(AlertsFragment instance, MyPreferences myPreferences) {
    instance.preferences = myPreferences;
  }
}
