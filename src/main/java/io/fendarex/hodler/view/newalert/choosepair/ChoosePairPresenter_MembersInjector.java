/*
 * Static setters that each assign one dependency directly to a ChoosePairPresenter field, with no
 * null check and in no required order. Until its setter runs, a field keeps whatever value it held
 * before.
 */
package io.fendarex.hodler.view.newalert.choosepair;

import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.CoinRepository;
import io.fendarex.hodler.data.MyPreferences;

public final class ChoosePairPresenter_MembersInjector {
	public static void injectAlertRepository(ChoosePairPresenter instance, AlertRepository alertRepository) {
		instance.alertRepository = alertRepository;
	}

	public static void injectCoinRepository(ChoosePairPresenter instance, CoinRepository coinRepository) {
		instance.coinRepository = coinRepository;
	}

	/**
	 * Writes myPreferences here, whereas NewAlertPresenter's helper writes a field named
	 * preferences.
	 */
	public static void injectPreferences(ChoosePairPresenter instance, MyPreferences preferences) {
		instance.myPreferences = preferences;
	}
}
