/*
 * Checks the Global page's presenter and repository without any screen. HistoryApi stands in for
 * MainApi: it records the from/to span of each market cap request and answers with whatever Single
 * the test has put in answer. GlobalView keeps the loading flag, a retry count and the last cap
 * entries shown. start wires a new GlobalRepository to that stub, creates GlobalPresenter with a
 * saved range, attaches the view and calls started(); later ranges are pushed through
 * getRangeSubject. history builds answers whose times run from 0 to n-1, so thinning can be read
 * off the times, and the last test checks the shares GlobalRepository stores in Realm.
 */
package io.fendarex.hodler.view.market.global;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.data.GlobalRepository;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.models.CmcCoin;
import io.fendarex.hodler.data.models.global.CapMarketShare;
import io.fendarex.hodler.data.models.global.GlobalMarketData;
import io.fendarex.hodler.data.models.global.MarketCapEntry;
import io.fendarex.hodler.data.models.global.MarketVolumeEntry;
import io.fendarex.hodler.data.models.global.VolumeMarketShare;
import io.fendarex.hodler.network.general.MainApi;
import io.fendarex.hodler.network.general.MarketCapResponse;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under the Global page: history ranges, thinning and failures, and the shares saved from the coin list. */
public class GlobalRulesTest extends AppTest {

    /** The history endpoint answering what a test sets; it notes each request's span. */
    private static class HistoryApi implements MainApi {
        /**
         * Holds one {from, to} pair per getMarketCap call, in call order.
         */
        final List<long[]> requests = new ArrayList<>();
        /**
         * Counts subscriptions, so a retried request adds an attempt but no new request.
         */
        int attempts;
        Single<MarketCapResponse> answer;

        public Single<MarketCapResponse> getMarketCap(long from, long to) {
            requests.add(new long[]{from, to});
            // The answer is copied when the call is made, so changing answer later does not alter
            // a Single already returned. defer runs the count on every subscription, so one
            // failing call retried twice adds 1 request and 3 attempts.
            Single<MarketCapResponse> answer = this.answer;
            return Single.defer(() -> {
                attempts++;
                return answer;
            });
        }

        /**
         * The tests reach only getMarketCap. Every other endpoint throws, so a stray call fails
         * the test.
         */
        public Single<ResponseBody> coinDeskNews() { throw new UnsupportedOperationException(); }

        public Single<ResponseBody> coinTelegraphNews() { throw new UnsupportedOperationException(); }

        public Single<ResponseBody> getRssNews(String url) { throw new UnsupportedOperationException(); }

        public Single<ResponseBody> getCoinMarkets(String coinSlug) { throw new UnsupportedOperationException(); }
    }

    private static class GlobalView implements IGlobalView {
        /**
         * The fields record the last loading state, how often retry was shown, and the cap entries
         * of the last chart. The other callbacks are ignored.
         */
        boolean loading;
        int retries;
        List<? extends MarketCapEntry> caps;

        public void setLoading(boolean isLoading) { loading = isLoading; }

        public void showGlobalData(GlobalMarketData data) { }

        public void showRetry() { retries++; }

        public void showCapShare(List<CapMarketShare> shares) { }

        public void showVolumeShare(List<VolumeMarketShare> shares) { }

        public void showMarketCharts(List<? extends MarketCapEntry> capEntries, List<? extends MarketVolumeEntry> volumeEntries) {
            caps = capEntries;
        }
    }

    private final HistoryApi api = new HistoryApi();
    private final GlobalView view = new GlobalView();

    /**
     * started() sends the saved range, so the first request is made here.
     */
    private GlobalPresenter start(String savedRange) {
        GlobalRepository repository = new GlobalRepository();
        repository.setMainApi(api);
        GlobalPresenter presenter = new GlobalPresenter(savedRange);
        presenter.setGlobalRepository(repository);
        presenter.attachView(view);
        presenter.started();
        return presenter;
    }

    /**
     * Entry i has time i, cap 1000 + i and volume 10 + i. Passing volumePoints 0 gives an answer
     * with caps but no volumes.
     */
    private static MarketCapResponse history(int points, int volumePoints) {
        RealmList<MarketCapEntry> caps = new RealmList<>();
        RealmList<MarketVolumeEntry> volumes = new RealmList<>();
        for (int i = 0; i < points; i++) {
            MarketCapEntry cap = new MarketCapEntry();
            cap.setTime((long) i);
            cap.setCapUsd(1000.0 + i);
            caps.add(cap);
        }
        for (int i = 0; i < volumePoints; i++) {
            MarketVolumeEntry volume = new MarketVolumeEntry();
            volume.setTime((long) i);
            volume.setVolumeUsd(10.0 + i);
            volumes.add(volume);
        }
        MarketCapResponse response = new MarketCapResponse();
        response.setCapEntries(caps);
        response.setVolumeEntries(volumes);
        return response;
    }

    @Test
    public void eachRangeAsksForItsSpanUpToNow() {
        api.answer = Single.just(history(5, 5));
        GlobalPresenter presenter = start("1h");
        // Seven ranges follow the saved 1h, and the repeated 7d is the only consecutive duplicate.
        // So 1h plus six changes gives the 7 requests checked below, in the order 1h, 1d, 7d, 1m,
        // 3m, 1y, all.
        for (String range : new String[]{"1d", "7d", "7d", "1m", "3m", "1y", "all"}) presenter.getRangeSubject().onNext(range);
        waitFor("the answers", () -> view.caps != null && !view.loading);

        // The same range sent twice in a row is asked once.
        assertEquals(7, api.requests.size());
        long[] hour = api.requests.get(0);
        // Each span ends at the current time, within 5 seconds.
        assertEquals(System.currentTimeMillis(), hour[1], 5000);
        assertEquals(3_600_000, hour[1] - hour[0], 1000);
        assertEquals(86_400_000, api.requests.get(1)[1] - api.requests.get(1)[0], 1000);
        assertEquals(7 * 86_400_000L, api.requests.get(2)[1] - api.requests.get(2)[0], 1000);
        long[] month = api.requests.get(3), year = api.requests.get(5), all = api.requests.get(6);
        // The month, 3-month, year and all spans are calendar-based, counted back from the end: 1
        // month, 3 months, 1 year and 20 years.
        assertEquals(new DateTime(month[1]).minusMonths(1).getMillis(), month[0], 1000);
        assertEquals(new DateTime(api.requests.get(4)[1]).minusMonths(3).getMillis(), api.requests.get(4)[0], 1000);
        assertEquals(new DateTime(year[1]).minusYears(1).getMillis(), year[0], 1000);
        assertEquals(new DateTime(all[1]).minusYears(20).getMillis(), all[0], 1000);
    }

    @Test
    public void longHistoriesAreThinnedKeepingOrderAndTheNewestPoint() {
        api.answer = Single.just(history(300, 300));
        GlobalPresenter presenter = start("7d");
        waitFor("the chart", () -> view.caps != null);
        // 300 points come back as 150: every second point, starting at time 1 so the newest, time
        // 299, is kept.
        assertEquals(150, view.caps.size());
        assertEquals(1L, (long) view.caps.get(0).getTime());
        assertEquals(299L, (long) view.caps.get(149).getTime());
        for (int i = 1; i < 150; i++) assertEquals(2, view.caps.get(i).getTime() - view.caps.get(i - 1).getTime());

        api.answer = Single.just(history(12, 12));
        presenter.getRangeSubject().onNext("1h");
        waitFor("the short history", () -> view.caps.size() == 12);
        // 12 points are within the limit and pass through whole, with the newest at time 11.
        assertEquals(11L, (long) view.caps.get(11).getTime());

        // Started again after a load (the page comes back), it keeps what it shows and asks nothing.
        presenter.detachView();
        presenter.attachView(view);
        presenter.started();
        settle(100);
        // 2 requests: the 7d load and the 1h load.
        assertEquals(2, api.requests.size());
    }

    @Test
    public void anEmptyOrFailedAnswerShowsRetry() {
        // A history without volumes is no success: retry is offered and the next range still loads.
        api.answer = Single.just(history(10, 0));
        GlobalPresenter presenter = start("7d");
        waitFor("the retry", () -> view.retries == 1);
        assertFalse(view.loading);
        // The view never received chart data, and loading was switched off.
        assertEquals(null, view.caps);
        api.answer = Single.just(history(10, 10));
        presenter.getRangeSubject().onNext("1m");
        waitFor("the month", () -> view.caps != null);

        // A request that fails is tried twice more before retry is offered.
        api.answer = Single.error(new IOException("offline"));
        presenter.getRangeSubject().onNext("1y");
        waitFor("the second retry", () -> view.retries == 2);
        // Attempts are 1 for the empty 7d answer, 1 for 1m, and 3 for the failing 1y (the first
        // try plus two retries).
        assertEquals(1 + 1 + 3, api.attempts);
        assertFalse(view.loading);
    }

    /**
     * Builds a coin with name "Coin id" and symbol "Cid". Its cap or volume may be null.
     */
    private static CmcCoin coin(long id, Double cap, Double volume) {
        CmcCoin coin = new CmcCoin();
        coin.setId(id);
        coin.setName("Coin " + id);
        coin.setSymbol("C" + id);
        coin.setMarketCapUsd(cap);
        coin.setVolume24hUsd(volume);
        return coin;
    }

    @Test
    public void sharesRankTheTopTenAndFoldTheRestIntoOthers() {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        preferences.setGlobalMarketData(new GlobalMarketData(2000.0, 1000.0));
        List<CmcCoin> coins = new ArrayList<>();
        // Caps fall in list order 150, 140, ... 40; volumes rise 10, 20, ... 110, the last coin has none.
        for (int i = 1; i <= 12; i++) coins.add(coin(i, 160.0 - 10 * i, i == 12 ? null : 10.0 * i));
        GlobalRepository repository = new GlobalRepository();
        repository.saveSharesFromCoinsAsync(coins);
        Realm realm = Realm.getDefaultInstance();
        // Each kind gets 11 rows: ten ranked coins and one Other row.
        waitFor("the shares", () -> realm.where(CapMarketShare.class).findAll().size() == 11
                && realm.where(VolumeMarketShare.class).findAll().size() == 11);

        List<CapMarketShare> caps = realm.where(CapMarketShare.class).sort("rank", Sort.ASCENDING).findAll();
        assertEquals(1L, (long) caps.get(0).getCmcCoinId());
        // Coin 1's cap of 150 out of the 2000 total is 7.5%.
        assertEquals(7.5f, caps.get(0).getCapPercent(), 0.001f);
        assertEquals(10L, (long) caps.get(9).getCmcCoinId());
        CapMarketShare otherCap = caps.get(10);
        assertFalse(otherCap.isCoin());
        // The top ten caps, 150 + 140 + ... + 60, sum to 1050. That leaves 950 for others, which
        // is 47.5% of 2000.
        assertEquals(2000.0 - 1050.0, otherCap.getCapUsd(), 0.001);
        assertEquals(47.5f, otherCap.getCapPercent(), 0.001f);

        // Volume shares are ranked by volume; the coin without a volume is folded into the others.
        List<VolumeMarketShare> volumes = realm.where(VolumeMarketShare.class).sort("rank", Sort.ASCENDING).findAll();
        // By volume, coin 11 ranks first with 110, which is 11% of the 1000 total.
        assertEquals(11L, (long) volumes.get(0).getCmcCoinId());
        assertEquals(11f, volumes.get(0).getVolume24hPercent(), 0.001f);
        // The tenth by volume is coin 2, at 20. Coin 1, at 10, is left out with coin 12.
        assertEquals(2L, (long) volumes.get(9).getCmcCoinId());
        assertTrue(volumes.get(9).isCoin());
        // Volumes 110 down to 20 sum to 650, so the others hold 1000 - 650 = 350.
        assertEquals(1000.0 - 650.0, volumes.get(10).getVolume24hUsd(), 0.001);

        // Without saved totals there is nothing to share out: the old shares are cleared.
        preferences.setGlobalMarketData(null);
        // The same coin list is saved again, so any share still present could only come from the
        // earlier save.
        repository.saveSharesFromCoinsAsync(coins);
        waitFor("the cleared shares", () -> realm.where(CapMarketShare.class).findAll().isEmpty()
                && realm.where(VolumeMarketShare.class).findAll().isEmpty());
    }
}
