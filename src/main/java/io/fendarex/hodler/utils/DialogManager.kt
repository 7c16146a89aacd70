/*
 * Builds AlertDialog objects for confirmations, item menus, feedback, portfolio naming, rating and
 * feature prompts, and returns them without calling show, so callers decide when to display them.
 * Each method takes caller lambdas and calls them from button or list-item clicks, handing back
 * the id it was given, so the object keeps no state between calls. Every builder except the
 * try-new-feature one wraps the context in the same ContextThemeWrapper. Buttons registered with a
 * null listener only close the dialog.
 */
package io.fendarex.hodler.utils

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.util.DisplayMetrics
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import io.fendarex.hodler.R
import io.fendarex.hodler.extensions.hideKeyboard
import io.fendarex.hodler.view.base.BaseActivity
import io.fendarex.hodler.views.RateUsDialog

object DialogManager {

    fun buildBasicDialog(context: Context): AlertDialog {
        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setCancelable(true)
                .setTitle(2131755125)
                .setMessage(2131755124)
                .setPositiveButton(2131755252, null)
                .create()
    }

    /**
     * The possibly null alert name is formatted into the title string. Only the positive button
     * calls onDelete, with the id captured here, while the neutral button just closes the dialog.
     */
    fun buildDeleteAlertDialog(context: Context, alertName: String?, alertId: String, onDelete: (id: String) -> Unit): AlertDialog {
        val message = context.getString(2131755127, alertName)

        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setCancelable(true)
                .setTitle(message)
                .setMessage(2131755126)
                .setPositiveButton(2131755123, DialogInterface.OnClickListener { _, _ ->
                    onDelete(alertId)
                })
                .setNeutralButton(2131755098, null)
                .create()
    }

    /**
     * List positions map to actions: 0 calls onClone and 1 calls onDelete, and any other index
     * does nothing. If the items in the array resource are reordered, these branches must change
     * with them.
     */
    fun buildAlertMenuDialog(context: Context, alertId: String, alertName: String?,
                             onClone: (id: String) -> Unit, onDelete: (id: String) -> Unit): AlertDialog {
        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setCancelable(true)
                .setTitle(alertName)
                .setItems(2130903041, DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        0 -> onClone(alertId)
                        1 -> onDelete(alertId)
                    }
                })
                .create()
    }

    /**
     * onDismiss runs on every dismissal, including after either action button and on cancel, so it
     * does not mean the user declined. Share and feedback are started from the same context passed
     * in.
     */
    fun buildFeedbackDialog(context: Context, onDismiss: () -> Unit): AlertDialog {
        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setCancelable(true)
                .setTitle(2131755138)
                .setMessage(2131755137)
                .setNeutralButton(2131755098, null)
                .setPositiveButton(2131755303, DialogInterface.OnClickListener { _, _ ->
                    ShareUtils.shareApp(context)
                })
                .setNegativeButton(2131755148, DialogInterface.OnClickListener { _, _ ->
                    ShareUtils.sendFeedback(context)
                })
                .setOnDismissListener(DialogInterface.OnDismissListener { onDismiss() })
                .create()
    }

    /**
     * The layout is inflated before the builder so that the positive-button listener can read the
     * EditText from it.
     */
    fun buildCreatePortfolioDialog(context: Context, onCreate: (name: String) -> Unit): AlertDialog {
        val dialogLayout = LayoutInflater.from(context).inflate(2131427374, null)

        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setView(dialogLayout)
                .setCancelable(true)
                .setTitle(2131755188)
                .setPositiveButton(2131755120, DialogInterface.OnClickListener { _, _ ->
                    val portfolioNameEt = dialogLayout.findViewById<EditText>(R.id.portfolioNameEt)
                    // The keyboard is hidden before onCreate runs. The name is passed untrimmed
                    // and may be empty, so callers must validate it.
                    portfolioNameEt.hideKeyboard(dialogLayout.context)
                    onCreate(dialogLayout.findViewById<EditText>(R.id.portfolioNameEt).text.toString())
                })
                .setNeutralButton(2131755098, null)
                .create()
    }

    /**
     * All wiring of the three callbacks lives in RateUsDialog. This method only exposes its
     * alertDialog.
     */
    fun buildRateUsDialog(context: Context, onRated: (rating: Int) -> Unit,
                          onCancelled: () -> Unit, onLater: () -> Unit): AlertDialog {

        return RateUsDialog(context, onRated, onCancelled, onLater).alertDialog
    }

    /**
     * The builder uses the activity directly rather than a wrapped context, and the activity's
     * windowManager is needed later to size the window. Title and text are resource ids set on the
     * inflated views.
     */
    fun buildTryNewFeatureDialog(activity: BaseActivity, titleResId: Int, textResId: Int, onTryClick: () -> Unit, onDismiss: () -> Unit): AlertDialog {
        val dialogView = LayoutInflater.from(activity).inflate(2131427373, null)
        val dialog = AlertDialog.Builder(activity)
                .setCancelable(true)
                .setView(dialogView)
                .setOnDismissListener(DialogInterface.OnDismissListener { onDismiss() })
                .create()

        dialogView.findViewById<TextView>(R.id.tvTryNewFeatureTitle).setText(titleResId)
        dialogView.findViewById<TextView>(R.id.tvTryNewFeatureText).setText(textResId)
        dialogView.findViewById<TextView>(R.id.tvTryNewFeatureTryNow).setOnClickListener {
            // The dismiss listener is cleared first so that tapping "try" runs only onTryClick and
            // not onDismiss as well. Any other way of closing the dialog still calls onDismiss.
            dialog.setOnDismissListener(null)
            dialog.dismiss()
            onTryClick()
        }

        // Widen the dialog to 80% of the screen width once it is shown
        dialog.setOnShowListener {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)

            // For example, a display 1080 px wide gives (1080 * 0.80).toInt() = 864 px.
            val newWidth = (metrics.widthPixels * 0.80f).toInt()
            val layoutParams = WindowManager.LayoutParams()
            // Copying the current attributes keeps the other window settings, and only the width
            // is replaced before they are written back.
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = newWidth
            dialog.window!!.attributes = layoutParams
        }

        return dialog
    }

    /**
     * This mirrors buildDeleteAlertDialog, but cancel sits on the negative button instead of the
     * neutral one, and the asset's strings are used.
     */
    fun buildDeleteAssetDialog(context: Context, assetName: String?, assetId: String, onDelete: (id: String) -> Unit): AlertDialog {
        val message = context.getString(2131755131, assetName)

        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setCancelable(true)
                .setTitle(message)
                .setMessage(2131755130)
                .setPositiveButton(2131755123, DialogInterface.OnClickListener { _, _ ->
                    onDelete(assetId)
                })
                .setNegativeButton(2131755098, null)
                .create()
    }

    /**
     * Position 0 calls onEdit and position 1 calls onDelete, both with assetId. Any other position
     * is ignored.
     */
    fun buildAssetMenuDialog(context: Context, assetId: String, assetName: String?,
                             onEdit: (id: String) -> Unit, onDelete: (id: String) -> Unit): AlertDialog {
        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setCancelable(true)
                .setTitle(assetName)
                .setItems(2130903042, DialogInterface.OnClickListener { _, which ->
                    when (which) {
                        0 -> onEdit(assetId)
                        1 -> onDelete(assetId)
                    }
                })
                .create()
    }

    /**
     * No id is passed because the confirmation covers every alert. The caller's onDelete decides
     * what is removed.
     */
    fun buildDeleteAllAlertsDialog(context: Context, onDelete: () -> Unit): AlertDialog {
        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setCancelable(true)
                .setTitle(2131755129)
                .setMessage(2131755128)
                .setPositiveButton(2131755123, DialogInterface.OnClickListener { _, _ ->
                    onDelete()
                })
                .setNeutralButton(2131755098, null)
                .create()
    }

    /**
     * This dialog has a message but no title. Confirming calls onDelete without arguments.
     */
    fun buildDeletePortfolioDialog(context: Context, onDelete: () -> Unit): AlertDialog {
        return AlertDialog.Builder(ContextThemeWrapper(context, 2131820552))
                .setCancelable(true)
                .setMessage(2131755185)
                .setPositiveButton(2131755123, DialogInterface.OnClickListener { _, _ ->
                    onDelete()
                })
                .setNegativeButton(2131755098, null)
                .create()
    }
}
