/*
 * Exercises the settings tab of MainActivity under Robolectric: each test opens the tab through
 * openSettings, clicks a settings row, and checks what changed in the preferences, which dialog
 * appeared, which intent was started, or how another tab reacts. Dialogs are read as
 * ShadowDialog's latest dialog, and started intents are taken off the activity shadow's queue, one
 * per getNextStartedActivity call. Delayed work such as animations and recreation runs only when
 * pass moves the main looper's clock. The controller field keeps the ActivityController so a test
 * can get the activity again after it has been recreated.
 */
package io.fendarex.hodler.view.settings;

import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.view.main.MainActivity;
import io.fendarex.hodler.view.market.portfolio.PortfolioFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Settings tab's jobs, run from the bottom bar of the started app. */
public class SettingsJobsTest extends AppTest {

    /**
     * The preferences object from the app's component; the tests read the settings screen's writes
     * through it.
     */
    private final MyPreferences prefs = HodlerApp.appComponent.getPreferences();

    /** Runs the main looper's clock on by ms, running the delayed work that falls due (animations, posted delays). */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
    /**
     * Kept so a test can call get() after a recreate and receive the new activity instance.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity openSettings() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tabSettings).performClick();
        settle(200);
        return controller.get();
    }

    /**
     * Fails when the newest dialog is not showing; the cast fails if that dialog is not a support
     * AlertDialog.
     */
    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** The intent a chooser that the app started offers. */
    private static Intent chosen(MainActivity activity) {
        // Takes the next started intent off the queue, so each call consumes one; the intent
        // offered inside the chooser is held in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Clicks every list item whose text ends with a space and the code, so "EUR" matches a label
     * ending in " EUR", then presses the given button, for example BUTTON_NEGATIVE to cancel.
     */
    private static void pick(AlertDialog dialog, String currency, int button) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().endsWith(" " + currency)) shadowOf(list).performItemClick(i);
        }
        dialog.getButton(button).performClick();
        settle(100);
    }

    @Test
    public void currencyFromTheRemoteListRefetchesCoinsInIt() {
        MainActivity activity = openSettings();
        waitFor("the currencies from Remote Config", () -> prefs.getAllCurrencies().contains("EUR"));
        activity.findViewById(R.id.layoutItemCurrency).performClick();
        // Cancelling after a pick must keep the currency that was set before, USD.
        pick(shownDialog(), "GBP", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("USD", prefs.getCurrency());

        activity.findViewById(R.id.layoutItemCurrency).performClick();
        AlertDialog dialog = shownDialog();
        // 31 entries, the list that came through Remote Config.
        assertEquals(31, dialog.getListView().getAdapter().getCount());
        pick(dialog, "EUR", DialogInterface.BUTTON_POSITIVE);
        assertEquals("EUR", prefs.getCurrency());
        assertEquals("EUR", ((TextView) activity.findViewById(R.id.tvValueCurrency)).getText().toString());

        activity.findViewById(R.id.tabMarket).performClick();
        settle(200);
        RecyclerView coins = activity.findViewById(R.id.recyclerViewCoins);
        // The euro sign in the first row shows the coins were fetched again in the new currency.
        waitFor("coins priced in EUR", () -> coins.getChildCount() > 0 && texts(coins.getChildAt(0)).toString().contains("€"));
    }

    @Test
    public void darkThemeSwitchRecreatesTheScreenInTheOtherTheme() {
        MainActivity dark = openSettings();
        // The numbers are the theme resource ids the test expects before and after the switch.
        assertEquals(Integer.valueOf(2131820545), shadowOf(dark).callGetThemeResId());
        dark.findViewById(R.id.layoutItemDarkTheme).performClick();
        // The click changes the preference at once; the recreation waits for delayed work.
        assertFalse(prefs.isDarkThemeEnabled());
        // 400 ms of main-looper time lets the posted recreation run.
        pass(400);
        // controller.get() now returns the recreated activity, hence assertNotSame.
        MainActivity light = controller.get();
        assertNotSame(dark, light);
        assertEquals(Integer.valueOf(2131820547), shadowOf(light).callGetThemeResId());
        assertFalse(((SwitchCompat) light.findViewById(R.id.switchValueDarkTheme)).isChecked());
        assertTrue("Settings stays the marked tab", light.findViewById(R.id.tabSettings).isSelected());
        // Still 1 launch, so the recreate is not counted as a new app launch.
        assertEquals(1, prefs.getAppLaunchNumber());
    }

    @Test
    public void portfolioInCentreSwitchPutsPortfolioInTheMiddleOfTheMarketTab() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.layoutItemPortfolioInCenter).performClick();
        assertTrue(prefs.isPortfolioInCenter());
        activity.findViewById(R.id.tabMarket).performClick();
        settle(300);
        Fragment market = activity.getSupportFragmentManager().findFragmentByTag("CURRENT_TAB_TAG");
        // Item 1 is the middle page; the fragment tag follows FragmentPagerAdapter's
        // "android:switcher:" + pager id + ":" + position naming.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPagerMarket)).getCurrentItem());
        assertTrue(market.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPagerMarket + ":1") instanceof PortfolioFragment);
    }

    @Test
    public void chartSwitchesAreReadByTheGlobalChart() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.layoutItemShowVolumes).performClick();
        activity.findViewById(R.id.layoutItemShowXAxisGrid).performClick();
        activity.findViewById(R.id.layoutItemShowYAxisGrid).performClick();
        // All three were on, so one click each turns them off.
        assertFalse(prefs.isShowVolumes() || prefs.isShowXAxisGrid() || prefs.isShowYAxisGrid());

        activity.findViewById(R.id.tabMarket).performClick();
        settle(200);
        ((ViewPager) activity.findViewById(R.id.viewPagerMarket)).setCurrentItem(0, false);
        LineChart chart = activity.findViewById(R.id.chartGlobalMarket);
        waitFor("the global chart", () -> chart.getData() != null && chart.getData().getEntryCount() > 0);
        assertTrue(chart.getXAxis().isGridDashedLineEnabled());
        assertFalse(chart.getAxisRight().isDrawGridLinesEnabled());
        // With volumes off, the chart holds a single data set.
        assertEquals(1, chart.getData().getDataSetCount());
    }

    @Test
    public void newsNotificationsSwitchCancelsAndSchedulesTheNewsJob() {
        MainActivity activity = openSettings();
        JobScheduler jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The job with id 500 is pending from app start while news notifications are on.
        assertNotNull(jobs.getPendingJob(500));
        activity.findViewById(R.id.layoutItemNewsNotificationsEnabled).performClick();
        assertFalse(prefs.isNewsNotificationsEnabled());
        assertNull(jobs.getPendingJob(500));
        // A click on the switch itself, not its row, also toggles: notifications go back on and
        // the job is scheduled again.
        activity.findViewById(R.id.switchValueNewsNotificationsEnabled).performClick();
        assertTrue(prefs.isNewsNotificationsEnabled());
        assertNotNull(jobs.getPendingJob(500));
    }

    @Test
    public void feedbackDialogFromContactUsSharesOrWritesToTheMaker() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.layoutItemContactUs).performClick();
        AlertDialog feedback = shownDialog();
        assertTrue(texts(feedback.getWindow().getDecorView()).contains("Feedback"));
        // The negative button writes an email, the positive one shares, as checked below.
        feedback.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);
        Intent mail = chosen(activity);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@maker.example", mail.getDataString());
        assertEquals("Hodler feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The dialog is dismissed once the email intent is started.
        assertFalse(feedback.isShowing());

        activity.findViewById(R.id.layoutItemContactUs).performClick();
        shownDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
        assertEquals(Intent.ACTION_SEND, chosen(activity).getAction());
    }

    @Test
    public void cooperationTelegramAndShareOpenTheirTargets() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.layoutItemCooperation).performClick();
        assertEquals("mailto:partners@maker.example", chosen(activity).getDataString());
        activity.findViewById(R.id.layoutJoinTelegram).performClick();
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertTrue(telegram.getDataString().startsWith("https://t.me/"));
        TextView share = activity.findViewById(R.id.textViewItemShareApp);
        share.performClick();
        Intent text = chosen(activity);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id=io.fendarex.hodler"));
    }

    @Test
    public void rateUsRatesInTheStoreForHighStarsAndAsksFeedbackForLow() {
        MainActivity activity = openSettings();
        activity.findViewById(R.id.layoutItemRateUs).performClick();
        Dialog rate = shownDialog();
        // Four stars count as high: after 800 ms the dialog is gone, the app is marked rated and
        // the store page opens.
        rate.findViewById(R.id.viewStar4).performClick();
        pass(800);
        assertFalse(rate.isShowing());
        assertTrue(prefs.isAppRated());
        assertEquals("market://details?id=io.fendarex.hodler", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.layoutItemRateUs).performClick();
        // One star instead opens the feedback dialog and starts no activity.
        shownDialog().findViewById(R.id.viewStar1).performClick();
        pass(800);
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("Feedback"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aboutShowsVersionCreditsAndPrivacyPolicy() throws Exception {
        MainActivity activity = openSettings();
        screenshot(activity, "settings");
        // App name, version name and version code in parentheses.
        assertEquals("Hodler 1.6.1 (42)", ((TextView) activity.findViewById(R.id.tvValueVersion)).getText().toString());
        activity.findViewById(R.id.textViewItemCredits).performClick();
        assertTrue(texts(shownDialog().getWindow().getDecorView()).contains("Credits"));
        activity.findViewById(R.id.textViewPrivacyPolicy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://maker.example/hodler/privacy_policy.html?utm_source=hodler", page.getDataString());
    }
}
