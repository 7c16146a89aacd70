/*
 * Opens the Global page the way a user does and checks it through its views. openGlobalPage builds
 * MainActivity and waits for the coin list. It then climbs from the list to the first ancestor
 * holding the Global icon, taps it, and waits until the market cap chart has data and the cap
 * share list shows three rows. The controller is kept so a test can recreate the activity.
 * capLine, rows, pieLabels and shownNumber read the chart's last data set, a list's laid-out rows,
 * the pie labels and a text's digits, which the tests compare with saved coins, chosen ranges and
 * stored preferences.
 */
package io.fendarex.hodler.view.market.global;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.models.CmcCoin;
import io.fendarex.hodler.view.coin.CoinActivity;
import io.fendarex.hodler.view.main.MainActivity;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Market tab's Global page, opened from the coin list's toolbar as a user opens it. */
public class GlobalJobsTest extends AppTest {

    /**
     * Kept from openGlobalPage so theSelectedRangeSurvivesRecreation can recreate the same
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    private void openGlobalPage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        RecyclerView coins = activity.findViewById(R.id.recyclerViewCoins);
        // More than three items is enough here, because the Global page does not wait for the
        // whole list.
        waitFor("the coin list", () -> coins.getAdapter() != null && coins.getAdapter().getItemCount() > 3);
        // Starting from the list, the loop climbs parents until an ancestor contains the Global
        // icon, which is then tapped inside that ancestor.
        View coinsPage = coins;
        while (coinsPage.findViewById(R.id.ivMenuGlobal) == null) coinsPage = (View) coinsPage.getParent();
        coinsPage.findViewById(R.id.ivMenuGlobal).performClick();
        // Both conditions must hold: the chart has a data set, and the cap share list shows its
        // three collapsed rows.
        waitFor("the history chart and the shares", () -> capLine() != null && rows(R.id.recyclerViewCapShares).size() == 3);
        settle(300);
    }

    private DataSet<?> capLine() {
        LineChart chart = activity.findViewById(R.id.chartGlobalMarket);
        // Returns null until the chart has data, and otherwise the last data set. Once loaded, the
        // chart holds two data sets.
        return chart.getData() == null ? null : chart.getData().getDataSetByIndex(chart.getData().getDataSetCount() - 1);
    }

    private List<View> rows(int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static List<String> pieLabels(PieChart pie) {
        List<String> labels = new ArrayList<>();
        // Labels come from the first data set's entries, in the pie's own order.
        for (Object e : pie.getData().getDataSetByIndex(0).getValues()) labels.add(((PieEntry) e).getLabel());
        return labels;
    }

    private static long shownNumber(TextView view) {
        // Drops every non-digit, so "$1,234,567" becomes 1234567.
        return Long.parseLong(view.getText().toString().replaceAll("[^0-9]", ""));
    }

    @Test
    public void globalTotalsAreTheSumsOfTheSavedCoins() throws Exception {
        openGlobalPage();
        double cap = 0, volume = 0;
        // The expected totals are summed over every CmcCoin saved in Realm.
        List<CmcCoin> coins = Realm.getDefaultInstance().where(CmcCoin.class).findAll();
        for (CmcCoin coin : coins) {
            cap += coin.getMarketCapUsd();
            volume += coin.getVolume24hUsd();
        }
        TextView tvCap = activity.findViewById(R.id.tvMarketCap);
        TextView tvVolume = activity.findViewById(R.id.tvMarketVolume);
        screenshot(activity, "global-totals");
        assertEquals(30, coins.size());
        assertTrue(tvCap.getText().toString().startsWith("$"));
        // A tolerance of 1.0 covers rounding between the summed doubles and the whole number
        // shown.
        assertEquals(cap, shownNumber(tvCap), 1.0);
        assertEquals(volume, shownNumber(tvVolume), 1.0);

        // The API migration clears the saved totals: the page shows a dash, not a stale or zero value.
        new MyPreferences(RuntimeEnvironment.getApplication()).setGlobalMarketData(null);
        // Only the stored totals change, with no tap. The cap text must then equal exactly "$—",
        // and the volume must match it.
        waitFor("the cleared totals", () -> tvCap.getText().toString().equals("$—"));
        assertEquals("$—", tvVolume.getText().toString());
    }

    @Test
    public void rangeButtonsLoadThatRangeThinnedAndSaveIt() throws Exception {
        MyPreferences preferences = new MyPreferences(RuntimeEnvironment.getApplication());
        // Saved before the activity exists, so the first load uses this range.
        preferences.setSelectedChartRange("1h");
        openGlobalPage();
        LineChart chart = activity.findViewById(R.id.chartGlobalMarket);
        // The first load is the saved range: an hour at the server's 5-minute steps, kept whole.
        assertTrue(activity.findViewById(R.id.tvRange1h).isSelected());
        // The count goes into the failure message, and either 12 or 13 points is accepted.
        assertTrue(String.valueOf(capLine().getEntryCount()), capLine().getEntryCount() >= 12 && capLine().getEntryCount() <= 13);
        assertEquals(2, chart.getData().getDataSetCount());

        // Tapping the range already shown reloads nothing.
        List<?> hour = capLine().getValues();
        activity.findViewById(R.id.tvRange1h).performClick();
        settle(500);
        // assertSame checks the list object itself, so no new values were set on the data set.
        assertSame(hour, capLine().getValues());

        // 7 days: the server's 288 or 289 points are thinned to 150 or 151.
        activity.findViewById(R.id.tvRange7d).performClick();
        waitFor("the week's history", () -> capLine().getEntryCount() > 20);
        assertEquals(150, capLine().getEntryCount(), 1);
        assertEquals("7d", preferences.getSelectedChartRange());
        assertTrue(activity.findViewById(R.id.tvRange7d).isSelected());
        assertFalse(activity.findViewById(R.id.tvRange1h).isSelected());

        List<?> week = capLine().getValues();
        activity.findViewById(R.id.tvRangeAll).performClick();
        // Waits for a new values list rather than a new count, because the week and the whole
        // history both thin to about 150.
        waitFor("the whole history", () -> capLine().getValues() != week);
        assertEquals(150, capLine().getEntryCount(), 1);
        assertEquals("all", preferences.getSelectedChartRange());

        // Touching the chart puts the marker on the nearest point with its value.
        long now = SystemClock.uptimeMillis();
        // A single down event at the chart's centre is enough to place the marker.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
        settle(200);
        screenshot(activity, "global-chart");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.viewChartMarker).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.tvMarkerPrice)).getText().toString().startsWith("$"));
        TextView date = activity.findViewById(R.id.tvMarkerDate);
        assertEquals(View.VISIBLE, date.getVisibility());
        // The date reads like "Mar 7": a capitalised three-letter month and a one- or two-digit
        // day.
        assertTrue(date.getText().toString(), date.getText().toString().matches("[A-Z][a-z]{2} \\d{1,2}"));
    }

    @Test
    public void aFailedHistoryFetchToastsAndAnotherRangeStillLoads() throws Exception {
        openGlobalPage();
        List<?> week = capLine().getValues();
        // Only the 1m tap happens while the server is unreachable, and the toast text must match
        // exactly.
        whileServerUnreachable(() -> {
            activity.findViewById(R.id.tvRange1m).performClick();
            waitFor("the error toast", () -> ShadowToast.showedToast("Could not load the market cap, try again"));
        });
        // Once the server is reachable again, another range loads and is marked selected, so the
        // failure does not block later choices.
        activity.findViewById(R.id.tvRange3m).performClick();
        waitFor("the 3 months' history", () -> capLine().getValues() != week);
        assertTrue(activity.findViewById(R.id.tvRange3m).isSelected());
    }

    @Test
    public void theSelectedRangeSurvivesRecreation() {
        openGlobalPage();
        activity.findViewById(R.id.tvRange1m).performClick();
        // recreate returns a new activity. The range chosen before it must still be the selected
        // one afterwards.
        activity = controller.recreate().get();
        waitFor("the month's history", () -> capLine() != null);
        assertTrue(activity.findViewById(R.id.tvRange1m).isSelected());
        assertFalse(activity.findViewById(R.id.tvRange7d).isSelected());
    }

    @Test
    public void sharesShowTopThreeAndOthersAndOpenTheTappedCoin() throws Exception {
        openGlobalPage();
        PieChart capPie = activity.findViewById(R.id.chartCapShares);
        PieChart volumePie = activity.findViewById(R.id.chartVolumeShares);
        String others = activity.getString(R.string.chart_label_others);
        // The cap pie shows the three largest coins by cap plus one slice for the others.
        assertEquals(Arrays.asList("BTC", "ETH", "XRP", others), pieLabels(capPie));
        // The volume share is ranked by volume, not by market cap.
        assertEquals(Arrays.asList("USDT", "BTC", "ETH", others), pieLabels(volumePie));
        assertEquals(Arrays.asList("1", "Bitcoin"), texts(rows(R.id.recyclerViewCapShares).get(0)).subList(0, 2));

        TextView showMore = activity.findViewById(R.id.tvCapShowMore);
        showMore.performClick();
        settle(300);
        List<View> all = rows(R.id.recyclerViewCapShares);
        // Show more lists ten coins and a final Other row whose rank text is empty.
        assertEquals(11, all.size());
        assertEquals("Show less", showMore.getText().toString());
        assertEquals(Arrays.asList("", "Other"), texts(all.get(10)).subList(0, 2));
        // Scrolls the pie's container into view for the screenshot.
        activity.findViewById(R.id.scrollViewGlobal).scrollTo(0, ((View) capPie.getParent()).getTop());
        screenshot(activity, "global-shares");

        // The "Other" row is no coin: tapping it opens nothing.
        all.get(10).performClick();
        settle(300);
        assertNull(shadowOf(activity).getNextStartedActivity());

        all.get(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoinActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 is Ethereum, passed on as id 1027.
        assertEquals(1027L, intent.getLongExtra("arg::cmc_coin_id", -1));
        CoinActivity coin = Robolectric.buildActivity(CoinActivity.class, intent).setup().get();
        waitFor("the coin screen", () -> texts(coin.getWindow().getDecorView()).contains("Ethereum"));

        showMore.performClick();
        settle(300);
        // Show less returns the list to its three top rows.
        assertEquals(3, rows(R.id.recyclerViewCapShares).size());
        assertEquals("Show more", showMore.getText().toString());
    }
}
