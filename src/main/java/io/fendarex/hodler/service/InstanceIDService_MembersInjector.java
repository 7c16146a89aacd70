/*
 * Writes the preferences dependency straight into an InstanceIDService's field.
 */
package io.fendarex.hodler.service;

import io.fendarex.hodler.data.MyPreferences;

public final class InstanceIDService_MembersInjector {
  public static void injectMyPreferences(InstanceIDService instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }
}
