/*
 * Runs NewsJobService the way JobScheduler would, with job id 500, and checks the notifications it
 * posts, the next run it arms and what opening a notification does. Each run takes its extras from
 * the pending JobInfo and waits for jobFinished only when onStartJob reports ongoing work. It then
 * cancels job 500 and destroys the service, so the job pending afterwards is whatever the ending
 * service armed. The tests set and read source selection, the news-notification switch and
 * read-news state through MyPreferences.
 */
package io.fendarex.hodler.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.models.news.NewsItem;
import io.fendarex.hodler.view.main.MainActivity;
import io.fendarex.hodler.view.news.NewsFragment;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news notification job, run as JobScheduler runs it, and opening its notification. */
public class NewsJobServiceTest extends AppTest {

    /**
     * 5 × 3,600,000 = 18,000,000 ms, the minimum latency a normal re-armed run gets.
     */
    private static final long FIVE_HOURS = 5 * 3600_000L;

    private final Context app = RuntimeEnvironment.getApplication();
    private final JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final MyPreferences prefs = new MyPreferences(app);

    /** Runs the pending news job: starts it, lets it finish, drops it from the pending jobs and ends the service. */
    private boolean runJob(JobInfo job, boolean deadlineExpired) {
        // The scheduled job's extras are copied into the parameters, so the service sees what was
        // scheduled. 500 is the job id, and deadlineExpired is passed through unchanged.
        JobParameters params = new JobParameters(null, null, 500, new PersistableBundle(job.getExtras()), null, null, 0,
                deadlineExpired, false, false, null, null, null);
        ServiceController<NewsJobService> service = Robolectric.buildService(NewsJobService.class).create();
        boolean working = service.get().onStartJob(params);
        // A false return means the job is already done, so the wait happens only for ongoing work.
        if (working) waitFor("the job to finish", () -> shadowOf(service.get()).getIsJobFinished());
        // Cancelled before destroy, so a job pending afterwards can only have been armed as the
        // service ended.
        scheduler.cancel(500);
        service.destroy();
        return working;
    }

    private boolean runJob(boolean deadlineExpired) {
        // Uses whichever news job is pending. getPendingJob returns null when none is, and reading
        // its extras would then fail.
        return runJob(scheduler.getPendingJob(500), deadlineExpired);
    }

    private void selectSources(String... ids) {
        // Replaces the whole selection instead of adding to it.
        prefs.setSelectedNewsSourceIds(new HashSet<>(Arrays.asList(ids)));
    }

    /**
     * The first run with only CoinDesk selected marks its news viewed; then Cointelegraph is selected too and the next
     * run notifies about Cointelegraph's newest item, though CoinDesk has a newer one.
     */
    private Notification notifyAboutNewCointelegraphNews() {
        selectSources("coindesk");
        assertTrue(runJob(false));
        // The first run shows nothing, even though CoinDesk has items.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        selectSources("coindesk", "cointelegraph");
        assertTrue(runJob(false));
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void laterRunsNotifyAboutTheNewestUnviewedNewsAndTheJobReArms() {
        // A news job is already pending before any run, with a minimum latency of zero.
        JobInfo first = scheduler.getPendingJob(500);
        assertEquals(0, first.getMinLatencyMillis());

        Notification notification = notifyAboutNewCointelegraphNews();
        // The notification names the Cointelegraph source and the title of its newest item.
        assertEquals("CoinTelegraph", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ethereum Developers Set Date for Next Network Upgrade", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(FIVE_HOURS, scheduler.getPendingJob(500).getMinLatencyMillis());

        // Nothing new: no notification, and the job re-arms again
        assertTrue(runJob(false));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(FIVE_HOURS, scheduler.getPendingJob(500).getMinLatencyMillis());
    }

    @Test
    public void aRunPastItsDeadlineRetriesSoonerAndDisabledNotificationsEndTheChain() {
        // A run whose deadline has passed returns false from onStartJob, stores no news and arms a
        // retry.
        assertFalse(runJob(true));
        JobInfo retry = scheduler.getPendingJob(500);
        // The retry waits at least 30 minutes (1,800,000 ms) and at most 45 minutes (2,700,000
        // ms).
        assertEquals(30 * 60_000L, retry.getMinLatencyMillis());
        assertEquals(45 * 60_000L, retry.getMaxExecutionDelayMillis());
        assertEquals(0, Realm.getDefaultInstance().where(NewsItem.class).findAll().size());

        // Switched off while the job runs: it finishes and arms no next run
        prefs.setNewsNotificationsEnabled(false);
        // Switching notifications off cancels the pending job at once.
        assertNull(scheduler.getPendingJob(500));
        // The retry is started from the JobInfo kept earlier, because no job is pending any more.
        assertTrue(runJob(retry, false));
        assertNull(scheduler.getPendingJob(500));
    }

    @Test
    public void openingTheNotificationShowsTheNewsTabAndTheArticleMarkedRead() throws Exception {
        Notification notification = notifyAboutNewCointelegraphNews();
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // settle(300) lets the activity finish starting up before the screenshot and checks.
        settle(300);
        screenshot(activity, "news-from-notification");
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("CURRENT_TAB_TAG") instanceof NewsFragment);
        // Opening the notification also starts an activity for the article, with utm_source=hodler
        // added to its URL as a query parameter.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://cointelegraph.com/ethereum-developers-set-date-for-next-network-upgrade/?utm_source=hodler",
                tab.getDataString());
        NewsItem item = Realm.getDefaultInstance().where(NewsItem.class)
                .equalTo("title", "Ethereum Developers Set Date for Next Network Upgrade").findFirst();
        // The article's id becomes the only read news id, and the Cointelegraph count in the
        // read-source map becomes 1.
        assertEquals(new HashSet<>(Arrays.asList(item.getId())), prefs.getReadNews());
        assertEquals(Integer.valueOf(1), prefs.getReadNewsSources().get("cointelegraph"));
        // The News tab clears the shown notifications
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
