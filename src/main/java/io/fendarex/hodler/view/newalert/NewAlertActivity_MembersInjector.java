/*
 * Static helper that stores the given MyPreferences in a NewAlertActivity's myPreferences field,
 * replacing any earlier value.
 */
package io.fendarex.hodler.view.newalert;

import io.fendarex.hodler.data.MyPreferences;

public final class NewAlertActivity_MembersInjector {
	public static void injectPreferences(NewAlertActivity instance, MyPreferences preferences) {
		instance.myPreferences = preferences;
	}
}
