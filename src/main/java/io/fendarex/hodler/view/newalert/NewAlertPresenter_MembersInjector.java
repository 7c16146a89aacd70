/*
 * Static setters that each assign one dependency directly to a NewAlertPresenter field, with no
 * null check and in no required order. Until its setter runs, a field keeps whatever value it held
 * before.
 */
package io.fendarex.hodler.view.newalert;

import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.CoinRepository;
import io.fendarex.hodler.data.MyPreferences;

public final class NewAlertPresenter_MembersInjector {
	public static void injectAlertRepository(NewAlertPresenter instance, AlertRepository alertRepository) {
		instance.alertRepository = alertRepository;
	}

	public static void injectCoinRepository(NewAlertPresenter instance, CoinRepository coinRepository) {
		instance.coinRepository = coinRepository;
	}

	/**
	 * The target field is named preferences, not myPreferences as in the activity helper.
	 */
	public static void injectPreferences(NewAlertPresenter instance, MyPreferences preferences) {
		instance.preferences = preferences;
	}
}
