/*
 * Static helper that stores the given MyPreferences in a ChoosePairFragment's myPreferences field,
 * replacing any earlier value.
 */
package io.fendarex.hodler.view.newalert.choosepair;

import io.fendarex.hodler.data.MyPreferences;

public final class ChoosePairFragment_MembersInjector {
	public static void injectPreferences(ChoosePairFragment instance, MyPreferences preferences) {
		instance.myPreferences = preferences;
	}
}
