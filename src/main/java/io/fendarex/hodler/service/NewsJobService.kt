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
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.NewsRepository
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.extensions.retryWithDelay
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.NotificationManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import javax.inject.Inject

/**
 * This service fetches news and saves their ids to preferences. The saved ids are used to tell
 * whether there are unviewed news while the user is not using the app.
 * If notifications are enabled, a notification about the selected news item is shown.
 */
class NewsJobService : JobService() {

    companion object {

        private const val JOB_ID = 500

        private const val EXTRA_KEY_IS_NOT_FIRST_SCHEDULE = "EXTRA_KEY_IS_FIRST_SCHEDULE"

        private const val TRUE = 1
        private const val FALSE = 0

        /**
         * 1800000 ms = 30 min, 18000000 ms = 5 h, 900000 ms = 15 min, 3600000 ms = 1 h.
         */
        private const val LATENCY_MILLISECONDS_BEFORE_RETRY = 1800000L
        private const val LATENCY_MILLISECONDS_BEFORE_NEXT_SCHEDULE = 18000000L
        private const val DEADLINE_MILLISECONDS_IF_NOT_UPDATED = 900000L
        private const val DEADLINE_MILLISECONDS = 3600000L

        private const val FETCH_RETRIES_DELAY_MS = 1500L
        private const val FETCH_RETRIES = 3

        /** Schedules the job unless it is already scheduled. */
        @Synchronized
        fun scheduleUpdateNewsJob(
            context: Context,
            isFirstSchedule: Boolean = false,
            didNotUpdate: Boolean = false
        ) {
            // Scheduling with an existing JOB_ID replaces the pending job, so this guard keeps its
            // current latency and deadline.
            if (isUpdateNewsJobScheduled(context))
                return

            // Extras pass whether this is the first schedule, so the first run only saves news ids without notifying
            val extras = PersistableBundle()
            extras.putInt(EXTRA_KEY_IS_NOT_FIRST_SCHEDULE, if (isFirstSchedule) FALSE else TRUE)

            // Worked values: a first schedule runs with latency 0 and a 1 h deadline. A normal
            // reschedule waits 5 h with a 6 h deadline. A retry waits 30 min with a 45 min
            // deadline.
            val minLatencyMs = if (isFirstSchedule) 0L else {
                if (didNotUpdate) LATENCY_MILLISECONDS_BEFORE_RETRY
                else LATENCY_MILLISECONDS_BEFORE_NEXT_SCHEDULE
            }

            // The override deadline is measured from scheduling time, like the latency, so it is
            // added on top of the latency to stay after it.
            val maxDelayMs = minLatencyMs + if (didNotUpdate) DEADLINE_MILLISECONDS_IF_NOT_UPDATED
            else DEADLINE_MILLISECONDS

            if (Timber.treeCount() > 0) Timber.d(
                "scheduleUpdateNewsJob: " +
                        "isFirstSchedule = $isFirstSchedule, " +
                        "didNotUpdate = $didNotUpdate, " +
                        "latency = $minLatencyMs, " +
                        "maxDelay = $maxDelayMs"
            )

            val jobInfo =
                JobInfo.Builder(JOB_ID, ComponentName(context, NewsJobService::class.java))
                    .setPersisted(true)
                    .setMinimumLatency(minLatencyMs)
                    .setOverrideDeadline(maxDelayMs)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setExtras(extras)
                    .build()

            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0).
            val scheduleError = jobScheduler.schedule(jobInfo)
            Logs.logNewsNotifications(
                this,
                if (scheduleError <= 0) "scheduleUpdateNewsJob: schedule error = $scheduleError"
                else "scheduleUpdateNewsJob: job scheduled, isFirstSchedule = $isFirstSchedule, " +
                        "didNotUpdate = $didNotUpdate, " +
                        "latency = $minLatencyMs, " +
                        "maxDelay = $maxDelayMs"
            )
        }


        /**
         * Companion-level lock, shared with scheduleUpdateNewsJob, so the check-then-schedule does
         * not interleave with a cancel in this process.
         */
        @Synchronized
        fun cancelUpdateNewsJob(context: Context) {
            Logs.logNewsNotifications(
                this,
                "cancelUpdateNewsJob (static)"
            )
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            jobScheduler.cancel(JOB_ID)
        }


        fun isUpdateNewsJobScheduled(context: Context): Boolean {
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // getPendingJob exists only from API 24, so older versions scan all pending jobs.
            val jobInfo: JobInfo? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                jobScheduler.allPendingJobs.firstOrNull { it.id == JOB_ID }
            else jobScheduler.getPendingJob(JOB_ID)
            return jobInfo != null
        }
    }

    @Inject
    lateinit var myPreferences: MyPreferences

    @Inject
    lateinit var newsRepository: NewsRepository

    /** Emits after a successful fetch to start the notifications pipeline */
    private val fetchTrigger = PublishSubject.create<Unit>()

    private val disposables = CompositeDisposable()

    /** true if the job started before its override deadline expired, false otherwise. */
    private var didUpdate = false

    /** Stored Job Parameters are passed here to notify Android when job is finished */
    private lateinit var paramsToFinish: JobParameters


    /**
     * Init dependency injector
     */
    override fun onCreate() {
        super.onCreate()
        HodlerApp.appComponent.injectNewsJobService(this)
        Logs.logNewsNotifications(
            this,
            "onCreate"
        )
    }


    override fun onStartJob(params: JobParameters): Boolean {
        // A missing key reads as 0, which equals FALSE, so a job without this extra is treated as
        // a first schedule.
        val isFirstSchedule =
            params.extras.getInt(EXTRA_KEY_IS_NOT_FIRST_SCHEDULE) == FALSE
        // If the job ran only because its override deadline expired (for example, no network was
        // available), no work is done. onDestroy then reschedules with the shorter retry latency.
        didUpdate = !params.isOverrideDeadlineExpired

        Logs.logNewsNotifications(
            this,
            "onStartJob: " +
                    "isFirstSchedule = $isFirstSchedule, " +
                    "isOverrideDeadlineExpired = ${params.isOverrideDeadlineExpired}"
        )

        paramsToFinish = params
        paramsToFinish.extras.putInt(EXTRA_KEY_IS_NOT_FIRST_SCHEDULE, TRUE)

        return when {
            didUpdate -> {
                // Subscribe to fetchTrigger before the fetch starts. PublishSubject does not
                // replay, so an emission sent before this subscription would be lost and the job
                // would never be finished.
                disposables.add(showNewsNotifications())
                disposables.add(fetchNews(isFirstSchedule))
                // Returning true keeps the job running until jobFinished is called from one of the
                // pipelines.
                true
            }
            else -> false
        }
    }


    /**
     * The job is not rescheduled when it is stopped.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        Logs.logNewsNotifications(
            this,
            "onStopJob"
        )
        // The system won't reschedule this job, but onDestroy still schedules the next one if
        // notifications are enabled.
        return false
    }


    override fun onDestroy() {
        Logs.logNewsNotifications(
            this,
            "onDestroy"
        )
        disposables.dispose()
        // With notifications disabled, no next job is scheduled, so the chain stops after this
        // run.
        if (myPreferences.isNewsNotificationsEnabled())
        //  Schedule the next update, with shorter latency if current didn't update
            scheduleUpdateNewsJob(
                this,
                false,
                !didUpdate
            )

        super.onDestroy()
    }


    /**
     * First pipeline: news fetch, retried with delay.
     *
     * If fetching has succeeded: go to notifications pipeline.
     * On first schedule just save the fetched news ids, so the user won't be notified about news
     * that have been published before.
     */
    private fun fetchNews(isFirstSchedule: Boolean): Disposable {

        return newsRepository.fetchNewsFeed(myPreferences.getSelectedNewsSourceIds().toTypedArray())
            .retryWithDelay(FETCH_RETRIES_DELAY_MS, FETCH_RETRIES)
            .doOnSuccess {
                //  When first schedule -> that's enough to not be notified about old news
                if (isFirstSchedule && it.isSuccess() && it.data != null)
                    // doOnNext runs before the subscriber below, so on a first schedule the ids
                    // are stored before the job is finished.
                    saveNewsIds(it.data!!)
            }
            .subscribe({
                Logs.logNewsNotifications(
                    this,
                    "fetchNewsSubscription.onSuccess: response message = ${it.message}"
                )
                // A first schedule ends here without notifying; later schedules hand off to
                // showNewsNotifications, which finishes the job.
                if (it.isSuccess() && it.data != null && !isFirstSchedule) fetchTrigger.onNext(Unit)
                else jobFinished(paramsToFinish, false)
            }, {
                Logs.logNewsNotifications(
                    this,
                    "fetchNewsSubscription.onError: ${it.message}",
                    it
                )
                jobFinished(paramsToFinish, false)
            })
    }


    /**
     * Second pipeline: notifications:
     * Load news items, save their ids and notify about the selected news item if there is one, then finish job.
     */
    private fun showNewsNotifications(): Disposable {

        return fetchTrigger
            .map { newsRepository.loadNewsBySources(myPreferences.getSelectedNewsSourceIds().toTypedArray()) }
            .doOnNext { saveNewsIds(it) }
            .subscribe({
                val latestNewsItem = selectLatestNews(it)
                Logs.logNewsNotifications(
                    this,
                    "showNotificationsSubscription.subscribe: ${
                    if (latestNewsItem != null) "show news = ${latestNewsItem.id}"
                    else "no news to show"
                    }"
                )
                if (latestNewsItem != null)
                    NotificationManager.showNewsNotification(
                        this,
                        latestNewsItem
                    )
                jobFinished(paramsToFinish, false)

            }, {
                Logs.logNewsNotifications(
                    this,
                    "showNotificationsSubscription.onError: error = ${it.message}",
                    it
                )
                jobFinished(paramsToFinish, false)
            })
    }


    /** Save news ids not to be notified again about already viewed news */
    private fun saveNewsIds(newsList: List<NewsItem>) {
        // Items without an id are skipped.
        myPreferences.markNewsAsViewed(newsList.mapNotNull { it.id })
    }


    /** Select the news item to notify about */
    private fun selectLatestNews(newsList: List<NewsItem>): NewsItem? {
        return newsList.firstOrNull()
    }
}
