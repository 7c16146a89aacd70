/*
 * Adds keyboard and visibility helpers to views; hidden views are set to GONE, so they also give
 * up their layout space.
 */
package io.fendarex.hodler.extensions

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.showKeyboard(context: Context) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(this, 0)
}

fun View.hideKeyboard(context: Context) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(windowToken, 0)
}

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Only VISIBLE counts, so INVISIBLE views also report false.
 */
fun View.isVisible() = visibility == View.VISIBLE

/**
 * The property form of isVisible() and setVisible().
 */
var View.isVisible: Boolean
    /**
     * JvmName keeps these accessors from clashing on the JVM with the isVisible() and setVisible()
     * functions.
     */
    @JvmName("isVisibleProperty") get() = isVisible()
    @JvmName("setVisibleProperty") set(value) = setVisible(value)
