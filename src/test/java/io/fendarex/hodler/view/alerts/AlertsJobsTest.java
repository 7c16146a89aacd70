/*
 * Drives MainActivity's Alerts tab and NewAlertActivity through clicks, typing and dialogs, with
 * alerts written straight to the default Realm. The tests check what the screens list, the toasts
 * they raise, the stored PriceAlert rows and whether alert job 600 is pending. Robolectric starts
 * no activity on its own, so helpers read the next started intent, build the screen from it and
 * use waitFor for asynchronous loads. The last test calls PriceAlertBundle directly to check the
 * order of its validation errors.
 */
package io.fendarex.hodler.view.alerts;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.bundles.PriceAlertBundle;
import io.fendarex.hodler.data.models.alerts.PriceAlert;
import io.fendarex.hodler.enums.Exchange;
import io.fendarex.hodler.enums.alert.AlertDirection;
import io.fendarex.hodler.enums.alert.AlertStatus;
import io.fendarex.hodler.view.coin.CoinActivity;
import io.fendarex.hodler.view.main.MainActivity;
import io.fendarex.hodler.view.newalert.NewAlertActivity;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Alerts tab and the new-alert screen as a user works them, from the app's start. */
public class AlertsJobsTest extends AppTest {

    private static final AlertDirection ABOVE = AlertDirection.Above.INSTANCE;
    private static final AlertDirection BELOW = AlertDirection.Below.INSTANCE;

    /**
     * Stores an alert on the aggregate exchange with the given status. The returned object is the
     * unmanaged original, which callers use only for its id.
     */
    private static PriceAlert store(long coinId, String from, String to, AlertDirection direction, double target,
            AlertStatus status, String note) {
        PriceAlert alert = new PriceAlert(coinId, from, to, Exchange.INSTANCE.getAggregateCode(), direction, target, false,
                0xff2196f3, note);
        alert.setStatus(status.toIndex());
        // Each alert stored is a minute newer than the one before
        alert.setCreatedAt(new Date(System.currentTimeMillis() - 3600_000 + stored().size() * 60_000));
        // A triggered alert dates from ten minutes (600,000 ms) ago, which the list shows as "10
        // minutes ago".
        if (status != AlertStatus.Active.INSTANCE) alert.setTriggeredAt(new Date(System.currentTimeMillis() - 600_000));
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(alert));
        return alert;
    }

    private static List<PriceAlert> stored() {
        return Realm.getDefaultInstance().where(PriceAlert.class).findAll();
    }

    private static ActivityController<MainActivity> openAlertsTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tabAlerts).performClick();
        // The active list is null until the tab's content exists, so the helper waits for it
        // before returning.
        waitFor("the alerts tab", () -> controller.get().findViewById(R.id.recyclerViewAlertsActive) != null);
        return controller;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static NewAlertActivity followToNewAlert(Activity from) {
        // Reads the intent the source screen fired, checks that it targets NewAlertActivity, then
        // builds that screen from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NewAlertActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewAlertActivity.class, intent).setup().get();
    }

    /** Opens the pair chooser, searches and taps the row of the symbol. */
    private static void pickPair(NewAlertActivity screen, String query, String symbol) {
        screen.findViewById(R.id.layoutAlertPair).performClick();
        ((EditText) screen.findViewById(R.id.etSearchPair)).setText(query);
        RecyclerView pairs = list(screen, R.id.recyclerViewPairs);
        // Rows appear only after the search results load.
        waitFor("the pair " + symbol, () -> row(pairs, symbol) != null);
        row(pairs, symbol).performClick();
    }

    private static View row(RecyclerView list, String text) {
        // Only rows attached to the RecyclerView are searched. A row matches when one of its texts
        // equals the string exactly, so "ETH" does not match "ETH/USD".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    private static void create(NewAlertActivity screen) {
        screen.findViewById(R.id.tvCreateAlert).performClick();
    }

    /** The screen closes 250 ms after the alert is stored. */
    private static void waitForClosing(Activity screen, int alerts) {
        waitFor("the alert to be stored", () -> stored().size() == alerts);
        // Idling 300 ms of main-looper time runs the delayed close, after which the screen must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(screen.isFinishing());
    }

    private static AlertDialog longPressMenu(View row) {
        row.findViewById(R.id.layoutAlertContent).performLongClick();
        // The long press shows a menu dialog, which is read back as the latest dialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertsTabShowsActiveAndTriggeredAlertsAndMarksTheShownOnesSeen() {
        store(1, "BTC", "USD", ABOVE, 20000, AlertStatus.Active.INSTANCE, "moon");
        store(1027, "ETH", "BTC", BELOW, 0.01, AlertStatus.Active.INSTANCE, null);
        PriceAlert shown = store(2, "LTC", "USD", BELOW, 80, AlertStatus.Shown.INSTANCE, null);
        // The activity is built without opening the tab, so the tab-bar badges are checked first.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View newAlertsPin = activity.findViewById(R.id.viewNewAlertsPin);
        TextView triggeredCount = activity.findViewById(R.id.tvAlertsPin);
        waitFor("the badges", () -> newAlertsPin.isShown() && triggeredCount.isShown());
        // Only the Shown alert counts, so the triggered badge reads 1.
        assertEquals("1", triggeredCount.getText().toString());

        activity.findViewById(R.id.tabAlerts).performClick();
        waitFor("the alerts", () -> activity.findViewById(R.id.recyclerViewAlertsActive) != null
                && list(activity, R.id.recyclerViewAlertsActive).getChildCount() == 2
                && list(activity, R.id.recyclerViewAlertsShown).getChildCount() == 1);
        RecyclerView active = list(activity, R.id.recyclerViewAlertsActive);
        // Newest first
        assertEquals(Arrays.asList("ETH/BTC", "Price below ฿0.01000000"), texts(active.getChildAt(0)));
        assertEquals(Arrays.asList("BTC/USD", "Price above $20,000", "moon"), texts(active.getChildAt(1)));
        // A triggered row says "went" and adds the time since its trigger date.
        assertEquals(Arrays.asList("LTC/USD", "Price went below $80.00", "10 minutes ago"),
                texts(list(activity, R.id.recyclerViewAlertsShown).getChildAt(0)));
        assertFalse(activity.findViewById(R.id.layoutAlertsEmpty).isShown());
        // Opening the tab clears the new-alerts pin flag in preferences.
        assertFalse(HodlerApp.appComponent.getPreferences().isNewAlertsPinVisible());

        // The triggered alert shown becomes seen 3 s later, and both badges clear
        waitFor("the alert to be seen", () -> Realm.getDefaultInstance().where(PriceAlert.class)
                .equalTo("id", shown.getId()).findFirst().getStatus() == AlertStatus.Seen.INSTANCE.toIndex());
        waitFor("the badges to clear", () -> !newAlertsPin.isShown() && !triggeredCount.isShown());
    }

    @Test
    public void createAlertFromTheEmptyTabThenDeleteIt() throws Exception {
        MyPreferences preferences = HodlerApp.appComponent.getPreferences();
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ActivityController<MainActivity> main = openAlertsTab();
        MainActivity activity = main.get();
        // With no alerts stored, the tab shows its empty layout and no job 600 is pending.
        waitFor("the empty state", () -> activity.findViewById(R.id.layoutAlertsEmpty).isShown());
        // Waits until the converter holds key 1720, so it is loaded before the test replaces it
        // below.
        waitFor("the symbol converter from Remote Config", () -> preferences.getSymbolConverter().containsKey(1720L));
        assertNull(scheduler.getPendingJob(600));

        activity.findViewById(R.id.tvNewAlert).performClick();
        // Main is paused and stopped while the new screen is on top. It is restarted later so its
        // list reloads.
        main.pause().stop();
        NewAlertActivity screen = followToNewAlert(activity);
        // Opened from the tab, the screen has no coin yet and looks none up
        assertEquals("Target price", ((EditText) screen.findViewById(R.id.etTargetPrice)).getHint().toString());
        create(screen);
        // Creating with no pair chosen is refused first.
        assertEquals("Choose a trading pair", ShadowToast.getTextOfLatestToast());

        // Before Remote Config maps MIOTA to its chart symbol, the pair has no chart data
        preferences.setSymbolConverter(new HashMap<>());
        pickPair(screen, "iota", "MIOTA");
        waitFor("the refusal", () -> "No price data for MIOTA, alerts are not available".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.layoutPairEmpty).isShown());

        pickPair(screen, "eth", "ETH");
        waitFor("the pair's price", () -> screen.findViewById(R.id.layoutPairValue).isShown()
                && text(screen, R.id.tvLastPairPrice).startsWith("$"));
        assertEquals("ETH/USD", text(screen, R.id.tvTradingPair));
        // Once a pair is chosen, the choose-pair frame is hidden.
        assertFalse(screen.findViewById(R.id.layoutChoosePairFrame).isShown());
        create(screen);
        // With a pair but no target, the target is the next thing asked for.
        assertEquals("Enter a target price", ShadowToast.getTextOfLatestToast());

        // The quote switches to BTC and back, each time with its own last price
        screen.findViewById(R.id.tvToCurrency).performClick();
        // The BTC price starts "฿0.0", so ETH costs under 0.1 BTC in the test data.
        waitFor("the BTC price", () -> text(screen, R.id.tvLastPairPrice).startsWith("฿0.0"));
        assertEquals("ETH/BTC", text(screen, R.id.tvTradingPair));
        screen.findViewById(R.id.tvToCurrency).performClick();
        waitFor("the USD price", () -> text(screen, R.id.tvLastPairPrice).startsWith("$"));

        // A target of 1 picks Below and shows the change to it
        ((EditText) screen.findViewById(R.id.etTargetPrice)).setText("1");
        // The field shows the typed 1 with the quote's currency sign in front.
        assertEquals("$1", text(screen, R.id.etTargetPrice));
        assertTrue(screen.findViewById(R.id.layoutPriceChangeBelow).isShown());
        String percent = text(screen, R.id.tvPriceChangePercentBelow);
        // The change shown is (1 − P) / P × 100 for a last price P. The pattern admits -99.40% to
        // -99.59%, which fits a P of roughly 167 to 244.
        assertTrue(percent, percent.matches("-99\\.[45]\\d%"));
        // Tapping Above overrides the direction picked from the target, and a target below the
        // price is then refused.
        screen.findViewById(R.id.tvDirectionAbove).performClick();
        create(screen);
        assertEquals("The target price must be above the current price", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.tvDirectionBelow).performClick();
        assertTrue(screen.findViewById(R.id.layoutPriceChangeBelow).isShown());
        ((EditText) screen.findViewById(R.id.etAlertNote)).setText("buy the dip");
        // The switch makes the alert persistent. The next create passes validation and stores the
        // alert.
        screen.findViewById(R.id.switchAlertPersistent).performClick();
        screenshot(screen, "new-alert");
        create(screen);
        waitForClosing(screen, 1);

        PriceAlert alert = stored().get(0);
        // The ETH row carries coin id 1027, and the typed 1 is stored as 1.0 with direction Below.
        assertEquals(Arrays.asList(1027L, "ETH", "USD", BELOW, 1.0, "buy the dip", true, AlertStatus.Active.INSTANCE),
                Arrays.asList(alert.getCmcCoinId(), alert.getFromCurrency(), alert.getToCurrency(), alert.direction(),
                        alert.getTargetPrice(), alert.getNote(), alert.isPersistent(), alert.status()));
        // A color is stored even though the test never chose one.
        assertNotNull(alert.getColor());
        assertNotNull("the alerts job is scheduled with the first alert", scheduler.getPendingJob(600));

        // Restarting main reloads the list with the new alert in it.
        main.restart().start().resume();
        RecyclerView active = list(activity, R.id.recyclerViewAlertsActive);
        waitFor("the new alert", () -> active.getChildCount() == 1);
        // In the list the target shows two places, "$1.00", unlike the field's "$1".
        assertEquals(Arrays.asList("ETH/USD", "Price below $1.00", "buy the dip"), texts(active.getChildAt(0)));
        screenshot(activity, "alerts-created");

        // Delete asks first; with the last active alert gone, the job is cancelled
        longPressMenu(active.getChildAt(0)).getListView().performItemClick(null, 1, 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Delete alert ETH/USD?", "The alert will be removed.", "Cancel", "Delete"),
                texts(confirm.getWindow().getDecorView()));
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor("the empty state", () -> stored().isEmpty() && activity.findViewById(R.id.layoutAlertsEmpty).isShown());
        assertNull(scheduler.getPendingJob(600));
    }

    /** The new-alert screen opened from the Alerts tab, with the ETH/USD pair and its price. */
    private static ActivityController<NewAlertActivity> newEthAlert() {
        MainActivity activity = openAlertsTab().get();
        activity.findViewById(R.id.tvNewAlert).performClick();
        ActivityController<NewAlertActivity> controller = Robolectric.buildActivity(NewAlertActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        pickPair(controller.get(), "eth", "ETH");
        // Waits for the USD price, so typed targets can be compared with it.
        waitFor("the pair's price", () -> text(controller.get(), R.id.tvLastPairPrice).startsWith("$"));
        return controller;
    }

    /** Clears the target and types it key by key. */
    private static void type(NewAlertActivity screen, String keys) {
        EditText target = screen.findViewById(R.id.etTargetPrice);
        target.setText("");
        // Appending one character at a time makes the field react to each key, as it would to
        // typing, instead of getting the whole text at once.
        for (char key : keys.toCharArray()) target.append(String.valueOf(key));
    }

    @Test
    public void typedTargetPicksTheDirectionUntilOneIsTapped() {
        NewAlertActivity screen = newEthAlert().get();
        type(screen, "300");
        // The typed digits are shown with a "$" in front.
        assertEquals("$300", text(screen, R.id.etTargetPrice));
        // 300 picks Above and 200 picks Below, so the test ETH price lies between the two.
        assertTrue(screen.findViewById(R.id.layoutPriceChangeAbove).isShown());
        type(screen, "200");
        assertTrue(screen.findViewById(R.id.layoutPriceChangeBelow).isShown());
        // After the tap, the direction stays Above while 100 is typed, so creating is refused.
        screen.findViewById(R.id.tvDirectionAbove).performClick();
        type(screen, "100");
        create(screen);
        assertEquals("The target price must be above the current price", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recreationKeepsTheLaunchScreenPairAndTarget() {
        ActivityController<NewAlertActivity> controller = newEthAlert();
        type(controller.get(), "300");
        // recreate() destroys the screen and rebuilds it from its saved state.
        NewAlertActivity screen = controller.recreate().get();
        // The launch screen is named after the tab that opened the screen.
        assertEquals("AlertsFragment", screen.getLaunchScreen());
        assertEquals(Arrays.asList("ETH/USD", "$300"), Arrays.asList(text(screen, R.id.tvTradingPair), text(screen, R.id.etTargetPrice)));
        // The direction picked from the target survives recreation too.
        assertTrue(screen.findViewById(R.id.layoutPriceChangeAbove).isShown());
    }

    @Test
    public void cloneClearAndOpenCoinFromTheList() {
        store(1, "BTC", "USD", ABOVE, 20000, AlertStatus.Active.INSTANCE, "moon");
        // Only the BTC alert exists at this point, so findFirst makes that alert persistent before
        // the others are stored.
        Realm.getDefaultInstance().executeTransaction(r -> r.where(PriceAlert.class).findFirst().setPersistent(true));
        store(1027, "ETH", "BTC", BELOW, 0.01, AlertStatus.Active.INSTANCE, null);
        // Seen and Shown alerts both go to the triggered list, which gives it two rows.
        store(2, "LTC", "USD", BELOW, 80, AlertStatus.Seen.INSTANCE, null);
        store(52, "XRP", "USD", ABOVE, 0.2, AlertStatus.Shown.INSTANCE, null);
        MainActivity activity = openAlertsTab().get();
        RecyclerView active = list(activity, R.id.recyclerViewAlertsActive);
        waitFor("the alerts", () -> active.getChildCount() == 2 && list(activity, R.id.recyclerViewAlertsShown).getChildCount() == 2);

        // A BTC-quoted alert opens its coin on the BTC chart
        active.getChildAt(0).findViewById(R.id.layoutAlertContent).performClick();
        Intent coin = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoinActivity.class.getName(), coin.getComponent().getClassName());
        assertEquals(1027L, coin.getLongExtra("arg::cmc_coin_id", 0));
        assertTrue(coin.getBooleanExtra("arg::chart_btc", false));

        // A clone starts filled from the alert it clones
        AlertDialog menu = longPressMenu(active.getChildAt(1));
        // The menu shows the alert's pair, and position 0 is Clone.
        assertTrue(texts(menu.getWindow().getDecorView()).contains("BTC/USD"));
        menu.getListView().performItemClick(null, 0, 0);
        NewAlertActivity screen = followToNewAlert(activity);
        waitFor("the clone's price", () -> text(screen, R.id.tvLastPairPrice).startsWith("$"));
        // The clone's target reads "$20000" in the field, without the grouping comma the list
        // uses.
        assertEquals(Arrays.asList("BTC/USD", "$20000", "moon"),
                Arrays.asList(text(screen, R.id.tvTradingPair), text(screen, R.id.etTargetPrice), text(screen, R.id.etAlertNote)));
        // For BTC the quote toggle is disabled.
        assertFalse("BTC is quoted in fiat only", screen.findViewById(R.id.tvToCurrency).isEnabled());
        assertTrue("persistent", ((CompoundButton) screen.findViewById(R.id.switchAlertPersistent)).isChecked());
        create(screen);
        // Four stored alerts plus the clone make five.
        waitForClosing(screen, 5);
        waitFor("the clone listed", () -> active.getChildCount() == 3);
        // The clone is the newest alert and keeps the original's pair, target and note.
        assertEquals(Arrays.asList("BTC/USD", "Price above $20,000", "moon"), texts(active.getChildAt(0)));

        // Clearing the triggered alerts asks first and keeps the active ones
        activity.findViewById(R.id.ivClearAllShown).performClick();
        AlertDialog clear = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Clear triggered alerts", texts(clear.getWindow().getDecorView()).get(0));
        clear.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Seen and Shown rows are both removed, so five stored alerts drop to three and the
        // triggered adapter reports no items.
        waitFor("the triggered alerts to go", () -> stored().size() == 3
                && list(activity, R.id.recyclerViewAlertsShown).getAdapter().getItemCount() == 0);
        // With the triggered list empty, its header is hidden.
        assertFalse(activity.findViewById(R.id.layoutHeaderShown).isShown());
    }

    @Test
    public void tipsShowTheirOwnPopups() {
        store(1, "BTC", "USD", ABOVE, 20000, AlertStatus.Active.INSTANCE, null);
        MainActivity activity = openAlertsTab().get();
        // With an alert stored, the tab shows the floating add button instead of the empty state's
        // link.
        waitFor("the add button", () -> activity.findViewById(R.id.fabAddAlert).isShown());
        activity.findViewById(R.id.fabAddAlert).performClick();
        NewAlertActivity screen = followToNewAlert(activity);
        // The aggregated-price tip is present before any pair is chosen.
        String aggregated = tap(screen, R.id.tvAggregatedTip);
        assertTrue(aggregated, aggregated.startsWith("The price is aggregated"));
        // A quote in BTC shows the BTC tip, which is hidden for fiat
        pickPair(screen, "eth", "ETH");
        waitFor("the pair", () -> screen.findViewById(R.id.layoutPairValue).isShown());
        screen.findViewById(R.id.tvToCurrency).performClick();
        assertTrue(screen.findViewById(R.id.tvBtcAlertsTip).isShown());
        String btc = tap(screen, R.id.tvBtcAlertsTip);
        assertTrue(btc, btc.startsWith("Alerts in BTC"));
    }

    @Test
    public void aFailedPairCheckHidesItsIndicatorAndTheNextPickIsChecked() throws Exception {
        MainActivity activity = openAlertsTab().get();
        activity.findViewById(R.id.tvNewAlert).performClick();
        NewAlertActivity screen = followToNewAlert(activity);
        screen.findViewById(R.id.layoutAlertPair).performClick();
        ((EditText) screen.findViewById(R.id.etSearchPair)).setText("eth");
        RecyclerView pairs = list(screen, R.id.recyclerViewPairs);
        waitFor("the pair ETH", () -> row(pairs, "ETH") != null);
        // The first pick happens while the server cannot be reached, and the loading indicator
        // must hide again after the failed check.
        whileServerUnreachable(() -> {
            row(pairs, "ETH").performClick();
            waitFor("the indicator to go", () -> !screen.findViewById(R.id.layoutChoosePairLoading).isShown());
        });
        // Picking the same pair again with the server back triggers a new check, which gets a
        // price.
        row(pairs, "ETH").performClick();
        waitFor("the pair's price", () -> text(screen, R.id.tvLastPairPrice).startsWith("$"));
    }

    /** A tap as the screen gets it: the touch goes past the interceptor, then the view is clicked. */
    private static String tap(NewAlertActivity screen, int id) {
        long now = SystemClock.uptimeMillis();
        // A down event at point (1, 1), with equal down and event times, goes to the interceptor
        // before the click.
        screen.findViewById(R.id.layoutTouchInterceptor).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        screen.findViewById(id).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup must be showing, and its first text is returned.
        return texts(popup.getContentView()).get(0);
    }

    @Test
    public void bundleValidationRules() {
        // The pair is set, but the last price, direction and target are null.
        PriceAlertBundle bundle = new PriceAlertBundle(1027L, "ETH", "USD", Exchange.INSTANCE.getAggregateCode(), null,
                null, null, false, null, null);
        // A missing last price is reported as no pair chosen, whatever else is set.
        assertEquals((Integer) R.string.choose_price_alert_pair, bundle.getValidationError());
        bundle.setLastPrice(100.0);
        // Once there is a price, the missing direction is reported next.
        assertEquals((Integer) R.string.set_alert_direction, bundle.getValidationError());
        bundle.setDirection(BELOW);
        bundle.setTargetPrice(110.0);
        // Below with a target over the last price is refused, and so is Above with a target under
        // it.
        assertEquals((Integer) R.string.wrong_price_alert_below, bundle.getValidationError());
        bundle.setDirection(ABOVE);
        bundle.setTargetPrice(90.0);
        assertEquals((Integer) R.string.wrong_price_alert_above, bundle.getValidationError());
        // The last price itself passes both ways
        bundle.setTargetPrice(100.0);
        assertNull(bundle.getValidationError());
        bundle.setDirection(BELOW);
        assertNull(bundle.getValidationError());
        // A bundle made from a stored alert has no last price until one is fetched
        PriceAlert alert = bundle.toPriceAlert();
        assertEquals((Integer) R.string.choose_price_alert_pair, PriceAlertBundle.Companion.fromPriceAlert(alert).getValidationError());
    }
}
