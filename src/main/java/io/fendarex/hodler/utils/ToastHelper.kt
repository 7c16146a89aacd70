package io.fendarex.hodler.utils

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.widget.TextView
import android.widget.Toast
import io.fendarex.hodler.R

object ToastHelper {

    /**
     * The lint check is suppressed because the toast is returned unshown; the caller must call
     * show().
     */
    @SuppressLint("ShowToast")
    fun makeToastFromResource(context: Context, @StringRes resId: Int, duration: Int): Toast {
        return makeToast(context, context.getString(resId), duration)
    }

    @SuppressLint("ShowToast")
    fun makeToast(context: Context, text: String, duration: Int): Toast {
        Toast.makeText(context, text, duration).let { toast ->
            // From Android 11 on, an app that targets it gets a text toast without a view, which
            // the system draws; only older toasts carry the default layout styled here.
            toast.view?.setBackgroundResource(R.drawable.rounded_rectangle)
            // This depends on the default layout from makeText containing a TextView with
            // android.R.id.message.
            val textView = toast.view?.findViewById<TextView>(android.R.id.message)
            textView?.setTextColor(ContextCompat.getColor(context, R.color.white86))
            return toast
        }
    }

}
