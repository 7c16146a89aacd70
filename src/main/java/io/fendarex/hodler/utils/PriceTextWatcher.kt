/*
 * Keeps a price EditText starting with a currency symbol and limits it to 10 characters after the
 * symbol. After each edit it removes itself as listener, rewrites the text if needed, and adds
 * itself back, so its own setText calls do not re-enter afterTextChanged. The field is held
 * weakly, and nothing happens once it has been collected.
 */
package io.fendarex.hodler.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference

class PriceTextWatcher(editText: EditText, currencySymbol: String): TextWatcher {
    private val editTextRef = WeakReference<EditText>(editText)
    /**
     * Mutable so the symbol can be changed; the next edit then checks against the new value.
     */
    var currencySymbol: String = currencySymbol

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        editTextRef.get()?.let { editText ->
            var text = editText.text.toString()

            editText.removeTextChangedListener(this@PriceTextWatcher)

            // Only the symbol left: clear the field
            if (text == currencySymbol) {
                text = ""
                editText.setText(text)
            } else if (text.isNotEmpty() && !text.startsWith(currencySymbol)) {
                // If the user deletes the bucks sign, add it again
                if (!text.contains(currencySymbol)) {
                    val cursorPos = editText.selectionStart
                    text = currencySymbol + text
                    editText.setText(text)
                    // Example with "$": deleting the sign leaves "12" with the cursor at 2, which
                    // becomes "$12" with the cursor at 3.
                    editText.setSelection(cursorPos + currencySymbol.length)
                } else {
                    // The symbol is not at the start: drop everything before it
                    val otherCurrencySymbolIndex = text.indexOf(currencySymbol)
                    // Example: "1$5" becomes "$5".
                    text = text.substring(otherCurrencySymbolIndex)
                    editText.setText(text)
                }
            }

            // Check total length and truncate if necessary
            if (text.length > MAX_NUMBER_LENGTH + currencySymbol.length) {
                // With "$" the cap is 11 characters, so "$12345678901" becomes "$1234567890" with
                // the cursor at the end.
                text = text.substring(0, MAX_NUMBER_LENGTH + currencySymbol.length)
                editText.setText(text)
                editText.setSelection(MAX_NUMBER_LENGTH + currencySymbol.length)
            }

            editText.addTextChangedListener(this@PriceTextWatcher)
        }
    }

    companion object {
        private const val MAX_NUMBER_LENGTH = 10
    }
}
