/*
 * Handles the second code box. A typed character moves focus on to num_3, an emptied box sends
 * focus back to num_1, and each change re-checks whether all six boxes are filled to show or hide
 * the verify button. It works like the first box's watcher and reads every view through
 * receiver.screen() on each call.
 */
package com.app.ehealthai.ui.activities

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import com.app.ehealthai.R

internal class Num2Watcher(
    private val receiver: TakePhoneNumberScreen,
    private val imm: InputMethodManager
) : TextWatcher
{
    // s is the new content of num_2. Only a non-empty value moves focus forward, so a deletion
    // leaves the back step to afterTextChanged.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {
        val ref = receiver.screen()

        // Move on to the next digit once this one is filled
        if (s != null && s.isNotEmpty())
        {
            ref.findViewById<EditText>(R.id.num_3).requestFocus()
        }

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

        // Step back to the previous digit when this one was cleared
        if (ref.findViewById<EditText>(R.id.num_2).text.toString().isEmpty())
        {
            ref.findViewById<EditText>(R.id.num_1).requestFocus()
        }

        // The keyboard request targets num_3 even when focus has just moved back to num_1.
        imm.showSoftInput(ref.findViewById<EditText>(R.id.num_3), InputMethodManager.SHOW_IMPLICIT)

        // The button stays visible only while every box is filled. One empty box, such as num_2
        // after a backspace, hides it.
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
}
