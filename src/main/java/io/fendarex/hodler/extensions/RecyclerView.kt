/*
 * Attaches a FirstLastMarginDecorator built from the two margin values to this RecyclerView.
 */
package io.fendarex.hodler.extensions

import android.support.v7.widget.RecyclerView

import io.fendarex.hodler.utils.recyclerview.FirstLastMarginDecorator

fun RecyclerView.addFirstLastMargins(firstMargin: Int, lastMargin: Int) {
    this.addItemDecoration(FirstLastMarginDecorator(firstMargin, lastMargin))
}
