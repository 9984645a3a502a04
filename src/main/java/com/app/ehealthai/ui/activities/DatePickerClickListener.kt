/*
 * Handles a click by showing a date dialog that opens on today and blocks earlier days. The chosen
 * date is written to the activity in two formats and selected on the horizontal calendar. It then
 * re-runs either the free-doctor lookup or the regular search, depending on the activity's free
 * field.
 */
package com.app.ehealthai.ui.activities

import android.app.DatePickerDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.ehealthai.R
import devs.mulham.horizontalcalendar.HorizontalCalendar
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// Opens a date picker dialog and applies the chosen date to the horizontal calendar and the search
internal class DatePickerClickListener(
    private val activity: FindDoctorNewSearchActivity,
    private val datePicker: HorizontalCalendar
) : View.OnClickListener {
    override fun onClick(v: View) {
        val cal = Calendar.getInstance()
        val year = cal[Calendar.YEAR]
        val month = cal[Calendar.MONTH]
        val day = cal[Calendar.DAY_OF_MONTH]
        // year, month and day make the dialog open on today; month is zero-based, as in
        // Calendar.MONTH.
        val dpd = DatePickerDialog(
            activity, { view, year1, monthOfYear, dayOfMonth ->
                val cal = Calendar.getInstance()
                // The dialog's month is also zero-based, so it goes into Calendar.MONTH unchanged.
                cal.set(Calendar.YEAR, year1)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val displayFormat = SimpleDateFormat("dd,MMM,yyyy",Locale.US)
                val date=displayFormat.format(cal.time)

                activity.findViewById<TextView>(R.id.selecteddate).text=date


                val apiFormat = SimpleDateFormat("yyyy-MM-dd",Locale.US)
                // aptdate holds the yyyy-MM-dd form for requests, while the label shows day, short
                // English month name and year separated by commas.
                activity.aptdate=apiFormat.format(cal.time)

                datePicker.selectDate(cal, true)


                if(activity.free=="yes"){
                        activity.FindFreeDoctors()

                        }else {

                    // Both flags are cleared before the search icon's click handler is triggered,
                    // so the search runs again with the new aptdate.
                    activity.loadmorebuttonclicked=false
                    activity.tolast=false
                    activity.findViewById<ImageView>(R.id.searchdoc).performClick()

                }

            }, year, month, day
        )

        // Days before today are disabled, while today stays selectable.
        dpd.datePicker.minDate = System.currentTimeMillis() - 1000

        dpd.show()
    }
}
