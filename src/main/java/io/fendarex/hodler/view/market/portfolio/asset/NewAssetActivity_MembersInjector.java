/*
 * Static helper that stores the given MyPreferences in a NewAssetActivity's myPreferences field,
 * replacing any earlier value.
 */
package io.fendarex.hodler.view.market.portfolio.asset;

import io.fendarex.hodler.data.MyPreferences;

public final class NewAssetActivity_MembersInjector {
	public static void injectPreferences(NewAssetActivity instance, MyPreferences preferences) {
		instance.myPreferences = preferences;
	}
}
