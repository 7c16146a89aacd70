/*
 * Builds, posts and cancels the app's three kinds of notifications: updates, price alerts and
 * news. Each public show method builds an Intent to MainActivity through buildIntent and adds its
 * own extras. It wraps that Intent in a PendingIntent whose request code is the hash of the
 * channel id joined with the item id, then passes title and text to showNotification.
 * showNotification creates the channel on first use on Android O and later, picks a style for the
 * channel, posts under the given id or a random one, and records analytics. Channel name,
 * importance, sound and style are each chosen by matching the same three channel id strings.
 */
package io.fendarex.hodler.utils

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.app.NotificationCompat
import android.support.v4.content.ContextCompat
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.data.models.news.ApiNewsSource
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.enums.alert.AlertDirection
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.utils.format.DateFormatUtils
import io.fendarex.hodler.utils.format.PriceFormatUtils
import io.fendarex.hodler.view.main.MainActivity
import java.util.UUID

object NotificationManager {

    /**
     * Maps each known channel id to its user-visible name from resources; any other id yields
     * null.
     */
    private fun getChannelName(resources: Resources, channelId: String): String? = when(channelId) {
        "io.fendarex.hodler.updates" -> resources.getString(R.string.notification_channel_updates_name)
        "io.fendarex.hodler.price_alerts" -> resources.getString(R.string.notification_channel_price_alerts_name)
        "io.fendarex.hodler.news" -> resources.getString(R.string.notification_channel_news_name)
        else -> null
    }

    /**
     * Only price alerts get high importance; updates, news and any other id get default
     * importance.
     */
    private fun getChannelImportance(channelId: String) = when(channelId) {
        "io.fendarex.hodler.price_alerts" -> android.app.NotificationManager.IMPORTANCE_HIGH
        "io.fendarex.hodler.updates",
        "io.fendarex.hodler.news" -> android.app.NotificationManager.IMPORTANCE_DEFAULT
        else -> android.app.NotificationManager.IMPORTANCE_DEFAULT
    }

    /**
     * Updates and price alerts use the system default notification sound; news and unknown ids get
     * null, so they are posted without sound.
     */
    private fun getChannelSound(channelId: String) = when(channelId) {
        "io.fendarex.hodler.updates",
        "io.fendarex.hodler.price_alerts" -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        "io.fendarex.hodler.news" -> null
        else -> null
    }

    /**
     * A channel is created only when absent, so a channel already on the device keeps the name,
     * importance and sound it was created with.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun ensureChannel(context: Context,
                              manager: android.app.NotificationManager,
                              channelId: String) {

        if (manager.getNotificationChannel(channelId) == null) {
            val channelName = getChannelName(context.resources, channelId)
            val importance = getChannelImportance(channelId)
            val notificationChannel = NotificationChannel(channelId, channelName, importance).apply {
                enableLights(true)
                setSound(getChannelSound(channelId), null)
                lightColor = ContextCompat.getColor(context, R.color.colorPrimary)
            }
            manager.createNotificationChannel(notificationChannel)
        }

    }

    /**
     * News with a picture shows the picture, with the text as summary and the large icon in the
     * expanded view. News without a picture, and every other channel, shows the full text in a
     * BigTextStyle under the title.
     */
    private fun buildStyle(channelId: String,
                           title: String,
                           text: String,
                           picture: Bitmap? = null,
                           largeIcon: Bitmap? = null) = when(channelId) {
        "io.fendarex.hodler.news" ->
            if (picture == null)
                NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title)
            else
                NotificationCompat.BigPictureStyle()
                        .bigPicture(picture)
                        .setSummaryText(text)
                        .setBigContentTitle(title)
                        .bigLargeIcon(largeIcon)
        "io.fendarex.hodler.updates",
        "io.fendarex.hodler.price_alerts" -> NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title)
        else -> NotificationCompat.BigTextStyle().bigText(text).setBigContentTitle(title)
    }

    /**
     * activeNotifications exists only from Android M. On M and later, each active notification is
     * cancelled by its id; earlier versions cancel everything at once.
     */
    fun cancelAllNotifications(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.activeNotifications.forEach {
                manager.cancel(it.id)
            }
        } else {
            manager.cancelAll()
        }
    }

    /**
     * A null notificationId gets a random id from a UUID hash, so such a notification never
     * replaces an earlier one. A null timestamp leaves the shown time at the builder's default.
     */
    private fun showNotification(context: Context, channelId: String,
                                 category: String?,
                                 contentIntent: PendingIntent,
                                 notificationId: Int?,
                                 title: String, text: String,
                                 timestamp: Long? = null,
                                 picture: Bitmap? = null,
                                 largeIcon: Bitmap? = null) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        // On Android O and later a notification needs an existing channel, so the channel is made
        // sure of before posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ensureChannel(context, manager, channelId)
        }
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setCategory(category)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(buildStyle(channelId, title, text, picture, largeIcon))
                .setSound(getChannelSound(channelId))
                .setSmallIcon(R.drawable.ic_bell)
                .setLargeIcon(largeIcon)
                .setColor(ContextCompat.getColor(context, R.color.bitcoin_light))
                .setShowWhen(true)
                .setContentIntent(contentIntent)
        // publishedAt is passed here for news; update and price alert notifications pass no
        // timestamp.
        timestamp?.let {
            notificationBuilder.setWhen(it)
        }
        // Posting again with an id already shown replaces that notification instead of adding a
        // new one.
        manager.notify(
                notificationId ?: UUID.randomUUID().hashCode(),
                notificationBuilder.build())
        Analytics.Notifications.trackShowNotification(channelId)
    }

    /**
     * Every tap opens MainActivity and carries a type ("firebase", "alerts" or "news") plus an
     * optional name, which is the update title or news headline and null for alerts.
     */
    private fun buildIntent(context: Context,
                            notificationType: String,
                            notificationName: String?) =
            Intent(context, MainActivity::class.java).apply {
                putExtra("EXTRA_NOTIFICATION_TYPE", notificationType)
                putExtra("EXTRA_NOTIFICATION_NAME", notificationName)
            }

    /**
     * id is both the notification id and part of the request code, so re-sending the same id
     * replaces both the shown update and its tap extras.
     */
    fun showUpdateNotification(context: Context, id: Int, title: String, text: String) {
        val intent = buildIntent(context, "firebase", title)
        // The request code comes from channel plus id, e.g.
        // "io.fendarex.hodler.updates7".hashCode(). Each update then keeps its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras when the same code recurs.
        val pendingIntent = PendingIntent.getActivity(context,
                ("io.fendarex.hodler.updates" + id).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        showNotification(context,
                "io.fendarex.hodler.updates", null,
                pendingIntent,
                id, title, text)
    }

    fun showPriceAlertNotification(context: Context, priceAlert: PriceAlert) {
        Logs.logAlerts(this, "showPriceAlertNotification: url = $priceAlert")
        val intent = buildIntent(context, "alerts", null)
        intent.putExtra("EXTRA_PRICE_ALERT_ID", priceAlert.id)
        intent.putExtra("EXTRA_PRICE_ALERT_FROM_SYMBOL", priceAlert.fromCurrency)
        intent.putExtra("EXTRA_PRICE_ALERT_TO_SYMBOL", priceAlert.toCurrency)
        // The request code is the hash of the channel id plus the alert id, so each alert keeps
        // its own PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context,
                ("io.fendarex.hodler.price_alerts" + priceAlert.id).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Direction chooses only the wording resource; both branches format the same targetPrice.
        val pair = when (priceAlert.direction()) {
            is AlertDirection.Above -> Pair(R.string.price_alert_notification_above, priceAlert.targetPrice)
            is AlertDirection.Below -> Pair(R.string.price_alert_notification_below, priceAlert.targetPrice)
        }
        val priceText = PriceFormatUtils.formatCurrencyValue(pair.second, priceAlert.toCurrency)
        val title = "${priceAlert.fromCurrency}/${priceAlert.toCurrency}"
        // Text is the above or below sentence with the formatted price, a space, and the time
        // elapsed since triggeredAt. ".\n" and the note are added only when the note is non-empty.
        val text = context.getString(pair.first, priceText) +
                " " + DateFormatUtils.formatTimeElapsed(context, priceAlert.triggeredAt) +
                (if (priceAlert.note.isNullOrEmpty()) "" else ".\n" + priceAlert.note)
        // The alert id's hash is the notification id, so the same alert triggering again replaces
        // its earlier notification.
        showNotification(context,
                "io.fendarex.hodler.price_alerts", null, pendingIntent,
                priceAlert.id.hashCode(),
                title, text)
        Analytics.Notifications.trackShowPriceAlertNotification(priceAlert.fromCurrency, priceAlert.toCurrency)
    }

    fun showNewsNotification(context: Context, news: NewsItem, picture: Bitmap? = null) {
        Logs.logNewsNotifications(this, "showNewsNotification: id = ${news.id}")
        val intent = buildIntent(context, "news", news.title)
        // A missing id, url or source is sent as an empty string rather than null.
        intent.putExtra("EXTRA_NEWS_ID", news.id ?: "")
        intent.putExtra("EXTRA_NEWS_URL", news.url ?: "")
        intent.putExtra("EXTRA_NEWS_SOURCE", news.sourceId ?: "")
        intent.putExtra("EXTRA_NEWS_WITH_IMAGE", picture != null)
        // With a null news.id, the string becomes "io.fendarex.hodler.newsnull". All id-less news
        // then share one request code, and FLAG_UPDATE_CURRENT overwrites their extras with the
        // latest item's.
        val pendingIntent = PendingIntent.getActivity(context,
                ("io.fendarex.hodler.news" + news.id).hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // The large icon is the source's logo decoded from resources when idToLogoDrawable returns
        // one; otherwise it stays null.
        val largeIcon =
                ApiNewsSource.idToLogoDrawable(news.sourceId)?.let {
                    BitmapFactory.decodeResource(context.resources, it)
                }
        // The title is the source name and the body is the headline, with null turned into an
        // empty string. The shown time is the publish time in milliseconds, and a null id leads to
        // a random notification id.
        showNotification(context,
                "io.fendarex.hodler.news", null, pendingIntent,
                news.id?.hashCode(), news.sourceName.orEmpty(), news.title.orEmpty(), news.publishedAt?.time,
                picture, largeIcon)
        Analytics.Notifications.trackShowNewsNotification(news.id, news.sourceId, picture != null)
    }

    /**
     * Does the same as cancelAllNotifications.
     */
    fun clearNotifications(context: Context) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            manager.activeNotifications.forEach {
                manager.cancel(it.id)
            }
        } else {
            manager.cancelAll()
        }
    }
}
