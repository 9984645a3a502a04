package com.app.ehealthaidoctor.ui.fragments.BookAppointmentType

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.BookAppointmentRecyclerViewAdapter
import com.app.ehealthai.ui.activities.AppointmentConfirmationActivity
import com.app.ehealthai.ui.activities.BookAppointmentActivity
import com.app.ehealthai.ui.activities.DoctorProfileActivity

/**
 * Walk-in tab of BookAppointmentActivity: the open walk-in slots of the chosen date, each booked
 * through AppointmentConfirmationActivity, as BookOnlineFragment does for online slots.
 */
class BookWalkinFragment : Fragment() {
    var appointmentsRecyclerViewAdapter: BookAppointmentRecyclerViewAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_appointment_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.appointment_numbers).visibility = View.GONE

        val textView = view.findViewById<TextView>(R.id.no_appointments_text)
        if (BookAppointmentActivity.openWalkinList.isEmpty()) {
            textView.visibility = View.VISIBLE
        } else {
            textView.visibility = View.GONE
            val recyclerView = view.findViewById<RecyclerView>(R.id.appointment_type_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(context)

            val doctorData = DoctorProfileActivity.doctorData

            appointmentsRecyclerViewAdapter = BookAppointmentRecyclerViewAdapter(
                context!!,
                BookAppointmentActivity.interval,
                BookAppointmentActivity.openWalkinList
            ) { interval, startTime, wholeTime ->
                val intent = Intent(context, AppointmentConfirmationActivity::class.java)
                intent.putExtra("doctorId", doctorData!!.id.toString())
                intent.putExtra("doctorName", doctorData.fname + " " + doctorData.lname)
                intent.putExtra("appointmentDate", BookAppointmentActivity.appointmentDate)
                intent.putExtra("facilityId", doctorData.facility_id.toString())
                intent.putExtra("specialtyId", doctorData.specialty_id.toString())
                intent.putExtra("facilityName", doctorData.facility_name)
                intent.putExtra("startTime", startTime)
                intent.putExtra("interval", interval)
                intent.putExtra("wholeTime", wholeTime)
                intent.putExtra("doctor_speciality", doctorData.specialty)
                intent.putExtra("appType", "walkin")
                intent.putExtra("lat", doctorData.pc_lat)
                intent.putExtra("lon", doctorData.pc_lng)
                intent.putExtra("fee", doctorData.fee[0].fee_amount)
                intent.putExtra("currency", doctorData.fee[0].symbol)
                intent.putExtra("free", activity!!.intent.getStringExtra("free"))
                startActivity(intent)
            }
            recyclerView.adapter = appointmentsRecyclerViewAdapter
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(docExtension: String)
    }
}
