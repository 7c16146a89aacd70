/*
 * Builds Android intents for sharing the app or a coin, writing an email, opening the Telegram
 * channel and rating the app, and starts each one with the given context. The two share methods
 * and sendEmail wrap their intent in a chooser titled with the share string or the email subject,
 * while joinTelegram and rateApp start their view intent directly. storeUrl builds the web store
 * page from the package name and is used both in the shared text and as the rating fallback. The
 * object keeps no state between calls.
 */
package io.fendarex.hodler.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import io.fendarex.hodler.R
import io.fendarex.hodler.utils.deeplink.DeepLinks

object ShareUtils {

    private const val FEEDBACK_EMAIL = "feedback@maker.example"
    private const val COOPERATION_EMAIL = "partners@maker.example"
    private const val TELEGRAM_URL = "https://t.me/hodler_example"

    /**
     * Built from context.packageName, so a build with another application id links to its own
     * store page.
     */
    private fun storeUrl(context: Context) =
            "https://play.google.com/store/apps/details?id=" + context.packageName

    /**
     * Shares the store link followed by the share text.
     */
    fun shareApp(context: Context) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, storeUrl(context) + "\n\n" + context.getString(R.string.share_extra_text))
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
    }

    /**
     * Shares the coin's deep link, with the screenshot at uri when there is one. The receiver may
     * read uri, which the FileProvider serves.
     */
    fun shareCoin(context: Context, uri: Uri?, coinId: Long) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_TEXT, DeepLinks.toCoinUrl(coinId) + "\n\n" + context.getString(R.string.share_extra_text))
            // With a screenshot the MIME type becomes image/png, so image-capable apps are offered
            // while the link text still travels in EXTRA_TEXT; without one the share stays plain
            // text.
            if (uri != null) {
                type = "image/png"
                putExtra(Intent.EXTRA_STREAM, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                type = "text/plain"
            }
        }
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)))
    }

    fun sendFeedback(context: Context) {
        sendEmail(context, FEEDBACK_EMAIL, context.getString(R.string.feedback_email_subject))
    }

    fun shareCooperation(context: Context) {
        sendEmail(context, COOPERATION_EMAIL, context.getString(R.string.cooperation_email_subject))
    }

    private fun sendEmail(context: Context, address: String, subject: String) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme, and the
        // address travels in the URI rather than in an extra.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$address")).apply {
            putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        context.startActivity(Intent.createChooser(intent, subject))
    }

    fun joinTelegram(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(TELEGRAM_URL)))
    }

    /**
     * Opens the app's page in the store app, or in the browser when there is no store app.
     */
    fun rateApp(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl(context))))
        }
    }
}
