// Stands in for com.mancj.materialsearchbar.MaterialSearchBar (MaterialSearchBar), which is not
// served and can't be had here: a bar that shows its placeholder until tapped, then takes typed
// search text and passes each change to the text watchers added to it. It has no speech input.
package com.mancj.materialsearchbar

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

class MaterialSearchBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val placeHolder = TextView(context)
    private val searchEdit = EditText(context)
    private var speechMode = false

    init {
        val pad = (12 * resources.displayMetrics.density).toInt()
        placeHolder.setPadding(pad, pad, pad, pad)
        searchEdit.isSingleLine = true
        searchEdit.visibility = View.GONE
        addView(placeHolder, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(searchEdit, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener { enableSearch() }
        placeHolder.setOnClickListener { enableSearch() }
    }

    fun setHint(hintText: CharSequence?) {
        searchEdit.hint = hintText
    }

    /** Kept only: this bar has no speech input, so it always takes typed text. */
    fun setSpeechMode(speechMode: Boolean) {
        this.speechMode = speechMode
    }

    fun setPlaceHolder(placeholder: CharSequence?) {
        placeHolder.text = placeholder
    }

    fun addTextChangeListener(textWatcher: TextWatcher) {
        searchEdit.addTextChangedListener(textWatcher)
    }

    private fun enableSearch() {
        placeHolder.visibility = View.GONE
        searchEdit.visibility = View.VISIBLE
        searchEdit.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT)
    }
}
