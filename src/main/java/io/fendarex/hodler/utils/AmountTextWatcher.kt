package io.fendarex.hodler.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference
import timber.log.Timber

class AmountTextWatcher(editText: EditText, var coinSymbol: String) : TextWatcher {

    companion object {
        const val MAX_LENGTH_OF_VALUE = 10
    }

    /**
     * Use a weak reference to avoid leaking editText.
     */
    private val editTextRef = WeakReference(editText)


    override fun afterTextChanged(editable: Editable?) {
        val editText = editTextRef.get() ?: return
        var value = editText.text.toString()
        // Detached so the setText calls below don't re-enter afterTextChanged; it is re-attached
        // at the end.
        editText.removeTextChangedListener(this)

        if (Timber.treeCount() > 0) Timber.d("#NEW_ASSET_TEXT_WATCHER: afterTextChanged() -> \"$value\"")
        // save cursor position
        val cursorPos = editText.selectionEnd

        // show empty string when there is none or there is only unit
        if (value == " $coinSymbol" || value == ".") {
            // A lone dot or a bare unit becomes empty, and the unit is not appended to an empty
            // value.
            value = ""
            editText.setText("")
        }

        //  Add unit if user hasn't added, preserving cursor position
        if (value.isNotEmpty() && !value.contains(" $coinSymbol")) {
            value += " $coinSymbol"
            editText.setText(value)
            // The cursor stays where it was, before the appended unit.
            editText.setSelection(cursorPos)
        }

        // Limit the number of characters of the value
        if (value.length > MAX_LENGTH_OF_VALUE + coinSymbol.length + 1) {
            // Example with coinSymbol "BTC": the limit is 10 + 3 + 1 = 14, so "12345678901 BTC"
            // (15 chars) becomes "1234567890 BTC".
            editText.setText(value.substring(0, MAX_LENGTH_OF_VALUE) + " " + coinSymbol)
            editText.setSelection(MAX_LENGTH_OF_VALUE - 1)
        }


        editText.addTextChangedListener(this)
    }


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
}
