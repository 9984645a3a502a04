/*
 * Checks that a time slot has been chosen in a doctor row, then opens
 * AppointmentConfirmationActivity with the booking details. Row views come in through Lazy
 * wrappers. The doctor is stored on DoctorProfileActivity's static field before the launch. The
 * slot's end time is worked out from its "HH:mm" tag plus the interval in minutes. Doctor,
 * facility, fee and the adapter's aptdate, aptype and free values all travel as intent extras.
 */
package com.app.ehealthai.adapters

import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.app.ehealthai.models.NearbyDocElement
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.ui.activities.AppointmentConfirmationActivity
import com.app.ehealthai.ui.activities.DoctorProfileActivity
import com.app.ehealthai.utils.convertTimeFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.Lazy

class BookNowClickListener(private val adapter: NearByDocAdapter, private val slotSelectedText: Lazy<TextView>, private val timeSelected: Lazy<TextView>, private val latTextView: Lazy<TextView>, private val lngTextView: Lazy<TextView>, private val doctorData: DoctorData?, private val slotSelectedTag: Lazy<TextView>, private val interval: Lazy<TextView>, private val nbdoc: NearbyDocElement) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // Both checks show the same toast, so the launch needs a non-empty slot label and a
        // non-empty "Selected Time" line.
        if (slotSelectedText.value.text.toString().equals("")) {
            Toast.makeText(adapter.context, "Time Slot must be selected", Toast.LENGTH_LONG).show()
        } else {
            if (timeSelected.value.text.toString().equals("")) {
                Toast.makeText(adapter.context, "Time Slot must be selected", Toast.LENGTH_LONG).show()
            } else {
                // This is set before the fee block because that block reads the doctor back from
                // this static field.
                DoctorProfileActivity.doctorData = doctorData
                val i = Intent(
                    adapter.context,
                    AppointmentConfirmationActivity::class.java
                )
                // If anything in the try fails, the fee becomes "0" and the symbol stays "Rs".
                // This covers a null doctor or an empty fee list.
                var doctorFee = "0"
                var feeSymbol = "Rs"
                try {
                    doctorFee = DoctorProfileActivity.doctorData!!.fee[0].fee_amount
                    feeSymbol = DoctorProfileActivity.doctorData!!.fee[0].symbol
                } catch (e: Exception) {
                    doctorFee = "0"
                }

                // End time is the slot start plus the slot interval in minutes
                val time = slotSelectedTag.value.text.toString()
                // The tag must hold numeric hour and minute parts split by a colon; anything else
                // throws here, outside any catch.
                val parts = time.split(":")
                val sdf = SimpleDateFormat("HH:mm")
                // Calendar only carries the time here. Adding minutes rolls past midnight, so
                // 09:30 plus 15 gives "09:45" and 23:30 plus 45 gives "00:15".
                val c = Calendar.getInstance()
                c[Calendar.HOUR_OF_DAY] = parts[0].toInt()
                c[Calendar.MINUTE] = parts[1].toInt()
                // The interval text must be a whole number of minutes, or toInt throws.
                c.add(Calendar.MINUTE, interval.value.text.toString().toInt())
                val endTime = sdf.format(c.time)
                val wholeTime = convertTimeFormat(
                    slotSelectedTag.value.text.toString(),
                    null
                ) + " - " + convertTimeFormat(endTime, null)
                // A null doctorData gets through the fee block's catch but throws on this line.
                i.putExtra("doctorId", doctorData!!.id.toString())
                // The name comes from nbdoc, while the other doctor fields come from doctorData.
                i.putExtra("doctorName", nbdoc.fname + " " + nbdoc.lname)
                i.putExtra("appointmentDate", adapter.aptdate)
                i.putExtra("facilityId", doctorData.facility_id.toString())
                i.putExtra("specialtyId", doctorData.specialty_id.toString())
                i.putExtra("facilityName", doctorData.facility_name)
                // startTime is the raw tag; only wholeTime goes through convertTimeFormat.
                i.putExtra("startTime", slotSelectedTag.value.text.toString())
                i.putExtra("interval", interval.value.text.toString())
                i.putExtra("wholeTime", wholeTime)
                i.putExtra("doctor_speciality", doctorData.specialty)
                i.putExtra("appType", adapter.aptype)
                i.putExtra("lat", doctorData.pc_lat)
                i.putExtra("lon", doctorData.pc_lng)
                i.putExtra("fee", doctorFee)
                i.putExtra("currency", feeSymbol)
                i.putExtra("free", adapter.free)
                adapter.context.startActivity(i)
            }
        }
    }

}
