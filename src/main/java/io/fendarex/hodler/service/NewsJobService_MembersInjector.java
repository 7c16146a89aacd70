/*
 * Writes the two dependencies straight into a NewsJobService's fields; each method sets one field
 * and nothing else.
 */
package io.fendarex.hodler.service;

import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.NewsRepository;

public final class NewsJobService_MembersInjector {
  public static void injectMyPreferences(NewsJobService instance, MyPreferences myPreferences) {
    instance.myPreferences = myPreferences;
  }

  public static void injectNewsRepository(NewsJobService instance, NewsRepository newsRepository) {
    instance.newsRepository = newsRepository;
  }
}
