/*
 * Sends app telemetry to two destinations. Each tracked event goes through Base.logEvent, which
 * posts it to Crashlytics Answers as a custom event and to Amplitude as an event with JSON
 * properties. User properties go to Firebase Analytics and to Amplitude through Identify, and
 * screen names go only to Firebase. The nested objects group calls by feature: each builds a
 * string-keyed attribute map with fixed event and key names and passes it to Base. Base is private
 * to Analytics, so outside code can only log through these groups. No state is kept between calls,
 * and each sink is looked up again on every access, so Answers events are skipped until Fabric has
 * been initialized.
 */
package io.fendarex.hodler.utils.analytics

import android.app.Activity
import com.amplitude.api.Amplitude
import com.amplitude.api.AmplitudeClient
import com.amplitude.api.Identify
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.google.firebase.analytics.FirebaseAnalytics
import io.fabric.sdk.android.Fabric
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.enums.CoinFilter
import io.fendarex.hodler.enums.CoinSort
import org.json.JSONObject

object Analytics {

    /**
     * Single fan-out point shared by every feature group, holding the three sink accessors.
     */
    private object Base {
        /**
         * A null map logs the event with no attributes. forceSend only reaches Amplitude. Answers
         * runs first, so an exception thrown there would stop the Amplitude call for that event.
         */
        fun logEvent(name: String, map: Map<String, String?>? = null, forceSend: Boolean = false) {
            logAnswers(name, map)
            logAmplitude(name, map, forceSend)
        }

        /**
         * Every map key is copied as it is, including keys whose value is null. When Fabric is not
         * initialized, the event is still built but discarded by the safe call on answers.
         */
        private fun logAnswers(name: String, map: Map<String, String?>?) {
            CustomEvent(name)
                .also { event ->
                    map?.keys?.forEach { key ->
                        event.putCustomAttribute(key, map[key])
                    }
                }.also {
                    answers?.logCustom(it)
                }
        }

        /**
         * A non-null map is wrapped into a JSONObject of event properties, so mapOf("Tab" to
         * "News") becomes {"Tab":"News"}. A null map sends null properties instead of an empty
         * object.
         */
        private fun logAmplitude(name: String, map: Map<String, String?>?, forceSend: Boolean) {
            map?.let {
                amplitudeClient.logEvent(name, JSONObject(it), forceSend)
            } ?: amplitudeClient.logEvent(name, null, forceSend)
        }

        // Answers is only available once Fabric has been initialized
        private val answers: Answers? get() = if (Fabric.isInitialized()) Answers.getInstance() else null

        /**
         * Read from the app's dependency component on each access rather than cached, so it needs
         * HodlerApp.appComponent to be set up before the first property or screen call.
         */
        val firebaseAnalytics: FirebaseAnalytics get() = HodlerApp.appComponent.getFirebaseAnalytics()

        /**
         * Returns Amplitude's default instance on every access; this code never initializes or
         * configures it.
         */
        val amplitudeClient: AmplitudeClient get() = Amplitude.getInstance()
    }

    object General {
        fun trackTabSelected(tab: String) {
            Base.logEvent("Tab Selected", mapOf("Tab" to tab))
        }

        /**
         * Goes only to Firebase. The null third argument leaves Firebase to derive the screen
         * class instead of overriding it.
         */
        fun setCurrentScreen(activity: Activity, screenName: String) {
            Base.firebaseAnalytics.setCurrentScreen(activity, screenName, null)
        }

        fun trackViewGlobalMarket() {
            Base.logEvent("View Global Market")
        }

        fun trackViewTopCoins() {
            Base.logEvent("View Top Coins")
        }

        fun trackViewPortfolio() {
            Base.logEvent("View Portfolio")
        }
    }

    object Alerts {
        /**
         * Map values must be strings, so the id is stringified and hasNote becomes "True" or
         * "False". A null screen is passed through as a null value, not replaced.
         */
        fun trackCreateAlert(coinId: Long, screen: String?, fromSymbol: String, toSymbol: String, hasNote: Boolean) {
            Base.logEvent(
                    "Create Alert", mapOf(
                    "Coin ID" to coinId.toString(),
                    "Screen" to screen,
                    "From symbol" to fromSymbol,
                    "To symbol" to toSymbol,
                    "Has note" to if (hasNote) "True" else "False"
            )
            )
        }

        fun trackDeleteAlert(screen: String) {
            Base.logEvent("Delete Alert", mapOf("Screen" to screen))
        }

        fun trackDeleteShownAlerts() {
            Base.logEvent("Delete Shown Alerts")
        }
    }

    /**
     * The Show events pass forceSend = true to Amplitude, while the Open events use the default of
     * false.
     */
    object Notifications {
        fun trackShowNotification(channel: String) {
            Base.logEvent(
                    "Show Notification", mapOf("Channel" to channel),
                    true
            )
        }

        /**
         * A null name is passed through as null, unlike the news methods below, which substitute
         * the text "null".
         */
        fun trackOpenNotification(type: String, name: String?) {
            Base.logEvent("Open Notification", mapOf("Type" to type, "Name" to name))
        }

        /**
         * A missing id or source is replaced with the literal text "null", so such events carry a
         * value for every key.
         */
        fun trackShowNewsNotification(id: String?, source: String?, withImage: Boolean) {
            Base.logEvent(
                    "Show News Notification", mapOf(
                    "ID" to (id ?: "null"),
                    "Source" to (source ?: "null"),
                    "With image" to if (withImage) "True" else "False"
            ),
                    true
            )
        }

        fun trackShowPriceAlertNotification(fromSymbol: String, toSymbol: String) {
            Base.logEvent(
                    "Show Price Alert Notification", mapOf(
                    "From symbol" to fromSymbol,
                    "To symbol" to toSymbol
            ),
                    true
            )
        }

        fun trackOpenNewsNotification(id: String?, source: String?, withImage: Boolean) {
            Base.logEvent(
                    "Open News Notification", mapOf(
                    "ID" to (id ?: "null"),
                    "Source" to (source ?: "null"),
                    "With image" to if (withImage) "True" else "False"
            )
            )
        }

        fun trackOpenPriceAlertNotification(fromSymbol: String, toSymbol: String) {
            Base.logEvent(
                    "Open Price Alert Notification", mapOf(
                    "From symbol" to fromSymbol,
                    "To symbol" to toSymbol
            )
            )
        }
    }

    object CoinList {
        fun trackSearchCoin(input: String) {
            Base.logEvent("Search Coin", mapOf("Input" to input))
        }

        fun trackSearchCoinUsage() {
            Base.logEvent("Search Coin Usage")
        }

        /**
         * The "Sort" value is the key of the nested sort field, and the direction is sent as
         * "True" or "False".
         */
        fun trackCoinsSort(list: String, sort: CoinSort) {
            Base.logEvent(
                    "Coins Sort", mapOf(
                    "List" to list,
                    "Sort" to sort.sort.getKey(),
                    "Ascending" to if (sort.ascending) "True" else "False"
            )
            )
        }

        fun trackFilterSort(filter: CoinFilter) {
            // Used as an expression, so this when must cover every CoinFilter case; adding a case
            // breaks compilation until it gets a label here. Top20, for example, is reported as
            // "Top 20".
            val filterValue = when (filter) {
                CoinFilter.Favorites -> "Favorites"
                CoinFilter.All -> "All"
                CoinFilter.Top20 -> "Top 20"
                CoinFilter.Top100 -> "Top 100"
                CoinFilter.Top200 -> "Top 200"
            }

            Base.logEvent("Filter Sort", mapOf("Filter" to filterValue))
        }

        fun trackShowPricesBtc(list: String) {
            Base.logEvent("Show Prices BTC", mapOf("List" to list))
        }

        fun trackFavoriteCoin(coinId: Long, added: Boolean) {
            Base.logEvent("Favorite Coin", mapOf("Coin ID" to coinId.toString(), "Action" to if (added) "Added" else "Removed"))
        }
    }

    object CoinScreen {
        fun trackSelectChartBtc(coinId: Long) {
            Base.logEvent("Select Chart BTC", mapOf("Coin ID" to coinId.toString()))
        }

        /**
         * A missing source is reported as "Unknown" here, not as "null" like in the news events.
         */
        fun trackViewCoin(coinId: Long, source: String?) {
            Base.logEvent(
                    "View Coin", mapOf(
                    "Coin ID" to coinId.toString(),
                    "Open from" to (source ?: "Unknown")
            )
            )
        }

        fun trackSelectChartRange(range: String) {
            Base.logEvent("Select Chart Range", mapOf("Value" to range))
        }

        fun trackShowAllExchanges(coinId: Long) {
            Base.logEvent("Show All Exchanges", mapOf("Coin ID" to coinId.toString()))
        }


        fun trackOpenCoinLink(coinId: Long, type: String) {
            Base.logEvent("Open Coin Link", mapOf("Coin ID" to coinId.toString(), "Type" to type))
        }

        fun trackShareCoin(coinId: Long) {
            Base.logEvent("Share Coin", mapOf("Coin ID" to coinId.toString()))
        }

        fun trackErrorNoChartData(coinId: Long) {
            Base.logEvent("Error No Chart Data", mapOf("Coin ID" to coinId.toString()))
        }
    }

    object News {

        fun trackShowNewsSources() {
            Base.logEvent("Show News Sources")
        }

        fun trackShowAllCoinNews(coinId: Long) {
            Base.logEvent("Show All Coin News", mapOf("Coin ID" to coinId.toString()))
        }

        /**
         * The coin id comes last in the parameters but is the first key written to the map; key
         * order does not change what is sent.
         */
        fun trackReadCoinNews(link: String, source: String?, coinId: Long) {
            Base.logEvent(
                    "Read Coin News", mapOf(
                    "Coin ID" to coinId.toString(),
                    "Source" to (source ?: "null"),
                    "Link" to link
            )
            )
        }

        fun trackReadNews(link: String, source: String?, openFrom: String) {
            Base.logEvent(
                    "Read News", mapOf(
                    "Link" to link,
                    "Source" to (source ?: "null"),
                    "Open from" to openFrom
            )
            )
        }
    }

    object Portfolio {

        fun trackCreatePortfolio() {
            Base.logEvent("Create Portfolio")
        }

        fun trackAddPortfolioAsset(coinId: Long) {
            Base.logEvent("Add Portfolio Asset", mapOf("Coin ID" to coinId.toString()))
        }

        fun trackSelectPortfolioChartRange(range: String) {
            Base.logEvent("Select Portfolio Chart Range", mapOf("Range" to range))
        }

        fun trackViewPortfolioPieChart() {
            Base.logEvent("View Portfolio Pie Chart")
        }
    }

    object ICO {
        fun trackSearchIco(input: String) {
            Base.logEvent("Search ICO", mapOf("Input" to input))
        }

        fun trackSearchIcoUsage() {
            Base.logEvent("Search ICO Usage")
        }

        fun trackReadIco(name: String?) {
            Base.logEvent("Read ICO", mapOf("Name" to (name ?: "null")))
        }
    }

    object Promotion {
        /**
         * rated takes precedence over later: (true, true) gives "Rated", (false, true) gives
         * "Later" and (false, false) gives "Cancelled".
         */
        fun trackRateAppDialog(rated: Boolean, later: Boolean) {
            Base.logEvent(
                    "Rate App Dialog", mapOf(
                    "Action" to if (rated) "Rated" else if (later) "Later"
                    else "Cancelled"
            )
            )
        }

        fun trackRateApp(rating: Int) {
            Base.logEvent("Rate App", mapOf("Rating" to rating.toString()))
        }

        fun trackShareApp() {
            Base.logEvent("Share App")
        }

        fun trackJoinTelegram() {
            Base.logEvent("Join Telegram")
        }
    }

    object AdsBanner {
        /**
         * campaignId may be null and is passed through as a null value. The same holds for the
         * Click and Close events below.
         */
        fun trackAdsBannerView(screen: String, campaignId: String?) {
            Base.logEvent(
                    "Ads Banner View", mapOf(
                    "Campaign ID" to campaignId,
                    "Screen" to screen
            )
            )
        }

        fun trackAdsBannerClick(screen: String, campaignId: String?) {
            Base.logEvent(
                    "Ads Banner Click", mapOf(
                    "Campaign ID" to campaignId,
                    "Screen" to screen
            )
            )
        }

        fun trackAdsBannerClose(screen: String, campaignId: String?) {
            Base.logEvent(
                    "Ads Banner Close", mapOf(
                    "Campaign ID" to campaignId,
                    "Screen" to screen
            )
            )
        }
    }

    /**
     * Sets user properties rather than events. Firebase always receives strings, while Amplitude
     * receives the raw typed value, so the same property can differ in type between the two sinks.
     */
    object Properties {
        /**
         * forceSend defaults to false and is applied only to the Amplitude identify call.
         */
        fun setCurrency(currency: String, forceSend: Boolean = false) {
            Base.firebaseAnalytics.setUserProperty("currency", currency)
            Identify().set("currency", currency).also {
                Base.amplitudeClient.identify(it, forceSend)
            }
        }

        fun setTheme(dark: Boolean, forceSend: Boolean = false) {
            val value = if (dark) "Dark" else "Default"
            Base.firebaseAnalytics.setUserProperty("theme", value)
            Identify().set("theme", value).also {
                Base.amplitudeClient.identify(it, forceSend)
            }
        }

        fun setNewsNotificationsEnabled(enabled: Boolean, forceSend: Boolean = false) {
            // Firebase gets "Enabled" or "Disabled", but Amplitude gets the Boolean itself on the
            // line below.
            val value = if (enabled) "Enabled" else "Disabled"
            Base.firebaseAnalytics.setUserProperty("news_nots_enabled", value)
            Identify().set("news_nots_enabled", enabled).also {
                Base.amplitudeClient.identify(it, forceSend)
            }
        }

        fun setActiveAlerts(activeAlerts: Int, forceSend: Boolean = false) {
            // For 3 active alerts, Firebase stores the text "3" and Amplitude stores the number 3.
            Base.firebaseAnalytics.setUserProperty("active_alerts", activeAlerts.toString())
            Identify().set("active_alerts", activeAlerts).also {
                Base.amplitudeClient.identify(it, forceSend)
            }
        }

        /**
         * Set only in Amplitude, with no Firebase user property. The ids are turned into a string
         * array, so [1, 42] is sent as ["1", "42"].
         */
        fun setFavoriteCoins(coinIds: Array<Long>, forceSend: Boolean = false) {
            Identify().set("favorite_coins", coinIds.map { it.toString() }.toTypedArray()).also {
                Base.amplitudeClient.identify(it, forceSend)
            }
        }

        /**
         * Amplitude only; the source names are sent as they are.
         */
        fun setNewsSources(sources: Array<String>, forceSend: Boolean = false) {
            Identify().set("news_sources", sources).also {
                Base.amplitudeClient.identify(it, forceSend)
            }
        }

        fun setPortfolioInCenter(inCenter: Boolean, forceSend: Boolean = false) {
            // Like the news setting: Firebase gets the "Enabled" or "Disabled" text and Amplitude
            // gets the Boolean.
            val value = if (inCenter) "Enabled" else "Disabled"
            Base.firebaseAnalytics.setUserProperty("portfolio_in_center", value)
            Identify().set("portfolio_in_center", inCenter).also {
                Base.amplitudeClient.identify(it, forceSend)
            }
        }
    }
}
