/*
 * Handles a click on a nearby-doctor item by putting the doctor's data in a static field on
 * DoctorProfileActivity, then starting that activity with the booking details as intent extras.
 */
package com.app.ehealthai.adapters

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.app.ehealthai.models.NearbyDocElement
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.ui.activities.DoctorProfileActivity
import kotlin.Lazy

class DoctorClickListener(
    private val adapter: NearByDocAdapter,
    private val doctorData: DoctorData,
    private val slotselectedtext: Lazy<TextView>,
    private val interval: Lazy<TextView>,
    private val nbdoc: NearbyDocElement
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The doctor data goes through this static field, not the intent, and it must be set
        // before startActivity.
        DoctorProfileActivity.doctorData = doctorData

        val docint = Intent(adapter.context, DoctorProfileActivity::class.java)
        // Calling value here finds the view if that has not happened yet, so the slot and interval
        // text are the text shown at the moment of the click.
        docint.putExtra("time", slotselectedtext.value.text.toString())
        docint.putExtra("date", adapter.aptdate)
        docint.putExtra("aptype", adapter.aptype)
        docint.putExtra("interval", interval.value.text.toString())
        docint.putExtra("free", adapter.free)
        docint.putExtra("about", nbdoc.about)
        adapter.context.startActivity(docint)
    }
}
