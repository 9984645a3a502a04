/*
 * Drives the first of six one-character code boxes on the screen from receiver.screen(). Typing a
 * character moves focus to num_2, and after each change the verify button is shown only while all
 * six boxes hold text. Views are looked up again on each callback, so the watcher keeps no state
 * of its own and needs the layout to contain every id it reads.
 */
package com.app.ehealthai.ui.activities

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import com.app.ehealthai.R

internal class Num1Watcher(
    private val receiver: TakePhoneNumberScreen,
    private val imm: InputMethodManager
) : TextWatcher
{
    // Called during an edit and before afterTextChanged. s is the full new content of num_1, so
    // deleting the digit gives an empty s and focus stays here.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {
        val ref = receiver.screen()

        // Move on to the next digit once this one is filled
        if (s != null && s.isNotEmpty())
        {
            ref.findViewById<EditText>(R.id.num_2).requestFocus()
        }

        // Visibility is recomputed on every edit, so clearing any single box, for example num_4
        // becoming "", hides the button again.
        if (ref.findViewById<EditText>(R.id.num_1).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_2).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_3).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_4).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_5).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_6).text.isNotEmpty()
        )
        {
            ref.findViewById<Button>(R.id.verify_code_btn).visibility = View.VISIBLE
        }
        else
        {
            ref.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
    {

    }

    override fun afterTextChanged(s: Editable?)
    {
        val ref = receiver.screen()

        // SHOW_IMPLICIT is a non-forced request to keep the keyboard up for num_2, which the
        // system may decline.
        imm.showSoftInput(ref.findViewById<EditText>(R.id.num_2), InputMethodManager.SHOW_IMPLICIT)

        if (ref.findViewById<EditText>(R.id.num_1).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_2).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_3).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_4).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_5).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_6).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_5).text.isNotEmpty() &&
            ref.findViewById<EditText>(R.id.num_6).text.isNotEmpty()
        )
        {
            ref.findViewById<Button>(R.id.verify_code_btn).visibility = View.VISIBLE
        }
        else
        {
            ref.findViewById<Button>(R.id.verify_code_btn).visibility = View.GONE
        }
    }
}
