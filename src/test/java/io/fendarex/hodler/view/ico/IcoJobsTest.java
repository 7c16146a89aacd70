/*
 * Robolectric tests that open the ICO tab of the main screen and check four things: what the app
 * stores in Realm from the ICO server, what each of the three pager pages lists, how name search
 * filters them, and how ICO pages are opened and failed fetches retried. openIcoTab clicks the tab
 * and waits until the loader is hidden and Realm holds items. shownPage and selectTab find the
 * visible pager page, and row and names read its RecyclerView rows through texts. virtualTime
 * makes Rx computation timers run on a TestScheduler, and the After hook puts the default back.
 * The server address comes from the "hodler.server" system property, which the retry test points
 * at a local HttpServer and restores in finally.
 */
package io.fendarex.hodler.view.ico;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.models.ico.IcoItem;
import io.fendarex.hodler.view.main.MainActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ICO tab (jobs 54-57): the ICO server's lists in Realm, the three tabs, search, opening an ICO's page. */
public class IcoJobsTest extends AppTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000 = 86,400,000), so dates can be compared as
     * whole-day differences and checked for midnight UTC.
     */
    private static final long DAY = 86_400_000L;

    @After
    public void realTime() {
        // Passing null restores the default computation scheduler; without this, a TestScheduler
        // installed by one test would freeze retry delays and throttles in every later test.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /** Rx timers (retry delays, throttles) then move only when the test says. */
    private static TestScheduler virtualTime() {
        // One scheduler is returned for every computation-scheduler lookup, so no delay passes
        // until the test calls advanceTimeBy; it must be installed before the tab is opened so the
        // load's timers use it.
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        return time;
    }

    private static MainActivity openIcoTab(MainActivity activity) {
        activity.findViewById(R.id.tabIco).performClick();
        // The null check waits for the fragment to inflate. The loader must be hidden and Realm
        // must hold at least one item; with an empty server answer, items already stored still
        // satisfy this.
        waitFor("the ICO lists", () -> activity.findViewById(R.id.layoutIcoLoading) != null
                && activity.findViewById(R.id.layoutIcoLoading).getVisibility() != View.VISIBLE
                && Realm.getDefaultInstance().where(IcoItem.class).findAll().size() > 0);
        // Gives the pager and lists time to lay out the loaded rows before a test reads them.
        settle(300);
        return activity;
    }

    private static MainActivity openIcoTab() {
        // setup runs create, start and resume, so the bottom bar exists before the tab is clicked.
        return openIcoTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The page of the selected tab: the one laid out at the pager's current position. */
    private static View shownPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPagerIco);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager keeps off-screen pages as children side by side, one width apart, so the
            // shown page is the one whose left edge equals current item × width; e.g. width 1080,
            // item 1 → left 1080.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    private static View selectTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayoutIco)).getTabAt(position).select();
        // Waits out the page scroll so the new page has reached its resting offset before
        // shownPage looks for it.
        settle(400);
        return shownPage(activity);
    }

    /** What the row at this position shows, scrolled into view. */
    private static List<String> row(View page, int position) {
        RecyclerView list = page.findViewById(R.id.recyclerViewIco);
        // Rows off screen have no view, so scrolling first makes findViewByPosition return the row
        // instead of null.
        list.scrollToPosition(position);
        settle(60);
        return texts(list.getLayoutManager().findViewByPosition(position));
    }

    /** The names the page lists, in order. */
    private static List<String> names(View page) {
        List<String> out = new ArrayList<>();
        // The count comes from the adapter, so an empty list yields an empty result; each row's
        // first text is taken as its name.
        for (int i = 0; i < ((RecyclerView) page.findViewById(R.id.recyclerViewIco)).getAdapter().getItemCount(); i++) {
            out.add(row(page, i).get(0));
        }
        return out;
    }

    private static boolean emptyStateShown(View page) {
        return page.findViewById(R.id.layoutEmptyIco).getVisibility() == View.VISIBLE;
    }

    private static IcoItem stored(String name) {
        // findFirst gives null when no item has that name, which the removal test waits for.
        return Realm.getDefaultInstance().where(IcoItem.class).equalTo("name", name).findFirst();
    }

    private static void store(String name, String url, String type) {
        IcoItem item = new IcoItem();
        item.setName(name);
        item.setIcoWatchlistUrl(url);
        item.setIcoType(type);
        // copyToRealmOrUpdate inserts the item, or replaces a stored one with the same primary
        // key, inside a write transaction.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(item));
    }

    @Test
    public void loadsTheIcoListsIntoRealm() {
        MainActivity activity = openIcoTab();
        Realm realm = Realm.getDefaultInstance();
        // The server's lists give 3 + 3 + 4 = 10 items, stored under the types "upcoming",
        // "ongoing" and "finished".
        assertEquals(3, realm.where(IcoItem.class).equalTo("icoType", "upcoming").findAll().size());
        assertEquals(3, realm.where(IcoItem.class).equalTo("icoType", "ongoing").findAll().size());
        assertEquals(4, realm.where(IcoItem.class).equalTo("icoType", "finished").findAll().size());
        IcoItem pixelGuild = stored("Pixel Guild");
        assertEquals("https://icowatchlist.com/ico/pixel-guild", pixelGuild.getIcoWatchlistUrl());
        assertEquals("-58%", pixelGuild.getAllTimeRoi());
        // Thirty days is 30 × 86,400,000 = 2,592,000,000 ms between start and end.
        assertEquals(30 * DAY, pixelGuild.getEndDate().getTime() - pixelGuild.getStartDate().getTime());
        // The loader ends INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layoutIcoLoading).getVisibility());
    }

    @Test
    public void theTabsShowTheListsTheirTitlesName() throws Exception {
        MainActivity activity = openIcoTab();
        TabLayout tabs = activity.findViewById(R.id.tabLayoutIco);
        // Titles differ from the stored types: "Ongoing" shows "ongoing", "Upcoming" shows
        // "upcoming" and "Past" shows "finished".
        assertEquals(Arrays.asList("Ongoing", "Upcoming", "Past"),
                Arrays.asList(tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText()));
        // It starts on the middle tab: upcoming ICOs, soonest first, with the time until they start.
        assertEquals(1, tabs.getSelectedTabPosition());
        View upcoming = shownPage(activity);
        screenshot(activity, "ico-upcoming");
        assertEquals(Arrays.asList("Medichain Pro", "Orbital Grid", "Harvest Token"), names(upcoming));
        // The row's texts are the failure message. containsAll compares whole strings, so "21 days
        // " must match the shown text, trailing space included.
        assertTrue(row(upcoming, 0).toString(), row(upcoming, 0).containsAll(Arrays.asList("Starts", "Duration", "21 days ")));
        View ongoing = selectTab(activity, 0);
        assertEquals(Arrays.asList("Cargo Ledger", "Quill Network", "Voltshare"), names(ongoing));
        assertTrue(row(ongoing, 0).contains("Ends in"));
        View past = selectTab(activity, 2);
        assertEquals(Arrays.asList("Nomad Pass", "Pixel Guild", "Datacrest", "Ferrum Chain"), names(past));
        // Finished ICOs show their ROI unless it is "NA".
        assertFalse(row(past, 0).contains("ROI"));
        assertTrue(row(past, 1).containsAll(Arrays.asList("Ended", "ROI", "-58%")));
        // Tapping the selected tab again brings its list back to the top.
        RecyclerView list = past.findViewById(R.id.recyclerViewIco);
        // Scrolling to the last of the four past rows puts row 0 out of view, so its view is null
        // until the list is back at the top.
        list.scrollToPosition(3);
        settle(100);
        assertNull(list.getLayoutManager().findViewByPosition(0));
        tabs.getTabAt(2).select();
        // A long settle lets the smooth scroll back to the top finish.
        settle(1000);
        screenshot(activity, "ico-past");
        assertTrue(list.getLayoutManager().findViewByPosition(0) != null);
    }

    @Test
    public void eachTabKeepsItsListAcrossRecreation() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openIcoTab(controller.get());
        // recreate destroys the activity and rebuilds it from its saved state, so the lists must
        // come back without reopening the tab.
        MainActivity activity = controller.recreate().get();
        settle(300);
        // The pager lays its restored pages out elsewhere, so each page is found by its fragment.
        FragmentManager pages = activity.getSupportFragmentManager().findFragmentByTag("CURRENT_TAB_TAG").getChildFragmentManager();
        List<List<String>> lists = new ArrayList<>();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; positions
        // 0, 1 and 2 are ongoing, upcoming and past.
        for (int i = 0; i < 3; i++) lists.add(names(pages.findFragmentByTag("android:switcher:" + R.id.viewPagerIco + ":" + i).getView()));
        assertEquals(Arrays.asList(Arrays.asList("Cargo Ledger", "Quill Network", "Voltshare"), Arrays.asList("Medichain Pro", "Orbital Grid", "Harvest Token"),
                Arrays.asList("Nomad Pass", "Pixel Guild", "Datacrest", "Ferrum Chain")), lists);
    }

    @Test
    public void searchesByNameAcrossTheTabs() throws Exception {
        MainActivity activity = openIcoTab();
        activity.findViewById(R.id.ivMenuSearchIco).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutToolbarSearch).getVisibility());
        EditText search = activity.findViewById(R.id.etSearch);
        // Upper case and surrounding spaces are still matched, and the text can sit inside a word:
        // "chain" matches Medichain Pro on upcoming and Ferrum Chain on past, and nothing on
        // ongoing.
        search.setText("  CHAIN ");
        settle(300);
        assertEquals(Collections.singletonList("Medichain Pro"), names(shownPage(activity)));
        assertEquals(Collections.singletonList("Ferrum Chain"), names(selectTab(activity, 2)));
        View ongoing = selectTab(activity, 0);
        assertEquals(Collections.emptyList(), names(ongoing));
        assertTrue(emptyStateShown(ongoing));
        // A name that no ICO has: every tab shows the empty state.
        search.setText("zzz");
        settle(300);
        assertTrue(emptyStateShown(ongoing));
        View upcoming = selectTab(activity, 1);
        assertTrue(emptyStateShown(upcoming));
        screenshot(activity, "ico-search-empty");
        // Back closes the search and the lists are whole again.
        activity.onBackPressed();
        settle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutToolbarSearch).getVisibility());
        assertEquals(3, names(upcoming).size());
        assertFalse(emptyStateShown(upcoming));
    }

    @Test
    public void opensAnIcosPageOncePerQuickDoubleTap() {
        // Under virtual time the throttle window never ends between the two clicks, so the second
        // click falls inside it and is dropped.
        virtualTime();
        MainActivity activity = openIcoTab();
        // Position 1 on the upcoming page is Orbital Grid.
        View orbitalGrid = ((RecyclerView) shownPage(activity).findViewById(R.id.recyclerViewIco)).getLayoutManager().findViewByPosition(1);
        orbitalGrid.performClick();
        orbitalGrid.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The stored page address is opened with "?utm_source=hodler" appended.
        assertEquals("https://icowatchlist.com/ico/orbital-grid?utm_source=hodler", page.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedIcosAreUpdatedByUrlVanishedOnesRemovedAndDatesReadInTheirZone() {
        // Old ICO is not in the server's answer, so the load deletes it.
        store("Old ICO", "https://icowatchlist.com/ico/old-ico", "finished");
        // Cargo Ledger is stored under the same address as the server's copy but typed "upcoming";
        // after the load it is a single row typed "ongoing", so it was updated, not duplicated.
        store("Cargo Ledger", "https://icowatchlist.com/ico/cargo-ledger", "upcoming");
        openIcoTab();
        waitFor("the vanished ICO removed", () -> stored("Old ICO") == null);
        Realm realm = Realm.getDefaultInstance();
        // Ten rows means only the server's items remain.
        assertEquals(10, realm.where(IcoItem.class).findAll().size());
        assertEquals(1, realm.where(IcoItem.class).equalTo("name", "Cargo Ledger").findAll().size());
        IcoItem cargo = stored("Cargo Ledger");
        assertEquals("ongoing", cargo.getIcoType());
        // Start days relative to Cargo Ledger's (UTC): Medichain Pro +5 (UTC+3), Harvest Token +31 (UTC-5),
        // Quill Network -2 (UTC+8); a zone misread would shift them by hours.
        long cargoStart = cargo.getStartDate().getTime();
        // Zero remainder means midnight UTC; read as UTC+3, the same date would land at 21:00 the
        // day before, a remainder of 75,600,000.
        assertEquals(0, cargoStart % DAY);
        assertEquals(5 * DAY, stored("Medichain Pro").getStartDate().getTime() - cargoStart);
        assertEquals(31 * DAY, stored("Harvest Token").getStartDate().getTime() - cargoStart);
        assertEquals(-2 * DAY, stored("Quill Network").getStartDate().getTime() - cargoStart);
    }

    @Test
    public void aFailedAnswerIsRetriedThenToastsWhileAnEmptyAnswerKeepsWhatIsStored() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        // A one-element array lets the handler lambda read a body the test changes later.
        String[] body = {""};
        // Port 0 makes the system pick a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            byte[] bytes = body[0].getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer there is no body, so an empty string sends an empty
            // answer.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Set after setup but before the tab click, so the ICO fetch goes to the local server.
        System.setProperty("hodler.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            TestScheduler time = virtualTime();
            activity.findViewById(R.id.tabIco).performClick();
            waitFor("the first answer", () -> requests.get() == 1);
            settle(200);
            // An answer that is no JSON: the loader stays while it is asked again, three times, 4 s apart.
            View loader = activity.findViewById(R.id.layoutIcoLoading);
            assertEquals(View.VISIBLE, loader.getVisibility());
            assertNull(ShadowToast.getLatestToast());
            // Requests 2 to 4 are the three retries. Time moves 4 s only while the awaited request
            // has not come, so the loop never skips ahead into a later retry.
            for (int n = 2; n <= 4; n++) {
                int asked = n;
                waitFor("request " + n, () -> {
                    if (requests.get() < asked) time.advanceTimeBy(4, TimeUnit.SECONDS);
                    return requests.get() >= asked;
                });
            }
            waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
            assertEquals("No ICOs found", ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, loader.getVisibility());
            // A further minute of virtual time with the count still 4 shows that no fifth attempt
            // follows the toast.
            time.advanceTimeBy(60, TimeUnit.SECONDS);
            settle(200);
            assertEquals(4, requests.get());
            // Not searching, an empty list shows no empty state.
            assertFalse(emptyStateShown(shownPage(activity)));

            // Next visit: lists without items change nothing stored, and show no toast.
            store("Kept ICO", "https://icowatchlist.com/ico/kept-ico", "upcoming");
            // Valid JSON whose three lists are all empty.
            body[0] = "{\"ico\":{\"live\":[],\"upcoming\":[],\"finished\":[]}}";
            // Leaving and re-entering the tab causes exactly one more request (5) and shows the
            // stored item on the default upcoming page.
            activity.findViewById(R.id.tabMarket).performClick();
            settle(200);
            openIcoTab(activity);
            assertEquals(5, requests.get());
            assertEquals(Collections.singletonList("Kept ICO"), names(shownPage(activity)));
            // The count stays at the earlier toast's 1, so the empty answer added none.
            assertEquals(1, ShadowToast.shownToastCount());
            // Coming back to the app does not fetch again: only the presenter's first attach does.
            controller.pause().stop().restart().start().resume();
            settle(300);
            assertEquals(5, requests.get());
        } finally {
            // Restores the shared test server's address for later tests, even when an assertion
            // fails.
            System.setProperty("hodler.server", SERVER.url());
            server.stop(0);
        }
    }
}
