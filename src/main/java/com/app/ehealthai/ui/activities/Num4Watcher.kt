/*
 * Handles edits in num_4 of the six-field code entry and looks each view up again through
 * outer.activity every time. onTextChanged runs first and uses the new text s to step focus
 * forward. afterTextChanged then reads num_4 directly to step focus back. Both end with the same
 * all-fields check, and a layout lacking any of the looked-up ids makes findViewById return null
 * and the call throw.
 */
package com.app.ehealthai.ui.activities

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import com.app.ehealthai.R

// Moves focus on to num_5 when a digit is typed, back to num_3 when num_4 is emptied,
// and shows the verify button only while all six code fields are filled.
class Num4Watcher(private val outer: TakePhoneNumberHolder, private val imm: InputMethodManager): TextWatcher {
    /**
     * Nothing is done before the change.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Empty or null text, such as after a backspace, does not move focus forward.
        if (s?.isNotEmpty() == true) {
            outer.activity.findViewById<EditText>(R.id.num_5).requestFocus()
        }

        // A single empty field is enough to hide the button. For example, typing into num_4 while
        // num_6 is blank still gives GONE.
        if (outer.activity.findViewById<EditText>(R.id.num_1).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_2).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_3).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_4).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_5).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_6).text.isNotEmpty()) {
            outer.activity.findViewById<Button>(R.id.verify_code_btn).visibility = View.VISIBLE
        } else {
            outer.activity.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // The length is read from num_4 itself rather than from s.
        val num_4_length = outer.activity.findViewById<EditText>(R.id.num_4).text.toString().length
        // A length of zero means the digit was removed, so focus goes back to num_3 for the next
        // deletion.
        if(num_4_length == 0) {
            outer.activity.findViewById<EditText>(R.id.num_3).requestFocus()
        }
        // The keyboard is requested for num_5 after any edit, including a deletion.
        imm.showSoftInput(outer.activity.findViewById(R.id.num_5), InputMethodManager.SHOW_IMPLICIT)

        // This repeats the six-field test after the edit so the button reflects the settled text.
        if (outer.activity.findViewById<EditText>(R.id.num_1).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_2).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_3).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_4).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_5).text.isNotEmpty() && outer.activity.findViewById<EditText>(R.id.num_6).text.isNotEmpty()) {
            outer.activity.findViewById<Button>(R.id.verify_code_btn).visibility = View.VISIBLE
        } else {
            outer.activity.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
        }
    }
}
