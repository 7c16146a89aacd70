/*
 * Robolectric tests that drive the coin detail screen from a freshly set-up main activity, against
 * the stub server. Each test calls startApp first. It then opens CoinActivity in one of two ways:
 * by tapping a Market list row and building the activity from the intent the main activity
 * started, or by building an intent directly with the "arg::cmc_coin_id" and "arg::chart_btc"
 * extras. Assertions read view text and visibility from the window's decor view, chart points from
 * the chart's first line data set, and stored state from Realm and the app preferences. The main
 * field must be set by startApp before either open helper runs.
 */
package io.fendarex.hodler.view.coin;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.NewsRepository;
import io.fendarex.hodler.data.RealmInstance;
import io.fendarex.hodler.data.models.AdmobAdsBannerData;
import io.fendarex.hodler.data.models.AdsBannerData;
import io.fendarex.hodler.data.models.CmcCoin;
import io.fendarex.hodler.data.models.CoinSocialInfo;
import io.fendarex.hodler.data.models.alerts.PriceAlert;
import io.fendarex.hodler.data.models.news.NewsItem;
import io.fendarex.hodler.views.BottomSheetView;
import io.fendarex.hodler.views.CoinMarketsSheetView;
import io.fendarex.hodler.views.CoinNewsSheetView;
import io.fendarex.hodler.view.main.MainActivity;
import io.fendarex.hodler.view.newalert.NewAlertActivity;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coin screen's jobs, run from the app's start against the stub server. */
public class CoinJobsTest extends AppTest {

    /**
     * Set by startApp. openFromMarket reads its coin list and its queue of started activities, and
     * open uses it as the context for the intent it builds.
     */
    private MainActivity main;

    /**
     * Starts the app on the Market tab and waits for the server's coins. The BTC chart counts as
     * seen: from the second coin screen on, the BTC price pulses endlessly until it is, and an
     * endless animation never lets Robolectric's looper go idle.
     */
    private void startApp() {
        // setup() carries the activity through create, start and resume, so the Market list can be
        // laid out and filled.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        preferences().setBtcChartShown(true);
        RecyclerView coins = main.findViewById(R.id.recyclerViewCoins);
        // The adapter must hold more than five coins, so the rows the tests tap (indexes 1 to 3)
        // have coins behind them.
        waitFor("the coin list", () -> coins.getAdapter() != null && coins.getAdapter().getItemCount() > 5);
        settle(300);
    }

    /** Taps the coin in the given row of the Market list and opens the screen the app asks for. */
    private CoinActivity openFromMarket(int row) {
        settle(600); // the list takes one tap per 500 ms
        RecyclerView coins = main.findViewById(R.id.recyclerViewCoins);
        // getChildAt indexes the child views currently attached to the RecyclerView, not adapter
        // positions.
        coins.getChildAt(row).findViewById(R.id.layoutContent).performClick();
        // peek leaves the intent queued. The get call below removes it, so a later call here sees
        // only the intent from the next tap.
        waitFor("the coin screen intent", () -> shadowOf(main).peekNextStartedActivity() != null);
        // Building from the captured intent gives the coin screen exactly the extras the list put
        // in.
        return Robolectric.buildActivity(CoinActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Opens a coin with the Intent the app builds (list, alerts, deep links). */
    private CoinActivity open(long cmcCoinId, boolean chartBtc) {
        // The extra keys must match the ones the screen reads: missingCoinIdFinishesTheScreen
        // shows that an intent without the id makes the screen finish at once.
        Intent intent = new Intent(main, CoinActivity.class);
        intent.putExtra("arg::cmc_coin_id", cmcCoinId);
        intent.putExtra("arg::chart_btc", chartBtc);
        return Robolectric.buildActivity(CoinActivity.class, intent).setup().get();
    }

    /** Moves the main looper's clock on, running what falls due (postDelayed, animations). */
    private static void advance(long millis) {
        // idleFor runs every task falling due inside the window. By contrast, idle() runs only
        // what is due at the current clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        // The cast fails the test with a ClassCastException if the id belongs to a view that is
        // not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Lookups through the decor view reach every view in the window, including the bottom sheet
     * the markets and news tests read.
     */
    private static View root(CoinActivity coin) {
        return coin.getWindow().getDecorView();
    }

    private static MyPreferences preferences() {
        return HodlerApp.Companion.getAppComponent().getPreferences();
    }

    private static List<Entry> chartEntries(CoinActivity coin) {
        CombinedData data = (CombinedData) ((CombinedChart) coin.findViewById(R.id.chartView)).getData();
        // An empty list while the chart has no data lets the size checks inside wait conditions
        // run without a NullPointerException. The copy keeps the test's list unchanged if the
        // chart's data set is later replaced.
        return data == null ? new ArrayList<>() : new ArrayList<>(data.getLineData().getDataSetByIndex(0).getValues());
    }

    /** Seconds between the first two chart points, read from the time each entry carries. */
    private static long spacing(List<Entry> entries) {
        // Needs at least two entries. For example, the 7d chart has 85 points 7200 s (2 h) apart,
        // so its 84 gaps span 168 h, which is seven days.
        return time(entries.get(1)) - time(entries.get(0));
    }

    private static long time(Entry entry) {
        // The entry's data object is matched through its string form. The first digit run after
        // "time=" is taken, and assertTrue fails the test if the data carries none.
        Matcher m = Pattern.compile("time=(\\d+)").matcher(String.valueOf(entry.getData()));
        assertTrue(m.find());
        return Long.parseLong(m.group(1));
    }

    private static double amount(String text) {
        // Keeps only digits and dots, so "$1,234.56" becomes 1234.56 and "฿0.0202" becomes 0.0202.
        // Text with no digits, or with more than one dot left over, throws NumberFormatException.
        return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
    }

    private static Intent lastStarted(CoinActivity coin) {
        // Removing the intent after waiting means each call returns the newest activity started
        // since the previous call.
        waitFor("a started activity", () -> shadowOf(coin).peekNextStartedActivity() != null);
        return shadowOf(coin).getNextStartedActivity();
    }

    private static void assertCustomTab(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url + (url.contains("?") ? "&" : "?") + "utm_source=hodler", intent.getDataString());
        // The session extra is the Custom Tabs marker, which tells a Custom Tab launch apart from
        // a plain browser VIEW intent.
        assertTrue(intent.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void headerAndStatsOfCoinsOpenedFromTheMarketList() throws Exception {
        startApp();
        CoinActivity eth = openFromMarket(1);
        waitFor("the Ethereum header", () -> text(root(eth), R.id.tvTitle).equals("Ethereum"));
        screenshot(eth, "coin-ethereum");
        View v = root(eth);
        assertEquals("ETH", text(v, R.id.tvSubtitle));
        // The price is split over three views (symbol, integer part, fraction), so they are joined
        // before comparing with the full string.
        assertEquals("$212.37", text(v, R.id.tvPriceCurrencySymbol) + text(v, R.id.tvPriceInteger) + text(v, R.id.tvPriceFractional));
        assertEquals("฿0.02020186", text(v, R.id.tvPriceBtc));
        assertEquals("#2", text(v, R.id.tvRank));
        assertEquals("$22,851,012,000", text(v, R.id.tvMarketCap));
        assertEquals("$7,400,000,000", text(v, R.id.tvVolume24));
        assertEquals("107,600,000 ETH", text(v, R.id.tvTotalSupply));
        // ETH's circulating supply equals its total, so the row is hidden. For XRP below, 42.9
        // billion against 99.991 billion shows the row.
        assertFalse("circulating equals total", shown(v, R.id.layoutCirculatingSupply));

        CoinActivity xrp = openFromMarket(2);
        waitFor("the XRP header", () -> text(root(xrp), R.id.tvTitle).equals("XRP"));
        View x = root(xrp);
        assertEquals("$0.2961", text(x, R.id.tvPriceCurrencySymbol) + text(x, R.id.tvPriceInteger) + text(x, R.id.tvPriceFractional));
        assertEquals("#3", text(x, R.id.tvRank));
        assertEquals("99,991,000,000 XRP", text(x, R.id.tvTotalSupply));
        assertTrue(shown(x, R.id.layoutCirculatingSupply));
        assertEquals("42,900,000,000 XRP", text(x, R.id.tvCirculatingSupply));
    }

    @Test
    public void chartRangesQuoteSwitchAndTouchMarker() throws Exception {
        startApp();
        CoinActivity eth = openFromMarket(1);
        View v = root(eth);
        // The screen opens on the 7d range, whose 85 points are checked here before any range is
        // tapped.
        waitFor("the 7d chart", () -> chartEntries(eth).size() == 85);
        assertTrue(eth.findViewById(R.id.tvRange7d).isSelected());
        assertEquals(7200, spacing(chartEntries(eth)));

        // Each range asks for its own window: points and their spacing in seconds.
        Object[][] ranges = {{R.id.tvRange1h, "1h", 61, 60}, {R.id.tvRange1d, "1d", 97, 900}, {R.id.tvRange1m, "1m", 91, 28800},
                {R.id.tvRange3m, "3m", 91, 86400}, {R.id.tvRange1y, "1y", 366, 86400}, {R.id.tvRangeAll, "all", 2001, 86400}};
        // Each row of ranges holds the tab id, the stored range name, the point count and the
        // spacing in seconds. For example, 1d gives 97 points 900 s apart, so 96 gaps × 15 min =
        // 24 h, and 1m gives 91 points 28800 s apart, so 90 × 8 h = 30 days.
        for (Object[] range : ranges) {
            eth.findViewById((Integer) range[0]).performClick();
            int points = (Integer) range[2];
            // The spacing is checked along with the count because the previous range's points stay
            // in the chart until the new fetch lands. Some counts differ only in spacing: 1m and
            // 3m both have 91 points.
            waitFor(range[1] + " chart", () -> chartEntries(eth).size() == points && spacing(chartEntries(eth)) == (Integer) range[3]);
            // The chosen range is also written to the preferences.
            assertEquals(range[1], preferences().getSelectedChartRange());
            // The axis maximum is 1.2 × (points − 1). For example, 61 points give 72 and 2001
            // points give 2400. The 0.01 tolerance absorbs float rounding.
            assertEquals((points - 1) * 1.2f, ((CombinedChart) eth.findViewById(R.id.chartView)).getXAxis().getAxisMaximum(), 0.01f);
        }
        // The loop ends on "all", so the change label must name that range.
        assertEquals(eth.getString(R.string.label_price_change_range, eth.getString(R.string.chart_range_all)), text(v, R.id.tvPriceChangeRange));

        // The change and the low/high follow the points shown.
        eth.findViewById(R.id.tvRange1h).performClick();
        waitFor("the 1h chart", () -> chartEntries(eth).size() == 61);
        List<Entry> hour = chartEntries(eth);
        // Index 60 is the last of the 61 hourly points, so this is the change across the whole
        // hour shown.
        double change = hour.get(60).getY() - hour.get(0).getY();
        // Expects a sign, "$", the amount, then a two-decimal percentage in brackets, for example
        // "+$1.23 (+0.58%)". Group 3 captures the shown fraction digits.
        Matcher m = Pattern.compile("([+-])\\$(\\d+\\.(\\d+)) \\([+-]\\d+\\.\\d\\d%\\)").matcher(text(v, R.id.tvPriceChange));
        assertTrue(text(v, R.id.tvPriceChange), m.matches());
        // The tolerance is one unit in the last shown digit plus 1e-4. For two decimals that is
        // 0.0101.
        assertEquals(Math.abs(change), Double.parseDouble(m.group(2)), Math.pow(10, -m.group(3).length()) + 1e-4);
        assertEquals(change < 0 ? "-" : "+", m.group(1));
        // Starting high at 0 works only because every price point is positive.
        float low = Float.MAX_VALUE, high = 0;
        for (Entry e : hour) {
            low = Math.min(low, e.getY());
            high = Math.max(high, e.getY());
        }
        // One-sided bounds: the labels may show a wider span than these points, but must cover
        // them.
        assertTrue(amount(text(v, R.id.tvPriceLow)) <= low && amount(text(v, R.id.tvPriceHigh)) >= high);

        // Tapping the BTC price charts the coin in BTC; tapping the fiat price goes back.
        v.findViewById(R.id.tvPriceBtc).performClick();
        // The BTC chart is recognised by the "฿" prefix and a first point under 1, since ETH in
        // BTC is near 0.02.
        waitFor("the BTC chart", () -> text(v, R.id.tvPriceLow).startsWith("฿") && chartEntries(eth).get(0).getY() < 1);
        screenshot(eth, "coin-chart-btc");

        CombinedChart chart = eth.findViewById(R.id.chartView);
        // Only a DOWN event is sent, at the chart's centre, with no UP, so the marker stays on
        // screen for the checks below.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        settle(200);
        assertTrue(shown(v, R.id.viewMarkerChart) && shown(v, R.id.tvMarkerPrice) && shown(v, R.id.tvMarkerDate));
        assertTrue(text(v, R.id.tvMarkerPrice).startsWith("฿"));

        v.findViewById(R.id.layoutPrice).performClick();
        // Back in USD, the first point must exceed 100, as ETH trades near $212 on the stub
        // server.
        waitFor("the USD chart", () -> text(v, R.id.tvPriceLow).startsWith("$") && chartEntries(eth).get(0).getY() > 100);
    }

    @Test
    public void aFailedChartFetchToastsAndAnotherRangeStillLoads() throws Exception {
        startApp();
        CoinActivity eth = openFromMarket(1);
        waitFor("the 7d chart", () -> chartEntries(eth).size() == 85);
        // Only the 1m request is made while the server cannot be reached. The 3m tap afterwards
        // checks that the screen still loads a range after a failure.
        whileServerUnreachable(() -> {
            eth.findViewById(R.id.tvRange1m).performClick();
            waitFor("the error toast", () -> ShadowToast.showedToast("Could not load the chart, try again"));
        });
        eth.findViewById(R.id.tvRange3m).performClick();
        waitFor("the 3m chart", () -> chartEntries(eth).size() == 91 && spacing(chartEntries(eth)) == 86400);
    }

    @Test
    public void chartBtcExtraChartsInBtcExceptBitcoinItself() {
        startApp();
        // Id 1027 is Ethereum and id 1 is Bitcoin. With the BTC extra, ETH is charted in ฿, while
        // Bitcoin keeps its USD chart.
        CoinActivity eth = open(1027, true);
        waitFor("the ETH/BTC chart", () -> !chartEntries(eth).isEmpty() && text(root(eth), R.id.tvPriceHigh).startsWith("฿"));
        CoinActivity btc = open(1, true);
        waitFor("the BTC chart", () -> !chartEntries(btc).isEmpty());
        assertTrue(text(root(btc), R.id.tvPriceHigh).startsWith("$"));
        // INVISIBLE rather than GONE is required for Bitcoin's own BTC price.
        assertEquals(View.INVISIBLE, btc.findViewById(R.id.tvPriceBtc).getVisibility());
    }

    @Test
    public void leavingTheScreenEndsTheBtcPricePulse() {
        startApp();
        // Cleared so the BTC price pulse runs on the next screen.
        preferences().setBtcChartShown(false);
        open(1027, false); // the pulse starts from the second coin screen on
        ShadowChoreographer.setPaused(true); // frames only as the clock is moved on, so the looper can go idle
        // This is the second coin screen, so its BTC price is expected to pulse. The controller is
        // kept so the activity can be taken through its lifecycle below.
        ActivityController<CoinActivity> eth = Robolectric.buildActivity(CoinActivity.class,
                new Intent(main, CoinActivity.class).putExtra("arg::cmc_coin_id", 1027L)).setup();
        View btc = eth.get().findViewById(R.id.tvPriceBtc);
        // Polls in steps of 50 ms, up to 40 steps (2 s), until the view's horizontal scale grows
        // past 0.75.
        for (int i = 0; i < 40 && btc.getScaleX() <= 0.75f; i++) advance(50);
        assertTrue("pulsing", btc.getScaleX() > 0.75f);
        // Once the screen is destroyed, the scale is sampled and must not move over the next 300
        // ms. The zero tolerance demands an exact match.
        eth.pause().stop().destroy();
        float scale = btc.getScaleX();
        advance(300);
        assertEquals(scale, btc.getScaleX(), 0f);
    }

    @Test
    public void coinTheServersLackShowsComingSoonAndMarketsTryAgain() {
        startApp();
        // This coin exists only in Realm, under an id the stub server does not know, so the chart,
        // links, news and markets fetches find nothing for it.
        CmcCoin coin = new CmcCoin();
        coin.setId(990001L);
        coin.setSlug("nope-coin");
        coin.setName("Nope Coin");
        coin.setSymbol("NOPE");
        coin.setRank(31);
        coin.setPriceCurrency(1.5);
        // copyToRealmOrUpdate replaces any stored coin with the same id instead of failing on the
        // primary key.
        Realm.getDefaultInstance().executeTransaction(r -> r.copyToRealmOrUpdate(coin));

        CoinActivity nope = open(990001L, false);
        View v = root(nope);
        waitFor("the no-data state", () -> shown(v, R.id.layoutNoData));
        assertTrue(text(v, R.id.tvNoDataTitle).contains("NOPE"));
        assertFalse(shown(v, R.id.chartView) || shown(v, R.id.layoutCoinAlerts));
        assertFalse("no social links", shown(v, R.id.layoutSocialLinks));
        assertFalse("no news category", shown(v, R.id.layoutCoinNews));

        waitFor("the markets error", () -> shown(v, R.id.layoutMarketsError));
        v.findViewById(R.id.tvMarketsTryAgain).performClick();
        // idle() runs only tasks due now, so the loading state right after the retry tap can be
        // seen before the retry fails again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("try again reloads", shown(v, R.id.layoutMarketsLoading) && !shown(v, R.id.layoutMarketsError));
        waitFor("the markets error again", () -> shown(v, R.id.layoutMarketsError));

        // The contact link in the no-data state must open a dialog.
        v.findViewById(R.id.tvTextUs).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void socialLinksOpenInACustomTab() {
        startApp();
        CoinActivity eth = openFromMarket(1);
        View v = root(eth);
        waitFor("the social links", () -> shown(v, R.id.layoutSocialLinks));
        assertTrue(shown(v, R.id.layoutLinkReddit) && shown(v, R.id.layoutLinkTwitter) && shown(v, R.id.layoutLinkFacebook));
        assertFalse("the server gives no website", shown(v, R.id.layoutLinkWeb));
        // The fetched links must also be saved, so the stored row is read back by id 7605 and its
        // Reddit URL is compared.
        CoinSocialInfo stored = Realm.getDefaultInstance().where(CoinSocialInfo.class).equalTo("id", 7605L).findFirst();
        assertEquals("https://www.reddit.com/r/ethereum", stored.getRedditUrl());
        v.findViewById(R.id.layoutLinkTwitter).performClick();
        assertCustomTab(lastStarted(eth), "https://twitter.com/ethereum");

        // Tether's stub data carries only Twitter, so the other two link rows stay hidden.
        CoinActivity tether = openFromMarket(3);
        View t = root(tether);
        waitFor("Tether's links", () -> shown(t, R.id.layoutSocialLinks));
        assertTrue(shown(t, R.id.layoutLinkTwitter));
        assertFalse(shown(t, R.id.layoutLinkReddit) || shown(t, R.id.layoutLinkFacebook));
    }

    @Test
    public void marketsPreviewTopFiveAndSheetWithAll() throws Exception {
        startApp();
        CoinActivity eth = openFromMarket(1);
        View v = root(eth);
        ViewGroup preview = v.findViewById(R.id.layoutMarketsPreview);
        // The preview shows five markets, and its rows start with the rank, so the first row reads
        // "1".
        waitFor("the markets preview", () -> preview.getChildCount() == 5);
        List<String> first = texts(preview.getChildAt(0));
        assertEquals("1", first.get(0));
        assertTrue(first.toString(), first.contains("Binance") && first.contains("ETH/USDT") && first.contains("12.90%"));
        assertTrue(texts(preview.getChildAt(4)).contains("Bitfinex"));
        // The show-more label is formatted with 6, the same number of markets the sheet lists
        // below.
        assertEquals(eth.getResources().getString(R.string.label_show_more_markets, 6), text(v, R.id.tvMarketsShowMore));

        v.findViewById(R.id.tvMarketsShowMore).performClick();
        // Moves the clock past the click's delayed handling before waiting for the sheet.
        advance(150);
        BottomSheetView sheet = v.findViewById(R.id.bottomSheetView);
        waitFor("the markets sheet", sheet::isVisible);
        CoinMarketsSheetView markets = (CoinMarketsSheetView) sheet.getContentView();
        assertEquals(6, ((RecyclerView) markets.findViewById(R.id.recyclerViewMarkets)).getAdapter().getItemCount());
        screenshot(eth, "coin-markets-sheet");
        eth.onBackPressed();
        // The clock is moved 50 ms on each poll so the sheet's hide animation can run to its end.
        waitFor("the sheet hidden", () -> {
            advance(50);
            return !sheet.isVisible();
        });
        // Back closes the open sheet first instead of finishing the screen.
        assertFalse(eth.isFinishing());
    }

    @Test
    public void coinNewsPreviewSheetAndTapMarksRead() {
        startApp();
        CoinActivity eth = openFromMarket(1);
        View v = root(eth);
        ViewGroup preview = v.findViewById(R.id.layoutNewsPreview);
        waitFor("the news preview", () -> preview.getChildCount() == 3);
        List<String> titles = new ArrayList<>();
        // The first text in each preview row is taken as the article title.
        for (int i = 0; i < 3; i++) titles.add(texts(preview.getChildAt(i)).get(0));
        assertEquals("[Ethereum Developers Set Date for Next Network Upgrade, Weekly Review: Majors Trade Sideways While Volumes Fall,"
                + " Ether Options Open Interest Hits Record]", titles.toString());

        v.findViewById(R.id.tvNewsShowMore).performClick();
        settle(300);
        BottomSheetView sheet = v.findViewById(R.id.bottomSheetView);
        CoinNewsSheetView news = (CoinNewsSheetView) sheet.getContentView();
        // The sheet lists four items while the preview shows three.
        assertEquals(4, ((RecyclerView) news.findViewById(R.id.recyclerViewCoinNews)).getAdapter().getItemCount());
        sheet.hide();
        settle(300);

        preview.getChildAt(0).findViewById(R.id.layoutContent).performClick();
        // Tapping a story stores its id in the read set before the Custom Tab opens.
        waitFor("the item marked read", () -> preferences().getReadNews().contains("200001"));
        assertCustomTab(lastStarted(eth), "https://cointelegraph.com/ethereum-developers-set-date-for-next-network-upgrade/");

        // Opened again, the screen fetches the same news again: it is merged, not added twice.
        CoinActivity again = open(1027, false);
        ViewGroup previewAgain = root(again).findViewById(R.id.layoutNewsPreview);
        AtomicReference<Object> fetched = new AtomicReference<>();
        // Both the result and the error go into fetched, so the wait ends whether or not the fetch
        // succeeds.
        new NewsRepository().fetchCoinNews("ETH").subscribe(fetched::set, fetched::set);
        waitFor("the second fetch", () -> fetched.get() != null);
        settle(300);
        // After the repeated fetch, Realm still holds four news items.
        assertEquals(4, RealmInstance.INSTANCE.getRealm().where(NewsItem.class).findAll().size());
        HashSet<String> shownTitles = new HashSet<>();
        for (int i = 0; i < previewAgain.getChildCount(); i++) shownTitles.add(texts(previewAgain.getChildAt(i)).get(0));
        // The three preview rows must carry three distinct titles.
        assertEquals(3, shownTitles.size());
    }

    @Test
    public void alertsSectionCreateCloneAndDelete() {
        startApp();
        PriceAlert active = new PriceAlert();
        active.setCmcCoinId(1027L);
        active.setFromCurrency("ETH");
        active.setToCurrency("USD");
        active.setTargetPrice(250.0);
        PriceAlert triggered = new PriceAlert();
        triggered.setCmcCoinId(1027L);
        triggered.setFromCurrency("ETH");
        triggered.setToCurrency("USD");
        triggered.setTargetPrice(200.0);
        // The triggered alert has status 3 and a trigger time, and it lands in the shown list, not
        // the active one.
        triggered.setStatus(3);
        triggered.setTriggeredAt(new Date());
        PriceAlert otherCoin = new PriceAlert();
        // The alert for coin id 1 must not show on the ETH screen, but it still counts in the
        // total checked at the end.
        otherCoin.setCmcCoinId(1L);
        Realm.getDefaultInstance().executeTransaction(r -> {
            r.copyToRealm(active);
            r.copyToRealm(triggered);
            r.copyToRealm(otherCoin);
        });

        CoinActivity eth = openFromMarket(1);
        View v = root(eth);
        RecyclerView activeList = v.findViewById(R.id.recyclerViewActiveAlerts);
        RecyclerView shownList = v.findViewById(R.id.recyclerViewShownAlerts);
        waitFor("the alerts", () -> activeList.getChildCount() == 1 && shownList.getChildCount() == 1);
        assertTrue(texts(activeList.getChildAt(0)).contains("ETH/USD"));
        assertFalse(shown(v, R.id.layoutCoinAlertsEmpty));

        v.findViewById(R.id.tvCreateAlert).performClick();
        Intent create = lastStarted(eth);
        assertEquals(NewAlertActivity.class.getName(), create.getComponent().getClassName());
        assertEquals(1027L, create.getLongExtra("arg::cmc_coin_id", -1));

        activeList.getChildAt(0).findViewById(R.id.layoutAlertContent).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu starts the new-alert screen with the alert's id as the
        // clone extra.
        menu.getListView().performItemClick(null, 0, 0);
        Intent clone = lastStarted(eth);
        assertEquals(active.getId(), clone.getStringExtra("arg::clone_alert_id"));

        shownList.getChildAt(0).findViewById(R.id.layoutAlertContent).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the triggered alert deleted", () -> shownList.getAdapter().getItemCount() == 0);
        assertNull(Realm.getDefaultInstance().where(PriceAlert.class).equalTo("id", triggered.getId()).findFirst());
        // Two alerts remain: the active ETH alert and the other coin's alert.
        assertEquals(2, Realm.getDefaultInstance().where(PriceAlert.class).findAll().size());
    }

    @Test
    public void shareScreenshotThroughTheFileProvider() {
        startApp();
        CoinActivity eth = openFromMarket(1);
        waitFor("the Ethereum header", () -> text(root(eth), R.id.tvTitle).equals("Ethereum"));
        eth.findViewById(R.id.ivShareScreenshot).performClick();
        Intent chooser = lastStarted(eth);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        // The share text starts with the coin's link, followed by a blank line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("http://app.coinfolio.example/coin/1027\n\n"));
        android.net.Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("io.fendarex.hodler.fileprovider", uri.getAuthority());
        // Exactly one image must sit in the cache's images folder. listFiles returns null if the
        // folder is missing, which ends the test with a NullPointerException.
        File[] images = new File(eth.getCacheDir(), "images").listFiles();
        assertEquals(1, images.length);
        // The shared URI must point at that cached file, and the file must not be empty.
        assertTrue(uri.getPath().endsWith(images[0].getName()) && images[0].length() > 0);

        // A long press shows a popup tip instead of sharing.
        eth.findViewById(R.id.ivShareScreenshot).performLongClick();
        android.widget.PopupWindow tip = shadowOf(eth.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(eth.getString(R.string.tip_screenshot), text(tip.getContentView(), R.id.tvTipText));
    }

    @Test
    public void bannersFollowTheRemoteConfigValues() {
        startApp();
        CoinActivity eth = openFromMarket(1);
        View v = root(eth);
        waitFor("the Ethereum header", () -> text(v, R.id.tvTitle).equals("Ethereum"));
        settle(300);
        // The defaults turn every banner off.
        assertFalse(shown(v, R.id.adsBannerView) || shown(v, R.id.layoutAdsNexo));
        assertTrue(shown(v, R.id.ivShareScreenshot));

        // Values as the Remote Config fetch stores them.
        preferences().setAdsBannerNexo(new AdsBannerData("nexo1", "Nexo", "Borrow", "", "https://nexo.example/coin", true));
        preferences().setAdsBannerCoin(new AdsBannerData("coin1", "Trade ETH", "Low fees", "", "https://ads.example/eth", true));
        waitFor("the banners", () -> shown(v, R.id.layoutAdsNexo) && shown(v, R.id.adsBannerView));
        assertFalse("the Nexo banner takes the share button's place", shown(v, R.id.ivShareScreenshot));
        assertTrue(texts(v.findViewById(R.id.adsBannerView)).contains("Trade ETH"));
        v.findViewById(R.id.layoutAdsNexo).performClick();
        assertCustomTab(lastStarted(eth), "https://nexo.example/coin");
        v.findViewById(R.id.layoutAdsBannerContent).performClick();
        assertCustomTab(lastStarted(eth), "https://ads.example/eth");
        // Closing the banner hides it, and a new banner value with another id ("coin2") must not
        // bring it back on the same screen.
        v.findViewById(R.id.ivCloseAdsBanner).performClick();
        assertFalse(shown(v, R.id.adsBannerView));
        preferences().setAdsBannerCoin(new AdsBannerData("coin2", "Trade more", "", "", "https://ads.example/2", true));
        settle(200);
        assertFalse("a closed banner stays closed", shown(v, R.id.adsBannerView));

        // With the AdMob flag on, a coin screen opened afterwards must have an AdView as the
        // coordinator's last child.
        preferences().setAdmobAdsBannerCoin(new AdmobAdsBannerData(true));
        CoinActivity xrp = openFromMarket(2);
        ViewGroup coordinator = xrp.findViewById(R.id.coordinatorCoin);
        assertTrue(coordinator.getChildAt(coordinator.getChildCount() - 1) instanceof com.google.android.gms.ads.AdView);
    }

    @Test
    public void missingCoinIdFinishesTheScreen() {
        startApp();
        // Only create() runs, so finishing must be decided during creation when the coin id extra
        // is absent.
        CoinActivity coin = Robolectric.buildActivity(CoinActivity.class, new Intent(main, CoinActivity.class)).create().get();
        assertTrue(coin.isFinishing());
    }
}
