/*
 * Runs once at process start and wires the app together before any screen or job runs. It builds
 * the dependency graph into the companion field that both repositories read in their init blocks,
 * then injects this class, starts the libraries, picks the theme and sends stored preferences to
 * Bugfender and Analytics. It then sets up Realm and, only when a FirebaseApp is registered,
 * Remote Config defaults. Last, it reconciles background work: the news job is scheduled if absent
 * and news notifications are on. A scheduled alert job older than the current version is
 * cancelled, then rescheduled only if active alerts exist.
 */
package io.fendarex.hodler

import android.support.multidex.MultiDexApplication
import com.amplitude.api.Amplitude
import com.bugfender.sdk.Bugfender
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import io.fabric.sdk.android.Fabric
import io.fendarex.hodler.data.AlertRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.di.components.AppComponent
import io.fendarex.hodler.di.components.DaggerAppComponent
import io.fendarex.hodler.di.modules.AppModule
import io.fendarex.hodler.service.AlertsJobService
import io.fendarex.hodler.service.NewsJobService
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.analytics.Analytics
import io.realm.Realm
import io.realm.RealmConfiguration
import net.danlew.android.joda.JodaTimeAndroid
import uk.co.chrisjenx.calligraphy.CalligraphyConfig
import javax.inject.Inject

class HodlerApp : MultiDexApplication() {

    @Inject lateinit var alertRepository: AlertRepository
    @Inject lateinit var myPreferences: MyPreferences

    override fun onCreate() {
        super.onCreate()

        // Assigned first because AlertRepository's init reads HodlerApp.appComponent. Injecting
        // this class builds that repository, so reversing these two lines would throw on the
        // uninitialized lateinit field.
        appComponent = DaggerAppComponent.newBuilder().setAppModule(AppModule(this)).build()
        // Fills alertRepository and myPreferences; every myPreferences read and the alert count
        // further down depend on this call having run.
        appComponent.injectHodlerApp(this)

        JodaTimeAndroid.init(this)

        Fabric.with(this, Crashlytics())

        Amplitude.getInstance()
                .initialize(this, getString(R.string.amplitude_api_key))
                .enableForegroundTracking(this)
                .enableLogging(false)

        // Applied at application level from the stored flag, so the Dark or Light theme is chosen
        // before any activity is created.
        setTheme(if (myPreferences.isDarkThemeEnabled()) R.style.AppTheme_Dark else R.style.AppTheme_Light)

        CalligraphyConfig.initDefault(CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.font_avenir_book))
                .setFontAttrId(R.attr.fontPath)
                .build())

        Bugfender.init(this, getString(R.string.bugfender_app_key), false)
        Bugfender.enableLogcatLogging()

        Bugfender.setDeviceString("Currency",                     myPreferences.getCurrency())
        Bugfender.setDeviceString("InstanceID token",             myPreferences.getInstanceIdToken())
        Bugfender.setDeviceBoolean("News notifications enabled",   myPreferences.isNewsNotificationsEnabled())

        // Initialize Realm database
        Realm.init(this)

        // When the stored schema no longer matches the models, Realm deletes the file instead of
        // migrating it, so saved alerts are lost on such a change; this must follow Realm.init.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build());

        // Remote Config is touched only when at least one FirebaseApp is registered for this
        // context; otherwise this whole block is skipped.
        if (!FirebaseApp.getApps(this).isEmpty()) {
            val remoteConfig = FirebaseRemoteConfig.getInstance()

            remoteConfig.setConfigSettings(FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build())
            remoteConfig.setDefaults(R.xml.remote_config_defaults)
        }

        // Re-register analytics properties
        Analytics.Properties.setCurrency(                myPreferences.getCurrency(), true)
        Analytics.Properties.setNewsNotificationsEnabled(myPreferences.isNewsNotificationsEnabled(), true)
        Analytics.Properties.setTheme(                   myPreferences.isDarkThemeEnabled(), true)
        Analytics.Properties.setFavoriteCoins(           myPreferences.getFavorites().toTypedArray(), true)
        Analytics.Properties.setNewsSources(             myPreferences.getSelectedNewsSourceIds().toTypedArray(), true)
        Analytics.Properties.setPortfolioInCenter(       myPreferences.isPortfolioInCenter(), true)

        // Initialize Mobile Ads and start the news job if it's not scheduled yet
        MobileAds.initialize(this, getString(R.string.admob_app_id))

        // Both conditions must hold, so a disabled preference never schedules the news job here,
        // and an already scheduled job is left as it is.
        if (!NewsJobService.isUpdateNewsJobScheduled(this) && myPreferences.isNewsNotificationsEnabled()) {
            NewsJobService.scheduleUpdateNewsJob(this, true)
        }

        if (AlertsJobService.isJobScheduled(this)) {
            val scheduledJob = AlertsJobService.getPendingJob(this)

            scheduledJob?.let { jobInfo ->
                val scheduledVersion = jobInfo.extras.getInt("EXTRA_KEY_VERSION")
                val currentVersion = 2

                Logs.log(this, "onCreate: scheduled = true, scheduledVersion = $scheduledVersion, currentVersion = $currentVersion")

                // Example: a job scheduled with version 1 gives 1 < 2, so it is cancelled here and
                // the block below sees no scheduled job and may schedule a fresh one.
                if (scheduledVersion < currentVersion) {
                    AlertsJobService.cancelJob(this)
                }
            }
        }

        // Schedule an alert-job if needed
        val isJobScheduled = AlertsJobService.isJobScheduled(this)
        // Read after the version check, so a job cancelled just above counts as not scheduled.
        val activeAlertCount = alertRepository.findActiveAlerts().size

        Analytics.Properties.setActiveAlerts(activeAlertCount, true)

        Logs.log(this, "onCreate: activeAlerts = $activeAlertCount, scheduled = $isJobScheduled")

        // Example: no job and 3 active alerts gives a new job; a job already scheduled, or 0
        // active alerts, leaves things unchanged.
        if (!isJobScheduled && activeAlertCount > 0) {
            Logs.log(this, "onCreate: scheduleJob")

            AlertsJobService.scheduleJob(this, true)
        }
    }

    companion object {

        /**
         * Must be read only after onCreate assigns it; an earlier read throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appComponent: AppComponent
    }
}
