/*
 * Robolectric tests of MainActivity's own behaviour: launch counting and favourite migration,
 * bottom-bar tabs, alert badges, coin deep links, the delayed rate and portfolio prompts, push
 * notices from FirebaseNotificationService, and the token kept by InstanceIDService.
 * launchedBefore writes the launch count and portfolio flag straight into the "crypt_market_cfg"
 * SharedPreferences before an activity is built, because the counting and prompt choice happen on
 * setup. prefs reads the same values back through the app's MyPreferences. pass moves the main
 * looper clock, and promptAfterStart uses it to reach the dialog posted after start. push delivers
 * a messaging intent whose extras come from key/value pairs.
 */
package io.fendarex.hodler.view.main;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.models.alerts.PriceAlert;
import io.fendarex.hodler.enums.alert.AlertStatus;
import io.fendarex.hodler.service.FirebaseNotificationService;
import io.fendarex.hodler.service.InstanceIDService;
import io.fendarex.hodler.view.alerts.AlertsFragment;
import io.fendarex.hodler.view.coin.CoinActivity;
import io.fendarex.hodler.view.ico.IcoFragment;
import io.fendarex.hodler.view.market.MarketFragment;
import io.fendarex.hodler.view.news.NewsFragment;
import io.fendarex.hodler.view.settings.SettingsFragment;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's own jobs: launch housekeeping, tabs, badges, deep links, prompts, push notices and the token. */
public class MainJobsTest extends AppTest {

    /**
     * Taken from the app component, so reads and writes go to the same preferences object the
     * activity uses.
     */
    private final MyPreferences prefs = HodlerApp.appComponent.getPreferences();

    /** Runs the main looper's clock on by ms, running the delayed work that falls due (animations, posted delays). */
    private static void pass(long ms) {
        // idleFor runs, in order, each main-thread task that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("crypt_market_cfg", Context.MODE_PRIVATE);
    }

    /** Stores what the earlier launches left: their count and whether the portfolio prompt was seen. */
    private static void launchedBefore(long launches, boolean portfolioPromptShown) {
        // commit writes synchronously, so the values are in place before the activity's setup
        // reads them.
        stored().edit().putLong("PREF_KEY_APP_LAUNCH_NUMBER", launches)
                .putBoolean("KEY_TRY_NEW_FEATURE_PORTFOLIO_SHOWN", portfolioPromptShown).commit();
    }

    private static Fragment tab(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("CURRENT_TAB_TAG");
    }

    /** The dialog the app shows 1.5 s after its start, or null. */
    private static Dialog promptAfterStart() {
        // 1.5 s delay plus a 100 ms margin. The latest dialog may be an earlier one that was
        // already dismissed, so only a showing dialog counts.
        pass(1600);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void launchCountsFreshStartsAndMigratesFavouritesOnce() {
        launchedBefore(2, true);
        // Favourites stored as name strings with a currency; one name matches no coin.
        stored().edit().putStringSet("PREF_KEY_FAVORITES", new HashSet<>(Arrays.asList("bitcoin", "ripple", "no-such-coin")))
                .putString("PREF_KEY_CURRENCY", "EUR").commit();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // Two earlier launches plus this one gives 3.
        assertEquals(3, prefs.getAppLaunchNumber());
        // Migration turns the two known names into numeric ids, drops the unknown name, resets the
        // currency to USD and clears the migration flag.
        assertEquals(new HashSet<>(Arrays.asList(1L, 52L)), prefs.getFavorites());
        assertEquals("USD", prefs.getCurrency());
        assertFalse(prefs.needsApiMigration());

        // Recreation is not a fresh start, so the count stays 3.
        first.recreate();
        assertEquals(3, prefs.getAppLaunchNumber());
        prefs.addFavorite(1027L);
        first.pause().stop().destroy();

        // A new launch counts 4 and does not migrate again, so the id added after the first
        // migration is kept.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(4, prefs.getAppLaunchNumber());
        assertEquals(new HashSet<>(Arrays.asList(1L, 52L, 1027L)), prefs.getFavorites());
    }

    @Test
    public void freshInstallKeepsTheCurrencyAndFavouritesChosenOnItsFirstLaunch() {
        // With no stored count this is launch 1; migration on a fresh install must not wipe what
        // the user picks during it.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        prefs.addFavorite(1027L);
        prefs.setCurrency("EUR");
        first.pause().stop().destroy();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(2, prefs.getAppLaunchNumber());
        assertEquals(new HashSet<>(Arrays.asList(1027L)), prefs.getFavorites());
        assertEquals("EUR", prefs.getCurrency());
    }

    @Test
    public void bottomBarSwitchesTabsReselectScrollsBackUpAndBackReturnsToMarket() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.tabNews, R.id.tabSettings, R.id.tabIco, R.id.tabAlerts, R.id.tabMarket, R.id.tabSettings};
        Class<?>[] shown = {NewsFragment.class, SettingsFragment.class, IcoFragment.class, AlertsFragment.class, MarketFragment.class, SettingsFragment.class};
        // Visits every tab, settings twice; each click must show that fragment and mark its
        // bottom-bar item selected.
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            settle(200);
            assertEquals(shown[i], tab(activity).getClass());
            assertTrue(activity.findViewById(tabs[i]).isSelected());
        }
        Fragment settings = tab(activity);
        NestedScrollView scroll = activity.findViewById(R.id.scrollViewSettings);
        scroll.scrollTo(0, 300);
        assertTrue(scroll.getScrollY() > 0);
        activity.findViewById(R.id.tabSettings).performClick();
        // Lets the smooth scroll's 600 ms elapse on the looper clock.
        pass(600);
        scroll.computeScroll(); // a drawn frame moves the view to where its scroll animation ended
        // Reselecting keeps the same fragment instance and only scrolls it.
        assertSame(settings, tab(activity));
        assertEquals(0, scroll.getScrollY());

        // Back from any other tab first returns to Market without finishing; only Back on Market
        // finishes the activity.
        activity.onBackPressed();
        settle(200);
        assertTrue(tab(activity) instanceof MarketFragment);
        assertTrue(activity.findViewById(R.id.tabMarket).isSelected());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badgesFollowTriggeredAlertsAndTheNewAlertsPin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView count = activity.findViewById(R.id.tvAlertsPin);
        View pin = activity.findViewById(R.id.viewNewAlertsPin);
        settle(200);
        // With fresh preferences, no triggered alerts means a hidden count, while the new-alerts
        // pin shows.
        assertNotEquals(View.VISIBLE, count.getVisibility());
        assertEquals(View.VISIBLE, pin.getVisibility());

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Two alerts shown and one seen: only the shown ones count, so the badge reads 2;
            // toIndex gives the stored int of each status.
            for (AlertStatus status : new AlertStatus[]{AlertStatus.Shown.INSTANCE, AlertStatus.Shown.INSTANCE, AlertStatus.Seen.INSTANCE}) {
                PriceAlert alert = new PriceAlert();
                alert.setStatus(status.toIndex());
                r.copyToRealm(alert);
            }
        });
        // Waited for, because the count updates through a Realm change notification rather than at
        // once.
        waitFor("the triggered-alerts count", () -> count.getVisibility() == View.VISIBLE && "2".equals(count.getText().toString()));

        // The pin follows the preference while the activity runs, and opening the alerts tab hides
        // it.
        prefs.setNewAlertsPinVisible(false);
        settle(100);
        assertNotEquals(View.VISIBLE, pin.getVisibility());
        prefs.setNewAlertsPinVisible(true);
        settle(100);
        assertEquals(View.VISIBLE, pin.getVisibility());
        activity.findViewById(R.id.tabAlerts).performClick();
        settle(300);
        assertNotEquals(View.VISIBLE, pin.getVisibility());
    }

    @Test
    public void coinLinkOpensThatCoinAndOtherLinksDoNothing() {
        // The last path segment must be a numeric coin id, which is passed on as the
        // "arg::cmc_coin_id" long extra.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.coinfolio.example/coin/1027"));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, link).setup();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CoinActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1027L, opened.getLongExtra("arg::cmc_coin_id", 0));

        // A non-numeric segment opens nothing.
        main.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.coinfolio.example/coin/ethereum"))).resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // Plain http links are accepted too.
        main.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.coinfolio.example/coin/52"))).resume();
        assertEquals(52L, shadowOf(main.get()).getNextStartedActivity().getLongExtra("arg::cmc_coin_id", 0));
        // Resuming without a new intent does not open the coin again, so a handled link is not
        // replayed.
        main.pause().resume();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void rateUsPromptOnTheFifthLaunchSharesTheAppAfterFiveStars() {
        // Four earlier launches make this the fifth; the portfolio prompt is marked seen, so the
        // rate prompt comes.
        launchedBefore(4, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog prompt = promptAfterStart();
        assertNotNull(prompt.findViewById(R.id.viewStar1));
        prompt.findViewById(R.id.viewStar5).performClick();
        pass(400);
        // Taps during the 800 ms after a rating is chosen are ignored; the two-star test shows a
        // low rating would open a feedback dialog.
        prompt.findViewById(R.id.viewStar1).performClick(); // a tap while the rating is being sent
        pass(800);
        assertFalse(prompt.isShowing());
        assertSame("no second rating and its feedback dialog", prompt, ShadowDialog.getLatestDialog());
        assertTrue(prefs.isAppRated());
        // Five stars open a share chooser wrapping an ACTION_SEND whose text holds the app's
        // package id.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=io.fendarex.hodler"));
    }

    @Test
    public void rateUsAsksEveryFifthLaunchUntilRatedOrClosedAndLowRatingsOpenFeedback() {
        // Launch 3 is not a multiple of five, so no prompt.
        launchedBefore(2, true);
        ActivityController<MainActivity> launch = Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(promptAfterStart());
        launch.pause().stop().destroy();

        // The portfolio prompt, when due, goes before the rate prompt.
        launchedBefore(4, false);
        launch = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog prompt = promptAfterStart();
        assertNotNull(prompt.findViewById(R.id.tvTryNewFeatureTryNow));
        launch.pause().stop().destroy();

        // Launch 10: "Later" closes the prompt without setting rated or closed, so it will ask
        // again.
        launchedBefore(9, true);
        launch = Robolectric.buildActivity(MainActivity.class).setup();
        prompt = promptAfterStart();
        prompt.findViewById(R.id.tvLater).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(prefs.isAppRated() || prefs.isRateUsClosed());
        launch.pause().stop().destroy();

        // Launch 15: two stars mark the app rated and open the feedback dialog, and no share
        // chooser is started.
        launchedBefore(14, true);
        launch = Robolectric.buildActivity(MainActivity.class).setup();
        prompt = promptAfterStart();
        prompt.findViewById(R.id.viewStar2).performClick();
        pass(800);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        assertTrue(texts(feedback.getWindow().getDecorView()).contains("Feedback"));
        assertTrue(prefs.isAppRated());
        assertNull(shadowOf(launch.get()).getNextStartedActivity());
        launch.pause().stop().destroy();

        // Rated is cleared so launch 20 prompts again; "Close" stores that the prompt was closed.
        prefs.setAppRated(false);
        launchedBefore(19, true);
        launch = Robolectric.buildActivity(MainActivity.class).setup();
        prompt = promptAfterStart();
        prompt.findViewById(R.id.tvClose).performClick();
        assertTrue(prefs.isRateUsClosed());
        launch.pause().stop().destroy();

        // Launch 25 would be due, but the prompt was closed, so nothing shows.
        launchedBefore(24, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(promptAfterStart());
    }

    @Test
    public void tryPortfolioPromptOnTheSecondLaunchOpensThePortfolioPage() {
        // One earlier launch makes this the second, when the portfolio prompt first shows.
        launchedBefore(1, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog prompt = promptAfterStart();
        assertEquals("New: Portfolio", ((TextView) prompt.findViewById(R.id.tvTryNewFeatureTitle)).getText().toString());
        prompt.findViewById(R.id.tvTryNewFeatureTryNow).performClick();
        settle(500);
        assertFalse(prompt.isShowing());
        assertTrue(prefs.isTryNewFeaturePortfolioShown());
        assertTrue(tab(activity) instanceof MarketFragment);
        // "Try now" records the prompt as seen and shows the Market tab with its pager on page
        // index 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPagerMarket)).getCurrentItem());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static void push(String... data) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are key, value pairs, so an even count is needed or data[i + 1] runs past the
        // end.
        for (int i = 0; i < data.length; i += 2) message.putExtra(data[i], data[i + 1]);
        // startCommand hands the intent to the service (flags 0, start id 1), as the messaging
        // library would deliver a push.
        Robolectric.buildService(FirebaseNotificationService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void updatePushShowsANoticeThatOpensTheApp() {
        // The "id" value becomes the notification id; the range 40 to 42 includes this build, as
        // the next test shows.
        push("id", "7", "title", "Update Hodler", "text", "Version 43 is out", "min_app_version", "40", "max_app_version", "42");
        Notification notice = notifications().getNotification(7);
        assertEquals("Update Hodler", notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Version 43 is out", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notice's tap intent is replayed as a launch: it opens Market, and the
        // notification-type extra is removed once handled.
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        settle(200);
        assertTrue(tab(activity) instanceof MarketFragment);
        assertFalse(activity.getIntent().hasExtra("EXTRA_NOTIFICATION_TYPE"));
    }

    @Test
    public void updatePushIsShownOnlyWhenThisVersionIsInItsRange() {
        // This build is version 42: a maximum of 41 and a minimum of 43 both exclude it.
        push("id", "1", "title", "old", "max_app_version", "41");
        push("id", "2", "title", "new", "min_app_version", "43");
        assertEquals(0, notifications().size());
        // The exact range 42 to 42, a non-numeric minimum, and no bounds at all are each shown,
        // making three notices.
        push("id", "3", "title", "exact", "min_app_version", "42", "max_app_version", "42");
        push("title", "open", "min_app_version", "soon");
        push("title", "open too");
        assertEquals(3, notifications().size());
        assertNotNull(notifications().getNotification(3));
    }

    @Test
    public void newTokenIsSavedInPreferences() {
        // A stale token is stored first, so the assertion proves the service overwrote it with the
        // current instance token.
        prefs.setInstanceIdToken("old-token");
        Robolectric.buildService(InstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getInstanceIdToken());
    }
}
