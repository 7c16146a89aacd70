/*
 * Robolectric tests start MainActivity, open the Portfolio page and check it against values read
 * back from the default Realm and the preferences. They cover the seeded portfolio, the asset rows
 * and their mini charts, the total, the summed chart and the pie, creating, switching and deleting
 * portfolios, and tapping or deleting an asset. Static helpers open the page, wait for a given
 * number of rows, read each row's texts, find views inside the portfolio fragment, and drive the
 * title's popup menu and the create dialog; the asset-screen tests import several of them.
 * Asynchronous loads are awaited through the base class's waitFor and settle before each
 * assertion. Money values are recomputed from stored prices rather than fixed.
 */
package io.fendarex.hodler.view.market.portfolio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.ChartRepository;
import io.fendarex.hodler.data.CoinPriceRepository;
import io.fendarex.hodler.data.PortfolioRepository;
import io.fendarex.hodler.data.models.chart.Chart;
import io.fendarex.hodler.data.models.chart.ChartEntry;
import io.fendarex.hodler.data.models.chart.ChartID;
import io.fendarex.hodler.data.models.portfolio.Asset;
import io.fendarex.hodler.data.models.portfolio.Portfolio;
import io.fendarex.hodler.data.models.price.CoinPrice;
import io.fendarex.hodler.data.models.price.CoinPriceID;
import io.fendarex.hodler.data.models.price.CoinPricesResult;
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;
import io.fendarex.hodler.utils.ColorUtils;
import io.fendarex.hodler.view.coin.CoinActivity;
import io.fendarex.hodler.view.main.MainActivity;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28-34 and 37: the Portfolio page of the Market tab, from the app's start against the stub server. */
public class PortfolioJobsTest extends AppTest {

    /**
     * Id of the portfolio the app seeds on first run; the asset-screen tests import it to check
     * which portfolio an asset belongs to.
     */
    public static final String SEEDED = "id.initial_portfolio";

    /** Starts the app, opens the Portfolio page from the coin list's toolbar and waits for rows. */
    public static ActivityController<MainActivity> openPortfolio(int rows) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are searched.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView coins = activity.findViewById(R.id.recyclerViewCoins);
        // The portfolio button is clicked only once the coin list holds more than three items,
        // which shows the market page has loaded.
        waitFor("the coin list", () -> coins.getAdapter() != null && coins.getAdapter().getItemCount() > 3);
        activity.findViewById(R.id.ivMenuPortfolioRight).performClick();
        waitForRows(activity, rows);
        return controller;
    }

    /**
     * Waits until the adapter's count and the number of laid-out children both equal rows and the
     * first row's third text is non-empty. That text is the amount, e.g. "0.55 BTC", so bound rows
     * are required, not blank ones.
     */
    public static void waitForRows(MainActivity activity, int rows) {
        RecyclerView assets = find(activity, R.id.recyclerViewAssets);
        waitFor(rows + " asset rows", () -> assets.getAdapter() != null && assets.getAdapter().getItemCount() == rows
                && assets.getChildCount() == rows && !texts(assets.getChildAt(0)).get(2).isEmpty());
    }

    /**
     * Only laid-out children are read, in child order, so a row outside the laid-out area would be
     * missing from the result.
     */
    public static List<List<String>> rows(MainActivity activity) {
        RecyclerView assets = find(activity, R.id.recyclerViewAssets);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < assets.getChildCount(); i++) rows.add(texts(assets.getChildAt(i)));
        return rows;
    }

    /** The asset row showing the text; rows follow the live prices, so they are found by a name, not a place. */
    public static View row(MainActivity activity, String text) {
        RecyclerView assets = find(activity, R.id.recyclerViewAssets);
        // Throws rather than returning null, so a missing row fails the test at the lookup, not at
        // a later null dereference.
        for (int i = 0; i < assets.getChildCount(); i++) if (texts(assets.getChildAt(i)).contains(text)) return assets.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /** A view of the Portfolio page (the other market pages hold views with the same ids). */
    public static <T extends View> T find(MainActivity activity, int id) {
        // Searching inside portfolioFragment first keeps ids such as tvTitle from matching the
        // same id on another market page.
        return activity.findViewById(R.id.portfolioFragment).findViewById(id);
    }

    public static String title(MainActivity activity) {
        return ((TextView) find(activity, R.id.tvTitle)).getText().toString();
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the title and then the popup menu's item at the index (portfolios first, then "create"). */
    public static void chooseFromTitleMenu(MainActivity activity, int index) throws Exception {
        // The click builds the popup; its menu is then read from PortfolioFragment's private
        // popupMenu field by reflection and its item performed directly.
        find(activity, R.id.tvTitle).performClick();
        Field field = PortfolioFragment.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        // Every PortfolioFragment under the current tab gets the item action. The index counts the
        // portfolios in menu order, then the create item.
        Fragment market = activity.getSupportFragmentManager().findFragmentByTag("CURRENT_TAB_TAG");
        for (Fragment page : market.getChildFragmentManager().getFragments()) {
            if (!(page instanceof PortfolioFragment)) continue;
            MenuBuilder menu = (MenuBuilder) ((PopupMenu) field.get(page)).getMenu();
            menu.performItemAction(menu.getVisibleItems().get(index), 0);
        }
    }

    public static void createPortfolio(MainActivity activity, String name) throws Exception {
        // The current portfolio count is the index of the create item, e.g. with one portfolio the
        // item at index 1.
        int before = count(Portfolio.class);
        chooseFromTitleMenu(activity, before);
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.portfolioNameEt)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new portfolio has no assets, so the empty layout showing is what marks the switch to
        // it as done.
        waitFor("the new portfolio", () -> count(Portfolio.class) > before
                && find(activity, R.id.layoutPortfolioEmpty).getVisibility() == View.VISIBLE);
    }

    static int count(Class<? extends io.realm.RealmObject> type) {
        // Counts every stored object of the type in the default Realm, across all portfolios.
        return Realm.getDefaultInstance().where(type).findAll().size();
    }

    static Double price(String symbol) {
        // Returns null when the stored row holds no price, as for ZZZ below; findFirst gives null
        // when no row has the symbol, so the getPrice call then throws.
        return Realm.getDefaultInstance().where(CoinPrice.class).equalTo("fromSymbol", symbol).findFirst().getPrice();
    }

    @Test
    public void firstRunSeedsTheInitialPortfolioAndSelectsIt() {
        MainActivity activity = openPortfolio(4).get();
        // Seeding also makes the seeded portfolio the selected one.
        assertEquals(SEEDED, HodlerApp.appComponent.getPreferences().getSelectedPortfolioId());
        // The title shows the portfolio's name followed by " ▾".
        assertEquals("My portfolio ▾", title(activity));
        assertEquals(4, Realm.getDefaultInstance().where(Asset.class).equalTo("portfolioId", SEEDED).findAll().size());

        // Seeding runs once: a later repository (as on the next start) adds nothing.
        new PortfolioRepository();
        // settle gives any asynchronous seeding time to run before the counts, which must still be
        // one portfolio and four assets.
        settle(200);
        assertEquals(1, count(Portfolio.class));
        assertEquals(4, count(Asset.class));
    }

    @Test
    public void portfolioShowsAssetsByValueWithPricesChartsAndTotal() throws Exception {
        MainActivity activity = openPortfolio(4).get();
        // The total is read only after its layout is visible.
        waitFor("the total", () -> find(activity, R.id.layoutPrice).getVisibility() == View.VISIBLE);
        screenshot(activity, "portfolio");
        List<List<String>> rows = rows(activity);
        // Highest value first: 0.55 BTC, then 11,400 ADA, then the two ETH holdings.
        assertEquals("Bitcoin", rows.get(0).get(0));
        assertEquals("0.55 BTC", rows.get(0).get(2));
        assertEquals("Donations", rows.get(1).get(1));
        assertEquals("Bistamp", rows.get(2).get(1));
        assertEquals("localethereum", rows.get(3).get(1));
        // The two ETH holdings together come to 3.62 ETH, so one term per coin covers all four
        // assets.
        double total = 0.55 * price("BTC") + 3.62 * price("ETH") + 11400 * price("ADA");
        // Commas are stripped so e.g. "12,345" parses; the tolerance of 1.0 allows the shown
        // integer to differ by one from the floor of the recomputed total.
        String shown = ((TextView) find(activity, R.id.tvPriceInteger)).getText().toString().replace(",", "");
        assertEquals(Math.floor(total), Double.parseDouble(shown), 1.0);
        // The expected value is formatted with a dollar sign and thousands separators after
        // truncation by the long cast, e.g. 0.55 × 40,000 = 22,000 gives "$22,000".
        assertEquals(String.format("$%,d", (long) (0.55 * price("BTC"))), rows.get(0).get(1));
        // Each row carries its coin's mini chart.
        waitFor("mini charts", () -> {
            // All four rows must show their chart view before the wait ends.
            for (int i = 0; i < 4; i++) {
                View chart = ((RecyclerView) find(activity, R.id.recyclerViewAssets)).getChildAt(i).findViewById(R.id.chartAssetCoin);
                if (chart.getVisibility() != View.VISIBLE) return false;
            }
            return true;
        });
    }

    /** The colours of the rows' mini charts once all four show the range's points, each checked against its rise or fall. */
    private static List<Integer> miniChartColours(MainActivity activity, int points) {
        RecyclerView assets = find(activity, R.id.recyclerViewAssets);
        List<LineDataSet> lines = new ArrayList<>();
        waitFor("mini charts of " + points + " points", () -> {
            lines.clear();
            for (int i = 0; i < 4; i++) {
                LineData data = ((LineChart) assets.getChildAt(i).findViewById(R.id.chartAssetCoin)).getData();
                if (data == null || data.getDataSetByIndex(0).getEntryCount() != points) return false;
                lines.add(data.getDataSetByIndex(0));
            }
            return true;
        });
        List<Integer> colours = new ArrayList<>();
        for (LineDataSet line : lines) {
            boolean rose = line.getEntryForIndex(points - 1).getY() >= line.getEntryForIndex(0).getY();
            assertEquals(ColorUtils.INSTANCE.getThemeColor(activity, rose ? R.attr.colorUp : R.attr.colorDown), line.getColor());
            colours.add(line.getColor());
        }
        return colours;
    }

    @Test
    public void miniChartsAreInTheUpColourForARiseAndTheDownColourForAFall() {
        MainActivity activity = openPortfolio(4).get();
        // The coins rose over 7 days and fell over the last day.
        List<Integer> week = miniChartColours(activity, 85);
        // The two ranges give charts with different entry counts, so each wait tells the new
        // range's charts from the old.
        find(activity, R.id.tvRange1d).performClick();
        List<Integer> day = miniChartColours(activity, 97);
        // With only the up and down colours possible, disjoint lists mean every week chart took
        // one colour and every day chart the other.
        assertTrue(Collections.disjoint(week, day));
    }

    @Test
    public void rangeButtonsRebuildTheSummedChartAndPieShowsShares() throws Exception {
        MainActivity activity = openPortfolio(4).get();
        LineChart chart = find(activity, R.id.chartViewPortfolio);
        find(activity, R.id.tvRange1d).performClick();
        // The chosen range is written to the preferences at once, before the chart is rebuilt.
        assertEquals("1d", HodlerApp.appComponent.getPreferences().getSelectedPortfolioChartRange());
        // Three stored 1d charts, one per distinct coin: the two ETH assets share one chart.
        waitFor("the 1 day chart", () -> chart.getVisibility() == View.VISIBLE && Realm.getDefaultInstance()
                .where(Chart.class).equalTo("range", "1d").findAll().size() == 3
                && ((TextView) find(activity, R.id.tvPriceChangeRange)).getText().toString().equals("change for 1 day"));
        // settle gives the summed chart time to finish rebuilding after the data arrive.
        settle(400);
        // The last point is the holdings' value at the charts' last common time.
        double sum = 0;
        for (Asset asset : Realm.getDefaultInstance().where(Asset.class).findAll()) {
            Chart coin = Realm.getDefaultInstance().where(Chart.class).equalTo("range", "1d")
                    .equalTo("cmcCoinId", asset.getCmcCoinId()).findFirst();
            List<ChartEntry> entries = coin.getEntries();
            // Each asset's amount is multiplied by the last close of its coin's 1d chart and added
            // to the sum.
            sum += asset.getAmount() * entries.get(entries.size() - 1).getClose();
        }
        List<?> values = chart.getLineData().getDataSetByIndex(0).getValues();
        float last = ((com.github.mikephil.charting.data.Entry) values.get(values.size() - 1)).getY();
        // The tolerance is relative, 1e-5 of the sum, because the chart stores its points as
        // floats.
        assertEquals(sum, last, sum * 1e-5);
        screenshot(activity, "portfolio-1d");

        find(activity, R.id.tvTypePie).performClick();
        settle(300);
        assertEquals(View.VISIBLE, find(activity, R.id.layoutPieChartContent).getVisibility());
        PieChart pie = find(activity, R.id.portfolioPieChart);
        List<String> slices = new ArrayList<>();
        for (PieEntry entry : pie.getData().getDataSetByIndex(0).getValues()) slices.add(entry.getLabel());
        // Slices follow value order, the same order as the rows.
        assertEquals("[BTC, ADA, ETH]", slices.toString());
        // Switching to the pie keeps the selected range.
        assertEquals("1d", HodlerApp.appComponent.getPreferences().getSelectedPortfolioChartRange());
        screenshot(activity, "portfolio-pie");
    }

    @Test
    public void createSwitchAndDeletePortfolios() throws Exception {
        MainActivity activity = openPortfolio(4).get();
        // A long press on the only portfolio offers no delete.
        find(activity, R.id.tvTitle).performLongClick();
        // No dialog at all has been shown, so the long press on the title opened nothing.
        assertNull(ShadowDialog.getLatestDialog());

        createPortfolio(activity, "  Savings ");
        // The surrounding spaces of "  Savings " are gone from the shown title.
        assertEquals("Savings ▾", title(activity));
        // The newly created portfolio is selected and holds no assets.
        assertEquals(0, ((RecyclerView) find(activity, R.id.recyclerViewAssets)).getAdapter().getItemCount());
        // An empty name is the mistake: the portfolio gets the default title.
        createPortfolio(activity, "");
        assertEquals("Portfolio ▾", title(activity));
        // The seeded portfolio, "Savings" and the default-named one.
        assertEquals(3, count(Portfolio.class));

        // Index 0 is the first portfolio in the menu, the seeded one.
        chooseFromTitleMenu(activity, 0);
        waitForRows(activity, 4);
        assertEquals("My portfolio ▾", title(activity));
        assertEquals(SEEDED, HodlerApp.appComponent.getPreferences().getSelectedPortfolioId());

        // With three portfolios the long press opens a confirmation, and its positive button
        // deletes the selected portfolio.
        find(activity, R.id.tvTitle).performLongClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the deletion the selection moves to "Savings".
        waitFor("the selection to move on", () -> title(activity).equals("Savings ▾"));
        assertNull(Realm.getDefaultInstance().where(Portfolio.class).equalTo("id", SEEDED).findFirst());
        assertEquals(2, count(Portfolio.class));
        screenshot(activity, "portfolio-switched");
    }

    @Test
    public void withNoPortfolioThePageOffersToCreateOne() throws Exception {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Marking the initial portfolio as created before launch means no portfolio is seeded, so
        // the page starts with none.
        app.getSharedPreferences("crypt_market_cfg", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_INITIAL_PORTFOLIO_CREATED", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ivMenuPortfolioRight).performClick();
        waitFor("the no-portfolio state", () -> find(activity, R.id.layoutNoPortfolios).getVisibility() == View.VISIBLE);
        // The page's scroll view is hidden while the no-portfolio layout shows.
        assertEquals(View.GONE, find(activity, R.id.scrollViewPortfolio).getVisibility());
        find(activity, R.id.tvCreatePortfolio).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.portfolioNameEt)).setText("Cold wallet");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Creating from the empty state selects the new portfolio, which shows the empty-assets
        // layout.
        waitFor("the created portfolio", () -> title(activity).equals("Cold wallet ▾")
                && find(activity, R.id.layoutPortfolioEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, find(activity, R.id.layoutNoPortfolios).getVisibility());
    }

    @Test
    public void aPortfolioWithoutAssetsLeavesTheChartSkeleton() {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("crypt_market_cfg", Context.MODE_PRIVATE).edit()
                .putBoolean("KEY_INITIAL_PORTFOLIO_CREATED", true).commit();
        // An empty portfolio is stored and selected before launch, so the page opens on it
        // directly.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(new Portfolio("cold", "Cold wallet", new Date())));
        HodlerApp.appComponent.getPreferences().setSelectedPortfolioId("cold");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ivMenuPortfolioRight).performClick();
        waitFor("the empty portfolio without its chart skeleton", () -> title(activity).equals("Cold wallet ▾")
                && find(activity, R.id.layoutPortfolioEmpty).getVisibility() == View.VISIBLE
                && find(activity, R.id.viewChartSkeleton).getVisibility() != View.VISIBLE);
    }

    /** The page's price and chart fetches close the Realm instances they open; one of two subscribers to the same prices leaving keeps the other's fetch. */
    @Test
    public void fetchesCloseTheirRealmAndSharedPricesOutliveOneSubscriber() {
        // The API object is taken from an AlertRepository, and the repositories are wired through
        // their setters.
        CryptoCompareApi api = new AlertRepository().getCryptoCompareApi();
        CoinPriceRepository prices = new CoinPriceRepository();
        prices.setCryptoCompareApi(api);
        prices.setMyPreferences(HodlerApp.appComponent.getPreferences());
        ChartRepository charts = new ChartRepository();
        charts.setCryptoCompareApi(api);
        charts.setMyPreferences(HodlerApp.appComponent.getPreferences());
        List<CoinPriceID> ids = Collections.singletonList(new CoinPriceID(1, "BTC", "USD"));
        // Two observables are built for the same id list before anything subscribes.
        Observable<CoinPricesResult> first = prices.coinPricesObservable(ids);
        Observable<CoinPricesResult> second = prices.coinPricesObservable(ids);
        // The Realm instance count is taken before any subscription; the final assertion requires
        // every fetch to have closed the instances it opened.
        int open = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration());

        List<Object> seen = new ArrayList<>();
        Disposable leaving = first.subscribe();
        second.subscribe(seen::add);
        // The first subscriber leaves before any result arrives; the second must still get the
        // prices.
        leaving.dispose();
        charts.fetchChart(new ChartID(1, "BTC", "USD", "1d")).subscribe(response -> seen.add(response));
        // The chart response is whatever arrives that is not a CoinPricesResult; the prices must
        // come as a Success with a non-empty list.
        waitFor("BTC's price and chart", () -> seen.stream().anyMatch(r -> !(r instanceof CoinPricesResult))
                && seen.stream().anyMatch(r -> r instanceof CoinPricesResult.Success && !((CoinPricesResult.Success) r).getPrices().isEmpty()));
        assertEquals(open, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()));
    }

    @Test
    public void pauseAndResumeDoNotDoubleTheCreate() throws Exception {
        ActivityController<MainActivity> controller = openPortfolio(4);
        // After a pause and a resume, one confirmed create must store exactly one portfolio beside
        // the seeded one.
        controller.pause().resume();
        createPortfolio(controller.get(), "Once");
        settle(300);
        assertEquals(2, count(Portfolio.class));
    }

    @Test
    public void stalePricesAreFetchedAgainAndAnAssetWithoutPriceAddsNothing() {
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // A BTC price stored 600,000 ms (ten minutes) earlier with price 1.0, plus a 5.0 ZZZ
            // asset in the seeded portfolio.
            CoinPrice stale = CoinPrice.Companion.createNoData(1, "BTC", "USD", new Date(System.currentTimeMillis() - 600_000));
            stale.setPrice(1.0);
            realm.copyToRealmOrUpdate(stale);
            realm.copyToRealmOrUpdate(new Asset(null, SEEDED, 99999, "Delisted", "ZZZ", null, 5.0));
        });
        MainActivity activity = openPortfolio(5).get();
        // A BTC price above 1000 shows the stale 1.0 was replaced by a fetched one.
        waitFor("a fresh BTC price", () -> price("BTC") > 1000);
        // Waits until the first row's value text, beginning "$5,", reflects the fetched BTC price.
        waitFor("the rows' values", () -> rows(activity).get(0).get(1).startsWith("$5,"));
        // The server has no price for ZZZ: its row shows no value, and it adds nothing to the total.
        assertNull(price("ZZZ"));
        assertEquals("[Delisted, , 5.00 ZZZ]", rows(activity).get(4).toString());
        // ZZZ has no term: an asset without a price adds nothing.
        double total = 0.55 * price("BTC") + 3.62 * price("ETH") + 11400 * price("ADA");
        // The total here is compared exactly, as "%,d" of the truncated sum, without a dollar
        // sign.
        assertEquals(String.format("%,d", (long) total), ((TextView) find(activity, R.id.tvPriceInteger)).getText().toString());
    }

    @Test
    public void anAmountWhoseFractionIsNearlyOneIsCutNotCarried() {
        Realm.getDefaultInstance().executeTransaction(realm ->
                realm.copyToRealmOrUpdate(new Asset(null, SEEDED, 99999, "Delisted", "ZZZ", null, 5.996)));
        MainActivity activity = openPortfolio(5).get();
        waitFor("the amount 5.99", () -> rows(activity).toString().contains("5.99 ZZZ"));
    }

    @Test
    public void tappingAnAssetOpensItsCoin() {
        MainActivity activity = openPortfolio(4).get();
        row(activity, "Donations").findViewById(R.id.layoutAssetContent).performClick();
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent; the one-element array carries it out of the
        // lambda.
        waitFor("the coin screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(CoinActivity.class.getName(), started[0].getComponent().getClassName());
        // The defaults -1 and true make a missing extra fail both assertions.
        assertEquals(2010L, started[0].getLongExtra("arg::cmc_coin_id", -1));
        assertFalse(started[0].getBooleanExtra("arg::chart_btc", true));
    }

    @Test
    public void longPressDeletesAnAssetAfterConfirming() {
        MainActivity activity = openPortfolio(4).get();
        row(activity, "localethereum").findViewById(R.id.layoutAssetContent).performLongClick();
        AlertDialog menu = latestDialog();
        // Position 1 of the long-press menu is delete; position 0 opens the asset for editing.
        menu.getListView().performItemClick(null, 1, 1);
        AlertDialog confirm = latestDialog();
        assertEquals("Delete asset localethereum?", ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Three rows remain once the deleted asset's row is gone.
        waitForRows(activity, 3);
        assertEquals(3, count(Asset.class));
        assertNull(Realm.getDefaultInstance().where(Asset.class).equalTo("assetName", "localethereum").findFirst());
    }
}
