/*
 * Runs as a JobScheduler job that checks each active price alert against price history fetched
 * since the alert's last update, and marks triggered alerts Done. It then shows a notification for
 * every Done alert and marks it Shown. onStartJob subscribes the notification stream before it
 * starts the checks, so the subject's signal, sent when the checks end, reaches a listener. Every
 * path that ends the work calls jobFinished with the params saved in paramsToFinish. onDestroy
 * reschedules through scheduleJob while any alert is still active, and scheduleJob does nothing if
 * job 600 is already pending.
 */
package io.fendarex.hodler.service

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.PersistableBundle
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.AlertRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.data.models.chart.ChartEntry
import io.fendarex.hodler.enums.alert.AlertDirection
import io.fendarex.hodler.enums.alert.AlertStatus
import io.fendarex.hodler.extensions.retryWithDelay
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.NotificationManager
import io.fendarex.hodler.utils.analytics.Analytics
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import java.util.ArrayList
import java.util.Date
import javax.inject.Inject

class AlertsJobService : JobService() {
    
    @Inject lateinit var alertRepository: AlertRepository
    @Inject lateinit var myPreferences: MyPreferences
    
    private val subscriptions = CompositeDisposable()
    
    /**
     * Set in onStartJob before any subscription exists, so the jobFinished callbacks can rely on
     * it; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var paramsToFinish: JobParameters
    /**
     * A PublishSubject does not replay, so a signal sent before showAlertNotificationsSubscription
     * subscribes would be lost.
     */
    private val showNotificationsSubject = PublishSubject.create<Unit>()
    
    override fun onCreate() {
        super.onCreate()
        Logs.logAlerts(this, "onCreate")
        // Injection must happen here, before onStartJob or onDestroy touch the lateinit
        // repository.
        HodlerApp.appComponent.injectAlertsJobService(this)
    }
    
    override fun onDestroy() {
        // Disposing pending fetches first keeps their callbacks from calling jobFinished after the
        // service is gone.
        subscriptions.clear()
        
        val activeAlerts = alertRepository.findAlertsByStatus(AlertStatus.Active).size
        Analytics.Properties.setActiveAlerts(activeAlerts, true)
        Logs.logAlerts(this, "onDestroy: activeAlerts = $activeAlerts")
        
        // This keeps the job chain alive; with no active alerts nothing runs again until
        // scheduleJob is called elsewhere.
        if (activeAlerts > 0) {
            Logs.logAlerts(this, "onDestroy: scheduleJob")
            scheduleJob(this)
        }
        
        super.onDestroy()
    }
    
    override fun onStartJob(params: JobParameters): Boolean {
        // A missing key reads as 0 and so counts as a first schedule; here the value is only
        // logged.
        val isFirstSchedule = params.extras.getInt("EXTRA_KEY_IS_FIRST_SCHEDULE") == 0
        val isOverrideDeadlineExpired = params.isOverrideDeadlineExpired
        var jobStarted = false
        
        Logs.logAlerts(this, "onStartJob: isFirstSchedule = $isFirstSchedule, isOverrideDeadlineExpired = $isOverrideDeadlineExpired")
        paramsToFinish = params
        paramsToFinish.extras.putInt("EXTRA_KEY_IS_FIRST_SCHEDULE", 1)
        
        // When the override deadline has expired, no work starts and false tells the system this
        // run is already finished.
        if (!isOverrideDeadlineExpired) {
            // The order matters: with no active alerts, checkAlertsSubscription signals the
            // subject synchronously while it runs.
            subscriptions.add(showAlertNotificationsSubscription())
            subscriptions.add(checkAlertsSubscription())
            jobStarted = true
        }
        
        return jobStarted
    }
    
    override fun onStopJob(params: JobParameters): Boolean {
        Logs.logAlerts(this, "onStopJob")
        // Returning false asks the system not to retry this run; later runs come from the
        // rescheduling in onDestroy.
        return false
    }
    
    /**
     * Emits true once the chart data has been applied; an empty or failed response, even after
     * retryWithDelay(1500, 3), becomes false through onErrorReturn, so one bad alert does not fail
     * the zip over all alerts.
     */
    private fun checkAlert(alert: PriceAlert): Single<Boolean> =
        alertRepository.fetchCoinPriceSince(alert.fromCurrency, alert.toCurrency, alert.lastUpdated)
            .retryWithDelay(1500, 3)
            .map { response ->
                val data = response.data
                
                if (response.isSuccess() && data != null && data.isNotEmpty()) {
                    applyChartEntries(alert, data)
                } else {
                    throw Exception("Chart response is null")
                }
                
                return@map true
            }
            .onErrorReturn { error: Throwable ->
                Logs.logAlerts(this, "checkAlertSingle.onErrorReturn: ${error.message}", error)
                false
            }
    
    private fun applyChartEntries(alert: PriceAlert, data: List<ChartEntry>) {
        // The caller passes only non-empty data, so first() cannot throw; a null first time
        // returns without touching the alert, and the same range is fetched on the next run.
        var lastUpdatedInSeconds = data.first().time ?: return
        var alertTriggered = false
    
        // The loop stops at the first triggering entry, so that entry's time is stored. For
        // example, with times 100, 160 and 220 and a trigger at 160, lastUpdated becomes
        // Date(160000).
        for (chartEntry in data) {
            alertTriggered = isAlertTriggered(alert, chartEntry)
            lastUpdatedInSeconds = chartEntry.time ?: lastUpdatedInSeconds
        
            if (alertTriggered) {
                break
            }
        }
    
        val alertStatus = if (alertTriggered) AlertStatus.Done else null
        // Entry times are in seconds, and Date takes milliseconds.
        alertRepository.updatePriceAlert(alert.id, Date(lastUpdatedInSeconds * 1000), alertStatus)
    }
    
    /**
     * An entry counts only if its time is non-null and non-zero, is not before the alert's
     * creation, and has a non-zero price. With a target of 100, a Below low of 100 triggers
     * because the check is inclusive, while an Above high of 100 does not because the check is
     * strict.
     */
    private fun isAlertTriggered(alert: PriceAlert, chartEntry: ChartEntry): Boolean {
        val entryTimeInSeconds = chartEntry.time ?: return false
        if (entryTimeInSeconds == 0L) return false
        val entryTime = Date(entryTimeInSeconds * 1000)
        if (entryTime.before(alert.createdAt)) return false
    
        when (alert.direction()) {
            is AlertDirection.Below -> {
                val coinPrice = chartEntry.low ?: return false
                if (coinPrice == 0.0) return false
                if (!(coinPrice <= alert.targetPrice)) return false
            }
            is AlertDirection.Above -> {
                val coinPrice = chartEntry.high ?: return false
                if (coinPrice == 0.0) return false
                if (!(coinPrice > alert.targetPrice)) return false
            }
        }
    
        return true
    }
    
    private fun checkAlertsSubscription(): Disposable {
        val activeAlerts = alertRepository.findAlertsByStatus(AlertStatus.Active)
        Logs.logAlerts(this, "checkAlertsSubscription: ${activeAlerts.size} active alerts to check")
        
        // Even with nothing to check, the subject is signalled so that already Done alerts are
        // shown and the job finishes.
        return if (activeAlerts.isEmpty()) {
            Single.just(Unit)
                .subscribe({ _ ->
                    Logs.logAlerts(this, "checkAlertsSubscription.onSuccess: no active alerts")
                    showNotificationsSubject.onNext(Unit)
                })
        } else {
            val singles = ArrayList<Single<Boolean>>()
            for (alert in activeAlerts) {
                singles.add(checkAlert(alert))
            }
            
            // zip waits for every alert check and ignores their Boolean results, and only then
            // triggers the notifications.
            return Single
                .zip(singles, Function<Array<Any?>, Unit> {}).subscribe(
                    {
                        Logs.logAlerts(this, "checkAlertsSubscription.onSuccess")
                        showNotificationsSubject.onNext(Unit)
                    }, { e: Throwable ->
                    Logs.logAlerts(this, "checkAlertsSubscription.onError: ${e.message}", e)
                    // The error path finishes the job without showing notifications.
                    jobFinished(paramsToFinish, false)
                })
        }
    }
    
    /**
     * On each signal it loads the Done alerts, shows them, and marks each one Shown so no later
     * run shows it again. Both the success and the error branch call jobFinished, so the job does
     * not stay open.
     */
    private fun showAlertNotificationsSubscription() =
        showNotificationsSubject
            .map {
                alertRepository.findAlertsByStatus(AlertStatus.Done)
            }
            .subscribe(
                { alerts: List<PriceAlert> ->
                    Logs.logAlerts(this, "showAlertNotificationsSubscription.onSuccess: show ${alerts.size} alerts")
                    
                    for (alert in alerts) {
                        NotificationManager.showPriceAlertNotification(this, alert)
                        alertRepository.updatePriceAlert(alert.id, newStatus = AlertStatus.Shown)
                    }
    
                    jobFinished(paramsToFinish, false)
                }, { e: Throwable ->
                    Logs.logAlerts(this, "showAlertNotificationsSubscription.onError: error = ${e.message}", e)
                    jobFinished(paramsToFinish, false)
                })
    
    companion object {
        
        @Synchronized
        fun scheduleJob(context: Context, immediate: Boolean = false) {
            // JobScheduler replaces a pending job that has the same id, so returning early keeps
            // repeated calls from pushing back an already pending run.
            if (isJobScheduled(context)) return
            
            val extras = PersistableBundle().apply {
                // Immediate runs write 0, which onStartJob reads as a first schedule.
                putInt("EXTRA_KEY_IS_FIRST_SCHEDULE", if (immediate) 0 else 1)
                // The version HodlerApp compares on start; raise both together.
                putInt("EXTRA_KEY_VERSION", 2)
            }
            
            // The job waits at least 5 minutes, or 0 when immediate, and runs by 10 minutes at the
            // latest with any network. Persisting it across reboots requires the
            // RECEIVE_BOOT_COMPLETED permission.
            val jobInfo = JobInfo.Builder(600, ComponentName(context, AlertsJobService::class.java))
                .setPersisted(true)
                .setMinimumLatency(if (immediate) 0L else 5 * 60_000L)
                .setOverrideDeadline(10 * 60_000L)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setExtras(extras)
                .build()
            
            // schedule returns RESULT_SUCCESS or RESULT_FAILURE (0), so a value of 0 or less is
            // logged as an error.
            val schedule = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(jobInfo)
            
            Logs.logAlerts(this,
                if (schedule <= 0) {
                    "AlertsJobService.scheduleJob (static): schedule error = $schedule"
                } else {
                    "AlertsJobService.scheduleJob (static): job scheduled, jobId = $schedule"
                })
        }
        
        @Synchronized
        fun cancelJob(context: Context) {
            Logs.logAlerts(this, "cancelJob (static)")
            (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).cancel(600)
        }
        
        fun isJobScheduled(context: Context): Boolean = getPendingJob(context) != null
        
        // JobScheduler.getPendingJob(int) exists only from API 24; older versions scan all pending
        // jobs for id 600.
        fun getPendingJob(context: Context): JobInfo? {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return jobScheduler.getPendingJob(600)
            }
            
            for (job in jobScheduler.allPendingJobs) {
                if (job.id == 600) {
                    return job
                }
            }
            
            return null
        }
    }
}
