/*
 * Drives the coin repository and the Remote Config sync through MainActivity against the stub
 * server. The tests check when coins are fetched, how they are upserted and deleted, the stored
 * totals and cap shares, how a failed fetch is handled and how RSS sources are selected. Every
 * test shares one default Realm instance and the app's MyPreferences. start() tears down the
 * previous activity before it builds a new one, so a test can restart the screen to trigger
 * another sync. Realm writes and preference updates land after the list appears, so the assertions
 * wait through waitFor.
 */
package io.fendarex.hodler.data;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.models.CmcCoin;
import io.fendarex.hodler.data.models.global.CapMarketShare;
import io.fendarex.hodler.data.models.global.GlobalMarketData;
import io.fendarex.hodler.data.models.news.NewsItem;
import io.fendarex.hodler.data.models.news.RssNewsSource;
import io.fendarex.hodler.view.main.MainActivity;
import io.realm.Realm;
import io.realm.Sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules under the coin list and the Remote Config sync: when coins are fetched, how they are stored, failures, sources. */
public class CoinListSyncTest extends AppTest {

    /**
     * This is the MyPreferences instance the app itself reads, so values set here decide what the
     * next started activity does.
     */
    private final MyPreferences prefs = HodlerApp.appComponent.getPreferences();
    private final Realm realm = Realm.getDefaultInstance();
    private ActivityController<MainActivity> controller;

    private RecyclerView start(int expectedCoins) {
        // Pausing, stopping and destroying the previous activity first means this test never has
        // two MainActivity instances alive at once.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerViewCoins);
        // The count must match exactly. For example, 1 means only the seeded coin is listed, and
        // 30 means the server's coins have been stored.
        waitFor(expectedCoins + " coins", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == expectedCoins);
        settle(300);
        return list;
    }

    private long storedCoins() {
        return realm.where(CmcCoin.class).findAll().size();
    }

    private static String price(RecyclerView list, int position) {
        // Only rows that are laid out have a holder, so this helper is used for positions 0 and 1
        // after a settle.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvPrice)).getText().toString();
    }

    @Test
    public void coinsAreFetchedOnlyWhenStaleUpsertedAndDelistedOnesDropped() {
        realm.executeTransaction(r -> {
            CmcCoin delisted = new CmcCoin();
            delisted.setId(999L);
            delisted.setRank(31);
            delisted.setName("Delisted");
            delisted.setSymbol("DLS");
            r.copyToRealmOrUpdate(delisted);
        });

        // Fresh coins: nothing is fetched.
        prefs.setCoinsLastUpdated(new Date());
        // With coinsLastUpdated set to now, the list shows only the seeded coin. Two seconds later
        // the store still holds only that coin and no global data was saved, so no fetch ran.
        start(1);
        settle(2000);
        assertEquals(1, storedCoins());
        assertNull(prefs.getGlobalMarketData());

        // Seven minutes old: the server's coins replace the delisted one, with totals and shares.
        prefs.setCoinsLastUpdated(new Date(System.currentTimeMillis() - 7 * 60_000));
        // A last update seven minutes ago makes the coins stale enough to fetch. The 30 server
        // coins replace the seeded id 999 because it is absent from the response.
        start(30);
        waitFor("the delisted coin removed", () -> storedCoins() == 30);
        assertNull(realm.where(CmcCoin.class).equalTo("id", 999L).findFirst());
        double totalCap = 0;
        for (CmcCoin coin : realm.where(CmcCoin.class).findAll()) totalCap += coin.getMarketCapUsd();
        GlobalMarketData global = prefs.getGlobalMarketData();
        // The stored total market cap must equal the sum of the stored coins' caps to within 1
        // USD.
        assertEquals(totalCap, global.getTotalMarketCapUsd(), 1);
        waitFor("the cap shares", () -> realm.where(CapMarketShare.class).findAll().size() == 11);
        List<CapMarketShare> shares = realm.where(CapMarketShare.class).sort("rank", Sort.ASCENDING).findAll();
        assertEquals("BTC", shares.get(0).getSymbol());
        double btcCap = realm.where(CmcCoin.class).equalTo("id", 1L).findFirst().getMarketCapUsd();
        // BTC ranks first, and its percent is 100 × its cap / the total. For example, a cap of 50
        // against a total of 200 gives 25.
        assertEquals(100 * btcCap / totalCap, shares.get(0).getCapPercent(), 0.01);

        // A new currency makes the coins stale; the stored ones are updated in place, not added again.
        realm.executeTransaction(r -> r.where(CmcCoin.class).equalTo("id", 1027L).findFirst().setPriceCurrency(1.0));
        prefs.setCurrency("EUR");
        RecyclerView list = start(30);
        waitFor("the prices in euros", () -> realm.where(CmcCoin.class).equalTo("id", 1027L).findFirst().getPriceCurrency() > 100);
        settle(300);
        // The count is still 30 after the refetch, which shows the existing ids were updated
        // rather than added again.
        assertEquals(30, storedCoins());
        assertEquals("\u20AC9,504", price(list, 0));
        assertEquals("\u20AC192.00", price(list, 1));
    }

    @Test
    public void aCoinSyncClosesTheRealmInstancesItOpens() {
        // This is the instance count before the sync. The second waitFor requires the count to
        // return to it once the sync has finished.
        int open = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration());
        boolean[] synced = new boolean[1];
        // The test subscribes to the repository directly, with no activity, so only the sync's own
        // Realm use is measured.
        new CoinRepository().fetchTopCmcCoins().subscribe(unit -> synced[0] = true);
        waitFor("the coins and their shares", () -> synced[0] && realm.where(CapMarketShare.class).findAll().size() == 11);
        waitFor("the sync's Realm instances closed", () -> Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()) == open);
    }

    @Test
    public void aFailedFetchShowsTheToastAndKeepsTheList() {
        start(30);
        // Seeing 31 currencies shows that Remote Config has synced before the test switches to a
        // currency the server rejects.
        waitFor("the remote config sync", () -> prefs.getAllCurrencies().size() == 31);
        // The server knows no such currency and answers 404; after one retry the fetch gives up.
        prefs.setCurrency("XXX");
        MainActivity activity = controller.get();
        // Leaving for Settings and returning to Market reloads the list with the new currency. The
        // five-second settle gives the failing request and its retry time to run.
        activity.findViewById(R.id.tabSettings).performClick();
        settle(300);
        activity.findViewById(R.id.tabMarket).performClick();
        settle(5000);
        waitFor("the error toast", () -> "Could not load coins".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = activity.findViewById(R.id.recyclerViewCoins);
        // The 30 coins loaded before the failure stay in the adapter.
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void rssSourcesSyncDropsRemovedSourcesAndTheirNews() {
        // Seeds old_rss as a known, selected source and stores one news item for it and one for
        // coindesk, so the test can see which items the sync deletes.
        prefs.setRssNewsSources(Collections.singleton(new RssNewsSource("old_rss", "https://old.example/feed", "Old", "EN", null, true)));
        prefs.setSelectedNewsSourceIds(new HashSet<>(Arrays.asList("coindesk", "old_rss")));
        realm.executeTransaction(r -> {
            for (String source : Arrays.asList("old_rss", "coindesk")) {
                NewsItem item = new NewsItem();
                item.setId(source + "-1");
                item.setSourceId(source);
                r.copyToRealm(item);
            }
        });

        start(30);
        waitFor("the remote config sync", () -> prefs.getRssNewsSources().size() == 3);
        // After the sync the selection is exactly these three ids: old_rss is gone and coindesk is
        // kept.
        assertEquals(new HashSet<>(Arrays.asList("coindesk", "coindesk_rss", "cointelegraph_rss")), prefs.getSelectedNewsSourceIds());
        // Only the removed source's item is deleted; coindesk's item survives.
        waitFor("the old source's news removed", () -> realm.where(NewsItem.class).findAll().size() == 1);
        assertEquals("coindesk", realm.where(NewsItem.class).findFirst().getSourceId());
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianSourcesAreSelectedOnARussianLocale() {
        start(30);
        waitFor("the remote config sync", () -> prefs.getRssNewsSources().size() == 3);
        // With the ru qualifier set, the sync must select the forklog source.
        assertTrue(prefs.getSelectedNewsSourceIds().contains("forklog"));
    }
}
