/*
 * Manages the sixth box of a six-box code entry on TakePhoneNumber. When that box is emptied,
 * focus moves back to the fifth box. After each edit, the verify button is shown only if all six
 * boxes hold text, and hidden otherwise. Views are looked up on the activity at every call, so the
 * watcher keeps no state beyond the activity reference.
 */
package com.app.ehealthai.ui.activities

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.app.ehealthai.R

class Num6Watcher(val activity: TakePhoneNumber) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {

        // This reads the num_6 box itself rather than s. A deletion that empties it hands focus
        // back to num_5, so the user can keep erasing backwards through the boxes.
        if (activity.findViewById<EditText>(R.id.num_6).text.toString().isEmpty())
        {
            activity.findViewById<EditText>(R.id.num_5).requestFocus()
        }

        Log.e("value" , "added for 6")

        // The verify button is shown only once all six digits are filled in.
        if (activity.findViewById<EditText>(R.id.num_1).text.isNotEmpty() && activity.findViewById<EditText>(
                R.id.num_2
            ).text.isNotEmpty() && activity.findViewById<EditText>(R.id.num_3).text.isNotEmpty() && activity.findViewById<EditText>(
                R.id.num_4
            ).text.isNotEmpty() && activity.findViewById<EditText>(R.id.num_5).text.isNotEmpty() && activity.findViewById<EditText>(
                R.id.num_6
            ).text.isNotEmpty()
        ) {

            activity.findViewById<Button>(R.id.verify_code_btn)
                .visibility = View.VISIBLE


        } else {

            activity.findViewById<Button>(R.id.verify_code_btn)
                .visibility = View.GONE
        }



    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {


    }

    /**
     * This repeats the all-six-filled check from afterTextChanged, so each edit sets the button's
     * visibility twice. Both checks reach the same result.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        s?.length

        if (activity.findViewById<EditText>(R.id.num_1).text.isNotEmpty() && activity.findViewById<EditText>(
                R.id.num_2
            ).text.isNotEmpty() && activity.findViewById<EditText>(R.id.num_3).text.isNotEmpty() && activity.findViewById<EditText>(
                R.id.num_4
            ).text.isNotEmpty() && activity.findViewById<EditText>(R.id.num_5).text.isNotEmpty() && activity.findViewById<EditText>(
                R.id.num_6
            ).text.isNotEmpty()
        ) {


            activity.findViewById<Button>(R.id.verify_code_btn)
                .visibility = View.VISIBLE


        } else {
            activity.findViewById<Button>(R.id.verify_code_btn)
                .visibility = View.GONE
        }

    }
}
