/*
 * Handles the tap on the phone-number screen's submit button. It copies the text of ph_edit into
 * the screen's phoneno, shows the progress bar, and passes the appointment fields stored on the
 * screen to submitAppointment.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.EditText
import android.widget.ProgressBar

import com.app.ehealthai.R

internal class PhoneNumberSubmitClickListener(private val receiver: TakePhoneNumberScreen)
    : View.OnClickListener
{
    override fun onClick(v: View)
    {
        val ref = receiver.screen()

        ref.phoneno = ref.findViewById<EditText>(R.id.ph_edit).text.toString()
        ref.findViewById<ProgressBar>(R.id.paymentphprogressBar).visibility = View.VISIBLE
        // Each field read with !! must already be set on the screen when the button is tapped.
        // Otherwise a NullPointerException is thrown here, after the progress bar is already
        // visible.
        if (ref.appType!! == "online")
        {
            ref.findViewById<ProgressBar>(R.id.paymentphprogressBar).visibility = View.VISIBLE
            ref.submitAppointment(
                ref.doctorId!!,
                ref.patientId!!,
                ref.appointmentDate!!,
                ref.startTime!!,
                ref.interval!!,
                ref.description!!,
                ref.appType!!
            )
        }
        else
        {
            ref.findViewById<ProgressBar>(R.id.paymentphprogressBar).visibility = View.VISIBLE
            ref.submitAppointment(
                ref.doctorId!!,
                ref.patientId!!,
                ref.appointmentDate!!,
                ref.startTime!!,
                ref.interval!!,
                ref.description!!,
                ref.appType!!
            )
        }
    }
}
