/*
 * Static helper that stores the given MyPreferences in a NewsFragment's myPreferences field.
 */
package io.fendarex.hodler.view.news;

import io.fendarex.hodler.data.MyPreferences;

public final class NewsFragment_MembersInjector {
	public static void injectPreferences(NewsFragment instance, MyPreferences preferences) {
		instance.myPreferences = preferences;
	}
}
