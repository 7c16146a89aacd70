/*
 * Drives the Market tab end to end under Robolectric, starting from MainActivity. Each test first
 * calls start(), which waits until the coin list holds 30 items and then keeps the Coins page's
 * root view in coinsPage, so the view, row and price helpers all search inside that page. Filters
 * are chosen by tapping the title and then firing a menu item on the fragment's private popupMenu,
 * read through reflection. Long presses are made from a down/cancel pair plus performLongClick,
 * and opened coins are read from the next started intent. A test that builds a new activity must
 * refresh coinsPage itself, as the saved filter test does.
 */
package io.fendarex.hodler.view.market;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.view.coin.CoinActivity;
import io.fendarex.hodler.view.main.MainActivity;
import io.fendarex.hodler.view.market.coins.CoinsFragment;
import io.fendarex.hodler.view.market.global.GlobalFragment;
import io.fendarex.hodler.view.market.portfolio.PortfolioFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Market tab's jobs, run from the app's start against the stub server (stubs/data/coins.json). */
public class MarketJobsTest extends AppTest {

    /**
     * Both fields are set by start(), and every helper reads them, so start() has to run at the
     * top of each test.
     */
    private MainActivity activity;
    private View coinsPage;

    /**
     * Fetched anew on each call from the app's static component rather than kept in a field.
     */
    private MyPreferences prefs() {
        return HodlerApp.appComponent.getPreferences();
    }

    private void start() {
        // setup() takes the activity through create, start and resume before the list is looked
        // up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerViewCoins);
        // The adapter is checked for null before its count is read. The wait ends only when
        // exactly 30 items are bound, not as soon as some rows appear.
        waitFor("the coin list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30);
        settle(300);
        // Taken once, after the list is full. Later lookups by id then search only this page's
        // views.
        coinsPage = coinsFragment().getView();
    }

    private Fragment marketFragment() {
        // The Market fragment sits in the activity under the tag CURRENT_TAB_TAG. The pager's
        // pages are children of its own fragment manager, which coinsFragment() scans.
        return activity.getSupportFragmentManager().findFragmentByTag("CURRENT_TAB_TAG");
    }

    private CoinsFragment coinsFragment() {
        for (Fragment f : marketFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof CoinsFragment) return (CoinsFragment) f;
        }
        // An AssertionError turns a missing Coins page into a clear test failure instead of a null
        // pointer further on.
        throw new AssertionError("no coins page");
    }

    private RecyclerView list() {
        return coinsPage.findViewById(R.id.recyclerViewCoins);
    }

    private <T extends View> T coinsView(int id) {
        return coinsPage.findViewById(id);
    }

    private void click(int id) {
        coinsView(id).performClick();
        settle(300);
    }

    /** Rank, name and symbol of each shown row, e.g. "1 Bitcoin BTC". */
    private List<String> rows() {
        // Only rows currently laid out are read (getChildCount), so positions scrolled out of view
        // are absent. The first three texts of each row are joined with single spaces.
        List<String> out = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = texts(list.getChildAt(i));
            out.add(t.get(0) + " " + t.get(1) + " " + t.get(2));
        }
        return out;
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers pass only visible positions such as 0 to 4.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String price(int position) {
        return ((TextView) row(position).findViewById(R.id.tvPrice)).getText().toString();
    }

    private void chooseFilter(int itemId) throws Exception {
        click(R.id.tvTitle);
        // The title is tapped first so the popup exists. popupMenu is private to CoinsFragment, so
        // it is read through reflection and the item is fired on its menu directly.
        Field field = CoinsFragment.class.getDeclaredField("popupMenu");
        field.setAccessible(true);
        ((PopupMenu) field.get(coinsFragment())).getMenu().performIdentifierAction(itemId, 0);
        settle(300);
    }

    private void longPress(int position) {
        View content = row(position).findViewById(R.id.layoutContent);
        long now = SystemClock.uptimeMillis();
        // A down and, 10 ms later, a cancel at the same point (40, 20) pass a touch through the
        // row without a tap. performLongClick then fires the long-click listener.
        content.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 20, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_CANCEL, 40, 20, 0));
        content.performLongClick();
        settle(300);
    }

    private Intent openedCoin() {
        // peekNextStartedActivity leaves the intent in place while waiting. getNextStartedActivity
        // then removes it, so a second call would only see a later start.
        waitFor("the coin screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void remoteConfigSyncStoresCurrenciesConverterBannersAndNewsSources() {
        start();
        // Three news sources are taken as the sign that the config sync has written everything the
        // asserts below read.
        waitFor("the remote config sync", () -> prefs().getRssNewsSources().size() == 3);
        assertEquals(31, prefs().getAllCurrencies().size());
        assertTrue(prefs().getAllCurrencies().contains("EUR"));
        assertEquals("IOT", prefs().getSymbolConverter().get(1720L));
        assertFalse(prefs().getAdsBannerCoin().getEnabled());
        assertFalse(prefs().getAdmobAdsBannerNews().getEnabled());
        // New default RSS sources join the selection; the Russian one only on a Russian locale.
        assertEquals(new HashSet<>(Arrays.asList("cointelegraph", "coindesk", "ccn", "coindesk_rss", "cointelegraph_rss")),
                prefs().getSelectedNewsSourceIds());
    }

    @Test
    public void coinIdMapSyncStoresCryptoCompareIdsBySymbol() {
        start();
        // Waiting for 30 ids, one per listed coin, before single symbols are looked up.
        waitFor("the coin id map", () -> prefs().getCoinIds().size() == 30);
        assertEquals(Long.valueOf(1182), prefs().getCoinIdBySymbol("BTC"));
        assertEquals(Long.valueOf(7605), prefs().getCoinIdBySymbol("ETH"));
    }

    @Test
    public void pagerIconsSwitchPagesAndBackReturnsToTheCentre() {
        start();
        ViewPager pager = activity.findViewById(R.id.viewPagerMarket);
        // The pager opens on the centre page. The asserts below show that 0 is Global, 1 is Coins
        // and 2 is Portfolio.
        assertEquals(1, pager.getCurrentItem());

        click(R.id.ivMenuGlobal);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((MarketPagerAdapter) pager.getAdapter()).fragmentAt(pager, 0) instanceof GlobalFragment);
        // The Global page's coins icon opens Coins, and the Global tab call opens Global.
        activity.findViewById(R.id.ivMenuCoins).performClick();
        settle(300);
        assertEquals(1, pager.getCurrentItem());
        ((IMarketFragmentListener) marketFragment()).onGlobalTabSelected();
        settle(300);
        assertEquals(0, pager.getCurrentItem());
        // Back on a side page is consumed by moving the pager to page 1, so isFinishing stays
        // false until back is pressed on the centre.
        activity.onBackPressed();
        settle(300);
        assertEquals(1, pager.getCurrentItem());

        click(R.id.ivMenuPortfolioRight);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(((MarketPagerAdapter) pager.getAdapter()).fragmentAt(pager, 2) instanceof PortfolioFragment);
        activity.onBackPressed();
        settle(300);
        assertEquals(1, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // On the centre page back leaves the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void topCoinsShowRankNameSymbolPriceAndChanges() {
        start();
        List<String> btc = texts(row(0));
        // A row's first seven texts are rank, name, symbol, price, and three change values with
        // their signs, e.g. +0.21%.
        assertEquals(Arrays.asList("1", "Bitcoin", "BTC", "$10,512", "+0.21%", "-1.35%", "+4.8%"), btc.subList(0, 7));
        assertEquals(Arrays.asList("2 Ethereum ETH", "3 XRP XRP"), rows().subList(1, 3));
        assertEquals("$0.2961", price(2));
        // Prices keep different decimals: four places below one dollar, two for 318.90, and none
        // for 10,512.
        assertEquals("$318.90", price(4));
        assertTrue(((TextView) activity.findViewById(R.id.tvCoinsLastUpdated)).getText().toString().startsWith("Coins last updated: "));
    }

    @Test
    public void filterFavoritesThenTop20WhichIsSaved() throws Exception {
        start();
        chooseFilter(R.id.coin_filter_favorites);
        // No favourite is stored yet, so the favourites filter shows the empty layout and hides
        // the list.
        assertEquals(View.VISIBLE, coinsView(R.id.layoutFavoritesEmpty).getVisibility());
        assertEquals(View.GONE, list().getVisibility());

        chooseFilter(R.id.coin_filter_top20);
        waitFor("twenty coins", () -> list().getAdapter().getItemCount() == 20);
        assertEquals(View.VISIBLE, list().getVisibility());
        // The title shows the chosen filter's name followed by a drop-down mark.
        assertEquals("Top 20 \u25BE", ((TextView) coinsView(R.id.tvTitle)).getText().toString());

        // The saved filter holds on the next start.
        activity.finish();
        // A fresh activity is built, and coinsPage is re-read from its fragment, because the old
        // page belongs to the finished activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        coinsPage = coinsFragment().getView();
        waitFor("twenty coins again", () -> list().getAdapter() != null && list().getAdapter().getItemCount() == 20);
        assertEquals("Top 20 \u25BE", ((TextView) coinsView(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void sortByChangeAndTapAgainToReverse() {
        start();
        // Each tap on the same header reverses the order. Rank goes from 1 first to 30 first, and
        // the second 1h change tap brings the other end of the list to the top.
        click(R.id.layout1hChange);
        assertEquals(Arrays.asList("20 Chainlink LINK", "16 Tezos XTZ"), rows().subList(0, 2));
        click(R.id.layout1hChange);
        assertEquals(Arrays.asList("29 Waves WAVES", "6 Litecoin LTC"), rows().subList(0, 2));
        click(R.id.layoutRank);
        assertEquals("1 Bitcoin BTC", rows().get(0));
        click(R.id.layoutRank);
        assertEquals("30 0x ZRX", rows().get(0));
    }

    @Test
    public void searchByNameOrSymbolAndBackLeavesSearch() {
        start();
        click(R.id.ivMenuSearch);
        EditText search = coinsView(R.id.etSearch);
        // Surrounding spaces and case are ignored: " coin " matches six names, among them Bitcoin,
        // Litecoin and Binance Coin. "ltc" then matches only the symbol LTC.
        search.setText(" coin ");
        settle(300);
        assertEquals(6, list().getAdapter().getItemCount());
        assertEquals(Arrays.asList("1 Bitcoin BTC", "5 Bitcoin Cash BCH", "6 Litecoin LTC", "7 Binance Coin BNB"), rows().subList(0, 4));
        search.setText("ltc");
        settle(300);
        assertEquals(Collections.singletonList("6 Litecoin LTC"), rows());

        // Back first closes the search toolbar and restores all 30 coins, rather than leaving the
        // app.
        activity.onBackPressed();
        settle(300);
        assertEquals(View.GONE, coinsView(R.id.layoutToolbarSearch).getVisibility());
        assertEquals(30, list().getAdapter().getItemCount());
    }

    @Test
    public void btcPricesToggleAndTheCoinOpensWithThem() {
        start();
        // The price header toggles BTC prices. The header symbol and each row's price follow it,
        // and a second tap returns to dollars.
        click(R.id.layoutHeaderPrice);
        assertEquals("\u0E3F", ((TextView) coinsView(R.id.tvHeaderPriceSymbol)).getText().toString());
        assertEquals("\u0E3F0.02020186", price(1));
        row(1).findViewById(R.id.layoutContent).performClick();
        // The BTC choice travels to the coin screen as the arg::chart_btc extra.
        assertTrue(openedCoin().getBooleanExtra("arg::chart_btc", false));

        click(R.id.layoutHeaderPrice);
        assertEquals("$", ((TextView) coinsView(R.id.tvHeaderPriceSymbol)).getText().toString());
        assertEquals("$212.37", price(1));
    }

    @Test
    public void favouriteByLongPressUndoAndUnfavourite() throws Exception {
        start();
        longPress(1);
        // 2300 ms outlasts the two-second undo window, after which ETH's id 1027 is stored.
        settle(2300);
        assertEquals(Collections.singleton(1027L), prefs().getFavorites());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ivFavorite).getVisibility());

        // Undo within two seconds keeps XRP out.
        longPress(2);
        // tvFavoriteCancel is tapped before any wait, so it falls inside the window.
        row(2).findViewById(R.id.tvFavoriteCancel).performClick();
        settle(2300);
        assertEquals(Collections.singleton(1027L), prefs().getFavorites());

        chooseFilter(R.id.coin_filter_favorites);
        // ETH is the only favourite, so the filtered list holds just its row, at position 0 for
        // the long press below.
        assertEquals(Collections.singletonList("2 Ethereum ETH"), rows());
        // A long press in the favourites list removes it again.
        longPress(0);
        settle(2300);
        assertTrue(prefs().getFavorites().isEmpty());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void tapOpensThatCoinFromTheMainThread() {
        start();
        // The monitor notes the thread of every activity start. Returning null lets the start go
        // ahead without being blocked.
        List<Thread> threads = new ArrayList<>();
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                threads.add(Thread.currentThread());
                return null;
            }
        });
        row(2).findViewById(R.id.layoutContent).performClick();
        Intent intent = openedCoin();
        // Exactly one start was made, and it ran on the main looper's thread.
        assertEquals(Collections.singletonList(Looper.getMainLooper().getThread()), threads);
        assertEquals(CoinActivity.class.getName(), intent.getComponent().getClassName());
        // 52 is the id passed for row 2, XRP.
        assertEquals(52L, intent.getLongExtra("arg::cmc_coin_id", -1));
        assertFalse(intent.getBooleanExtra("arg::chart_btc", true));

        // The same intent is used to build the coin screen, which must then show XRP.
        CoinActivity coin = Robolectric.buildActivity(CoinActivity.class, intent).setup().get();
        settle(300);
        assertTrue(texts(coin.getWindow().getDecorView()).contains("XRP"));
    }
}
