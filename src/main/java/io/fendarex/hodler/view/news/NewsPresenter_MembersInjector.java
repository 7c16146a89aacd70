/*
 * Static setters that each assign one dependency directly to a NewsPresenter field, with no null
 * check and in no required order.
 */
package io.fendarex.hodler.view.news;

import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.NewsRepository;

public final class NewsPresenter_MembersInjector {
	public static void injectPreferences(NewsPresenter instance, MyPreferences preferences) {
		instance.myPreferences = preferences;
	}

	public static void injectNewsRepository(NewsPresenter instance, NewsRepository newsRepository) {
		instance.newsRepository = newsRepository;
	}
}
