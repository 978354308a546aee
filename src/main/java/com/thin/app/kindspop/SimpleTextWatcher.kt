/*
 * Adapts TextWatcher to one lambda, called on every text change with null text passed as empty;
 * the before and after hooks do nothing.
 */
package com.thin.app.kindspop

import android.text.Editable
import android.text.TextWatcher

internal class SimpleTextWatcher(
    private val onChanged: (CharSequence) -> Unit
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = onChanged(s ?: "")
    override fun afterTextChanged(s: Editable?) = Unit
}
