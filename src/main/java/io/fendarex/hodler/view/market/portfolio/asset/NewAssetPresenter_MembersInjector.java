/*
 * Static setters that each assign one dependency directly to a NewAssetPresenter field, with no
 * null check, so passing null leaves that field null. The setters do not depend on one another and
 * may run in any order. Until its setter runs, a field keeps whatever value it held before.
 */
package io.fendarex.hodler.view.market.portfolio.asset;

import io.fendarex.hodler.data.AssetRepository;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.PortfolioRepository;

public final class NewAssetPresenter_MembersInjector {
	public static void injectAssetRepository(NewAssetPresenter instance, AssetRepository assetRepository) {
		instance.assetRepository = assetRepository;
	}

	/**
	 * Writes the presenter's field named preferences, while the activity helper writes
	 * myPreferences.
	 */
	public static void injectPreferences(NewAssetPresenter instance, MyPreferences preferences) {
		instance.preferences = preferences;
	}

	public static void injectPortfolioRepository(NewAssetPresenter instance, PortfolioRepository portfolioRepository) {
		instance.portfolioRepository = portfolioRepository;
	}
}
