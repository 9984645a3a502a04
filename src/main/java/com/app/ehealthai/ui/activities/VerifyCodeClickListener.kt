/*
 * Builds the six-digit code from the entry boxes, shows the progress bar, and hands the code to
 * the activity with the verificationId fixed when the listener was created.
 */
package com.app.ehealthai.ui.activities

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import com.app.ehealthai.R

class VerifyCodeClickListener(val activity: TakePhoneNumber, val verificationId: String) : View.OnClickListener {
    override fun onClick(view: View)
    {
        // The boxes are joined in order num_1 to num_6, so 1,2,3,4,5,6 gives "123456". An empty
        // box adds nothing and shortens the code. The button is visible only when all six boxes
        // are filled.
        var code = activity.findViewById<EditText>(R.id.num_1).text.toString()
        code += activity.findViewById<EditText>(R.id.num_2).text.toString()
        code += activity.findViewById<EditText>(R.id.num_3).text.toString()
        code += activity.findViewById<EditText>(R.id.num_4).text.toString()
        code += activity.findViewById<EditText>(R.id.num_5).text.toString()
        code += activity.findViewById<EditText>(R.id.num_6).text.toString()
        val progressBar =
            activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)

        progressBar!!.visibility = View.VISIBLE
        Log.e("ID " , verificationId)
        activity.verifyPhoneNumberWithCode(verificationId, code)
    }
}
