/*
 * Static helper that stores the given MyPreferences in a SettingsFragment's myPreferences field,
 * replacing any earlier value.
 */
package io.fendarex.hodler.view.settings;

import io.fendarex.hodler.data.MyPreferences;

public final class SettingsFragment_MembersInjector {
	public static void injectPreferences(SettingsFragment instance, MyPreferences preferences) {
		instance.myPreferences = preferences;
	}
}
