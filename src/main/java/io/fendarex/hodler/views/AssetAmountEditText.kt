/*
 * An EditText that keeps the caret and selection in front of a coin symbol suffix when coinSymbol
 * is set and appears in the text; otherwise selection behaves normally.
 */
package io.fendarex.hodler.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class AssetAmountEditText : EditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    constructor(context: Context, attr: AttributeSet, i: Int) : super(context, attr, i)

    var coinSymbol: String? = null

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        // Keeps the selection out of the trailing coin symbol
        if (coinSymbol != null && !coinSymbol.isNullOrEmpty() && text.contains(coinSymbol!!) && selEnd > text.length - coinSymbol!!.length - 1) {
            // For example, "1.5 BTC" (7 chars) with symbol "BTC" gives 7 - 3 - 1 = 3, the position
            // just before the space.
            val selectionEnd = text.length - coinSymbol!!.length - 1
            // A caret moves to that limit, and a range keeps its start but is cut off there. The
            // nested callback this triggers falls through to super, because its end no longer
            // passes the limit.
            this.setSelection(if (selStart == selEnd) selectionEnd else selStart, selectionEnd)
        } else {
            super.onSelectionChanged(selStart, selEnd)
        }
    }
}
