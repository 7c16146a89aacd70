/*
 * Runs AlertsJobService the way JobScheduler would, with job id 600, against price alerts stored
 * in the default Realm. The tests then read the stored alerts, the posted notifications and the
 * pending jobs. Helpers store alerts dated two hours back, start the service and wait until it
 * reports the job finished. The controller is returned so a test destroys the service only after
 * checking the first results, because the next run is armed as the service ends. One test follows
 * a notification into MainActivity, and another checks that the job leaves the global Realm
 * instance count as it found it.
 */
package io.fendarex.hodler.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.PersistableBundle;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.models.alerts.PriceAlert;
import io.fendarex.hodler.enums.Exchange;
import io.fendarex.hodler.enums.alert.AlertDirection;
import io.fendarex.hodler.enums.alert.AlertStatus;
import io.fendarex.hodler.view.main.MainActivity;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The price-alert job as JobScheduler runs it, and the notifications it leaves. */
public class AlertsJobServiceTest extends AppTest {

    /**
     * Milliseconds are dropped before two hours are taken off, so a clock of 1,700,000,123,456 ms
     * gives 1,699,992,923,000. The untouched alert's stored date is later compared with this value
     * exactly.
     */
    private static final Date TWO_HOURS_AGO = new Date(System.currentTimeMillis() / 1000 * 1000 - 2 * 3600_000);

    /**
     * Each alert is for coin id 1, quoted in USD on the aggregate exchange, not persistent, with a
     * note naming its symbol. The returned object is the unmanaged original given to copyToRealm,
     * so it never sees the job's writes; tests read those through find instead.
     */
    private static PriceAlert active(String from, AlertDirection direction, double target) {
        PriceAlert alert = new PriceAlert(1, from, "USD", Exchange.INSTANCE.getAggregateCode(), direction, target, false,
                null, "note " + from);
        alert.setCreatedAt(TWO_HOURS_AGO);
        alert.setLastUpdated(TWO_HOURS_AGO);
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealm(alert));
        return alert;
    }

    private static PriceAlert find(PriceAlert alert) {
        // Looks up the managed alert by id, so the result shows what the job wrote.
        return Realm.getDefaultInstance().where(PriceAlert.class).equalTo("id", alert.getId()).findFirst();
    }

    /** Starts the job as JobScheduler does and waits until it reports itself finished. */
    private static ServiceController<AlertsJobService> runJob() {
        ServiceController<AlertsJobService> controller = Robolectric.buildService(AlertsJobService.class).create();
        AlertsJobService service = controller.get();
        // 600 is the job id that the scheduler checks use; the other arguments are left null,
        // empty or false.
        JobParameters params = new JobParameters(null, null, 600, new PersistableBundle(), null, null, 0, false, false,
                false, null, null, null);
        // onStartJob must return true, meaning the work goes on after it returns.
        // shadowOf(service) then reports once jobFinished has been called.
        assertTrue(service.onStartJob(params));
        waitFor("the job to finish", () -> shadowOf(service).getIsJobFinished());
        return controller;
    }

    @Test
    public void jobMarksCrossedAlertsNotifiesAndRearmsWhileAlertsRemain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The targets are set so that BTC above 1 and XRP below 1000 are crossed by the prices the
        // job gets. ETH below 1 is not crossed, and NOPE gets no price data.
        PriceAlert above = active("BTC", AlertDirection.Above.INSTANCE, 1);
        PriceAlert below = active("XRP", AlertDirection.Below.INSTANCE, 1000);
        PriceAlert waiting = active("ETH", AlertDirection.Below.INSTANCE, 1);
        PriceAlert unknown = active("NOPE", AlertDirection.Above.INSTANCE, 1);

        ServiceController<AlertsJobService> job = runJob();
        for (PriceAlert crossed : Arrays.asList(find(above), find(below))) {
            assertEquals(AlertStatus.Shown.INSTANCE, crossed.status());
            // Prices from before the alert was made don't count
            assertTrue(crossed.getLastUpdated().after(TWO_HOURS_AGO));
            // The trigger time is the same instant as the last update.
            assertEquals(crossed.getLastUpdated(), crossed.getTriggeredAt());
        }
        assertEquals(AlertStatus.Active.INSTANCE, find(waiting).status());
        // An alert that is not crossed stays Active, but its last update moves to this run, within
        // the last two minutes.
        assertTrue(find(waiting).getLastUpdated().getTime() > System.currentTimeMillis() - 60_000 * 2);
        // A pair the server has no data for is left as it was
        assertEquals(AlertStatus.Active.INSTANCE, find(unknown).status());
        assertEquals(TWO_HOURS_AGO, find(unknown).getLastUpdated());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        List<String> titles = new ArrayList<>();
        for (Notification notification : shown) {
            // Only the text before " Today" or " Yesterday" is kept, so joined with the title it
            // reads, for example, "BTC/USD: Price went above $1.00".
            titles.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().split(" Today| Yesterday")[0]);
        }
        // Sorted, so the check does not depend on the order in which the notifications were
        // posted.
        titles.sort(null);
        assertEquals(Arrays.asList("BTC/USD: Price went above $1.00", "XRP/USD: Price went below $1,000"), titles);

        // Active alerts remain, so the job re-arms as it ends
        scheduler.cancelAll();
        job.destroy();
        assertEquals(5 * 60_000L, scheduler.getPendingJob(600).getMinLatencyMillis());

        // Tapping a notification opens the Alerts tab with the triggered alerts
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(shown.get(0).contentIntent).getSavedIntent())
                .setup().get();
        waitFor("the triggered alerts", () -> main.findViewById(R.id.recyclerViewAlertsShown) != null
                && ((RecyclerView) main.findViewById(R.id.recyclerViewAlertsShown)).getChildCount() == 2);
        assertTrue(main.findViewById(R.id.tabAlerts).isSelected());
        screenshot(main, "alerts-from-notification");

        // With no active alert left, a finished job doesn't re-arm
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(PriceAlert.class).findAll().deleteAllFromRealm());
        // Cleared first, so a null pending job shows that the second run armed nothing.
        scheduler.cancelAll();
        runJob().destroy();
        assertNull(scheduler.getPendingJob(600));
    }

    @Test
    public void jobClosesTheRealmInstancesItOpens() {
        active("BTC", AlertDirection.Above.INSTANCE, 1);
        active("ETH", AlertDirection.Below.INSTANCE, 1);
        // The count is taken after the test's own Realm use, so any instance the job opened and
        // left open would raise it.
        int open = Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration());
        runJob().destroy();
        assertEquals(open, Realm.getGlobalInstanceCount(Realm.getDefaultConfiguration()));
    }
}
