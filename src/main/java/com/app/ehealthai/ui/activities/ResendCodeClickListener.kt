/*
 * Re-sends the SMS code to the number typed on TakePhoneNumber, shows the progress bar, and asks
 * the activity to resend using its stored resendToken.
 */
package com.app.ehealthai.ui.activities

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import com.app.ehealthai.R
import com.hbb20.CountryCodePicker

class ResendCodeClickListener (val activity: TakePhoneNumber, val verificationId: String) : View.OnClickListener
{

    override fun onClick(view: View)
    {
        val progressBar =
            activity.findViewById<ProgressBar>(R.id.paymentphprogressBar)
        progressBar!!.visibility = View.VISIBLE
        Log.e("ID " , verificationId)




        val phcode = activity.findViewById<EditText>(R.id.ph_edit).text.toString()

        val ccp = activity.findViewById<CountryCodePicker>(R.id.cc).selectedCountryCode
        // The country code and the local number are joined with no separator, and a plus sign is
        // added. For example, "1" and "5550100" give "+15550100". The verificationId passed in is
        // only logged.
        val phToVerify = ccp + phcode
        activity.resendVerificationCode("+" + phToVerify, activity.resendToken)

    }
}
