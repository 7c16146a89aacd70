/*
 * Drives MainActivity under Robolectric to the news tab and checks it against canned server data:
 * which items the feed holds and in what order, what a tap on an article records and opens, how
 * the source sheet saves its choice, how banner settings in preferences appear, and how a failed
 * fetch is reported. Every test builds the activity and clicks the news tab, and most then wait
 * until the list's adapter holds an exact item count. Assertions read the RecyclerView, the
 * NewsItem rows stored in Realm, and the preferences the app wrote.
 */
package io.fendarex.hodler.view.news;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.models.AdmobAdsBannerData;
import io.fendarex.hodler.data.models.AdsBannerData;
import io.fendarex.hodler.data.models.news.ApiNewsSource;
import io.fendarex.hodler.data.models.news.NewsItem;
import io.fendarex.hodler.view.main.MainActivity;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The News tab's jobs, from the app's start against the stub server (stubs/data/news.json). */
public class NewsJobsTest extends AppTest {

    // Default selection: the API feeds coindesk (6), cointelegraph (5) and ccn (4), Sponsored excluded, and the RSS
    // feeds selected by default, CoinDesk (5) and Cointelegraph (4); ForkLog is Russian and not selected here.
    private static final int DEFAULT_FEED = 6 + 5 + 4 + 5 + 4;

    /**
     * Built on the Robolectric application, so it reads the choices the app saved, and the banner
     * test writes settings into the app through it.
     */
    private final MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
    private MainActivity activity;
    /**
     * Set by feedHolds on every check, so after openNewsTab it holds the list that was found when
     * the expected count was reached.
     */
    private RecyclerView news;

    /**
     * expectedItems must equal the adapter's count exactly, so a feed with an extra banner row or
     * a missing item never satisfies the wait.
     */
    private void openNewsTab(int expectedItems) {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tabNews).performClick();
        waitFor("the news feed", () -> feedHolds(expectedItems));
        settle(300);
    }

    /**
     * Looks the list up again on each call because the view or its adapter may not exist until the
     * tab's content is shown; a null view or adapter counts as not ready rather than failing.
     */
    private boolean feedHolds(int items) {
        news = activity.findViewById(R.id.recyclerViewNews);
        return news != null && news.getAdapter() != null && news.getAdapter().getItemCount() == items;
    }

    /**
     * A TreeSet so the result compares equal to a sorted expected set whatever order Realm
     * returns, and the many items of one source collapse to one id.
     */
    private static Set<String> storedSources() {
        Set<String> out = new TreeSet<>();
        for (NewsItem item : Realm.getDefaultInstance().where(NewsItem.class).findAll()) out.add(item.getSourceId());
        return out;
    }

    /**
     * Searches only the rows attached as children, not every adapter position, so the row must be
     * laid out; a miss fails with the text in the message.
     */
    private static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    @Test
    public void feedShowsTheSelectedSourcesNewestFirstAndReselectScrollsToTop() throws Exception {
        openNewsTab(DEFAULT_FEED);
        screenshot(activity, "news-feed");
        List<String> first = texts(news.getChildAt(0));
        // Row 0 is the newest item across all feeds, which pins the newest-first order; row 1
        // comes from another feed.
        assertEquals("Bitcoin Options Traders Bet on Autumn Rally", first.get(0));
        // The second text is the relative time; the whole list goes into the failure message so a
        // mismatch shows what the row held.
        assertTrue(first.toString(), first.get(1).contains("minutes ago") && first.contains("CoinDesk"));
        assertEquals("Price Analysis: BTC, ETH, XRP, LTC, BCH", texts(news.getChildAt(1)).get(0));
        assertEquals(View.VISIBLE, news.getChildAt(0).findViewById(R.id.viewUnreadPin).getVisibility());
        // Only the five default feeds have stored items, none of the unselected sources.
        assertEquals(new TreeSet<>(Arrays.asList("ccn", "coindesk", "coindesk_rss", "cointelegraph", "cointelegraph_rss")), storedSources());
        // The item with this title is left out of storage altogether, not only hidden in the list.
        assertEquals(0, Realm.getDefaultInstance().where(NewsItem.class).equalTo("title", "Trade Crypto With Zero Fees This Week").findAll().size());

        // Sources and categories synced into preferences: English feeds only
        Set<String> sourceIds = new TreeSet<>();
        // Ids go into a TreeSet so the comparison ignores the order in which prefs returns the
        // sources.
        for (ApiNewsSource source : prefs.getAllNewsSources()) sourceIds.add(source.getId());
        assertEquals(new TreeSet<>(Arrays.asList("bitcoin.com", "bitcoinist", "ccn", "coindesk", "cointelegraph", "cryptocompare",
                "cryptoglobe", "newsbtc")), sourceIds);
        assertEquals(20, prefs.getAllNewsCategories().size());

        // Tapping the tab again scrolls back to the top
        news.scrollToPosition(DEFAULT_FEED - 1);
        settle(300);
        LinearLayoutManager layout = (LinearLayoutManager) news.getLayoutManager();
        // Guards the check below: if the list had not moved, a first visible position of 0 would
        // prove nothing about the second tap.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        // The news tab is already selected, so this click is a reselect.
        activity.findViewById(R.id.tabNews).performClick();
        waitFor("the top of the feed", () -> layout.findFirstVisibleItemPosition() == 0);
    }

    @Test
    public void tappingAnArticleMarksItReadCountsItsSourceAndOpensIt() throws Exception {
        openNewsTab(DEFAULT_FEED);
        // Row 1 rather than row 0, so that the untouched row 0 can be checked at the end to keep
        // its unread pin.
        View row = news.getChildAt(1);
        row.findViewById(R.id.layoutContent).performClick();
        row.findViewById(R.id.layoutContent).performClick(); // a second tap within 250 ms is dropped
        settle(300);
        // Robolectric records started activities instead of running them; the first one is the
        // article's view intent, with a tracking parameter added to its link.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://cointelegraph.com/price-analysis-btc-eth-xrp-ltc-bch/?utm_source=hodler", tab.getDataString());
        // Null proves the second tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        NewsItem item = Realm.getDefaultInstance().where(NewsItem.class).equalTo("title", "Price Analysis: BTC, ETH, XRP, LTC, BCH").findFirst();
        // Read items are kept by their Realm id, found here by title.
        assertEquals(new HashSet<>(Arrays.asList(item.getId())), prefs.getReadNews());
        // The count is kept under the item's source id, here the RSS feed's, and is 1 because the
        // dropped second tap did not add to it.
        assertEquals(Integer.valueOf(1), prefs.getReadNewsSources().get("cointelegraph_rss"));
        // The pin is read again from the current child, so the row was updated after the read
        // mark, while row 0 stays unread.
        assertEquals(View.GONE, news.getChildAt(1).findViewById(R.id.viewUnreadPin).getVisibility());
        assertEquals(View.VISIBLE, news.getChildAt(0).findViewById(R.id.viewUnreadPin).getVisibility());
    }

    @Test
    public void choosingSourcesKeepsOneSelectedSavesTheChoiceAndReloadsTheFeed() throws Exception {
        openNewsTab(DEFAULT_FEED);
        activity.findViewById(R.id.ivMenuFilterSources).performClick();
        RecyclerView sources = activity.findViewById(R.id.recyclerViewSources);
        // The sheet lists 11 sources; the scan below looks only at attached children, so all 11
        // must be laid out.
        waitFor("the sources sheet", () -> sources.getChildCount() == 11 && sources.isShown());
        settle(300);
        // Deselect every selected source: the last one stays selected
        List<View> rows = new ArrayList<>();
        // A selected row marks a chosen source; five are chosen by default, matching the five
        // feeds counted in DEFAULT_FEED.
        for (int i = 0; i < sources.getChildCount(); i++) if (sources.getChildAt(i).isSelected()) rows.add(sources.getChildAt(i));
        assertEquals(5, rows.size());
        // Clicks them in list order; the fifth click is refused because it would leave no source
        // chosen.
        for (View row : rows) row.performClick();
        View kept = rows.get(4);
        assertEquals("Cointelegraph", ((TextView) kept.findViewById(R.id.tvNewsSourceName)).getText().toString());
        assertTrue(kept.isSelected());
        // Adds two sources that were not chosen before.
        rowWithText(sources, "ForkLog").performClick();
        rowWithText(sources, "CryptoCompare").performClick();
        screenshot(activity, "news-sources");
        // The new feed is awaited only after the sheet is closed.
        activity.findViewById(R.id.ivCloseNewsSources).performClick();

        // Cointelegraph's RSS feed (4), ForkLog (3) and CryptoCompare without its sponsored item (1)
        waitFor("the new feed", () -> feedHolds(8)
                && storedSources().equals(new TreeSet<>(Arrays.asList("cointelegraph_rss", "cryptocompare", "forklog"))));
        // 8 = 4 + 3 + 1, as the comment above splits it; the stored sources also had to change, so
        // items of dropped sources were removed from Realm, not just hidden.
        assertEquals(new HashSet<>(Arrays.asList("cointelegraph_rss", "cryptocompare", "forklog")), prefs.getSelectedNewsSourceIds());
        settle(300);
        screenshot(activity, "news-feed-chosen");
        // The Cyrillic headline can only come from the Russian feed added above.
        assertTrue(texts(news).contains("Биткоин удержался выше $10 000"));
    }

    @Test
    public void newsBannersFollowTheConfig() throws Exception {
        // The tab is not opened yet, because the config must reach prefs before the banner setting
        // is written.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Remote Config's defaults (every banner off) are copied first; then the config turns them on
        waitFor("the config", () -> prefs.getAdmobAdsBannerNews() != null && prefs.getAdsBannerNewsItem() != null);
        // Written only once both values exist, after the config's first copy.
        prefs.setAdmobAdsBannerNews(new AdmobAdsBannerData(true));
        activity.findViewById(R.id.tabNews).performClick();
        waitFor("the news feed", () -> feedHolds(DEFAULT_FEED));
        View banner = activity.findViewById(R.id.adsBannerView);
        // With only this setting on, the app's own banner stays gone while an AdView sits
        // somewhere under the news layout.
        assertEquals(View.GONE, banner.getVisibility());
        assertNotNull(findAdView(activity.findViewById(R.id.layoutNews)));

        prefs.setAdsBannerNews(new AdsBannerData("spring", "Spring offer", "Trade for less", "", "https://ads.example/spring", true));
        prefs.setAdsBannerNewsItem(new AdsBannerData("feed", "Feed offer", "Save on fees", "", "https://ads.example/feed", true));
        // The one extra adapter item is the in-feed banner row.
        waitFor("the in-feed banner", () -> news.getAdapter().getItemCount() == DEFAULT_FEED + 1);
        settle(300);
        screenshot(activity, "news-banners");
        assertEquals(Arrays.asList("Spring offer", "Trade for less"), texts(banner));
        // Child 3 is the in-feed banner, placed after three articles.
        assertEquals("Feed offer", texts(news.getChildAt(3)).get(0));

        news.getChildAt(3).findViewById(R.id.layoutContentAds).performClick();
        // As with articles, the tracking parameter is appended to the banner's link.
        assertEquals("https://ads.example/feed?utm_source=hodler", shadowOf(activity).getNextStartedActivity().getDataString());
        banner.findViewById(R.id.layoutAdsBannerContent).performClick();
        assertEquals("https://ads.example/spring?utm_source=hodler", shadowOf(activity).getNextStartedActivity().getDataString());
        banner.findViewById(R.id.ivCloseAdsBanner).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Once closed, the banner stays hidden even when the config sends it again
        prefs.setAdsBannerNews(new AdsBannerData("summer", "Summer offer", "", "", "https://ads.example/summer", true));
        settle(200);
        assertFalse(banner.isShown());

        // A refetched article below the in-feed banner gets a new title: its own row shows it
        news.scrollToPosition(5);
        settle(300);
        // With the banner at position 3, adapter position 5 shows article 4, so this title belongs
        // to that offset item.
        String title = texts(news.findViewHolderForAdapterPosition(5).itemView).get(0);
        // Realm writes must run in a transaction; the list must then update position 5, and not a
        // row one place off.
        Realm.getDefaultInstance().executeTransaction(r -> r.where(NewsItem.class).equalTo("title", title).findFirst().setTitle("New title"));
        settle(500);
        assertEquals("New title", texts(news.findViewHolderForAdapterPosition(5).itemView).get(0));
    }

    /**
     * Depth-first search for the first AdView at or under view; null when there is none, which
     * makes assertNotNull fail.
     */
    private static View findAdView(View view) {
        if (view instanceof com.google.android.gms.ads.AdView) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findAdView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void unreachableNewsServerShowsTheErrorToastWithoutAnUnhandledError() throws Exception {
        openNewsTab(DEFAULT_FEED); // the feeds' list is stored
        List<Throwable> unhandled = new ArrayList<>();
        // Collects errors that reach RxJava's global handler, which are those no subscriber
        // handled; the list must stay empty.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(unhandled::add);
        try {
            whileServerUnreachable(() -> {
                // A fresh activity inside the unreachable block, so its news fetch fails.
                activity = Robolectric.buildActivity(MainActivity.class).setup().get();
                activity.findViewById(R.id.tabNews).performClick();
                waitFor("the error toast", () -> activity.getString(R.string.toast_news_error).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
                settle(300);
                // Compared with an empty list so that a failure prints the errors collected.
                assertEquals(new ArrayList<Throwable>(), unhandled);
            });
        } finally {
            // Restores RxJava's default handler even when an assertion fails, so later tests are
            // not affected.
            io.reactivex.plugins.RxJavaPlugins.reset();
        }
    }
}
