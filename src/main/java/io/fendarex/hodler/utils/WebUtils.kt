/*
 * Opens a URL in a Custom Tab themed with the app's colors and slide animations, adds a share
 * button, and tags the URL with utm_source. If launching throws, it logs the error and falls back
 * to a plain view intent.
 */
package io.fendarex.hodler.utils

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.customtabs.CustomTabsIntent
import io.fendarex.hodler.R

object WebUtils {

    fun openCustomTab(context: Context, url: String) {
        val resources = context.resources

        // Build main intent
        val builder = CustomTabsIntent.Builder().apply {
            // Set animations for tab enter and exit
            setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)
            setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right)

            // Show title
            setShowTitle(true)

            // Set colors
            setToolbarColor(ColorUtils.getThemeColor(context, R.attr.colorPrimary))
            setSecondaryToolbarColor(ColorUtils.getThemeColor(context, R.attr.colorPrimaryDark))
        }

        // Set share action button
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://" + context.packageName))
            // The shared text is the untagged URL, then a blank line, then the share_extra_text
            // string.
            putExtra(Intent.EXTRA_TEXT, url + "\n\n" + resources.getString(R.string.share_extra_text))
        }
        // With the fixed request code 100 and FLAG_UPDATE_CURRENT, every call reuses the same
        // PendingIntent and replaces its extras, so the share text follows the most recent URL.
        val sharePendingIntent = PendingIntent.getActivity(context, 100, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setActionButton(
                BitmapFactory.decodeResource(resources, R.drawable.ic_share_24dp),
                resources.getString(R.string.share),
                sharePendingIntent,
                true
        )

        // Append utm source parameter
        val uri = Uri.parse(url).buildUpon().appendQueryParameter("utm_source", "hodler").build()

        // Open url
        try {
            // Build custom tab
            builder.build().launchUrl(context, uri)
        } catch (e: Exception) {
            Logs.logError(this, e.message ?: "", e)
            // The fallback opens the original URL without the utm_source parameter.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

}
