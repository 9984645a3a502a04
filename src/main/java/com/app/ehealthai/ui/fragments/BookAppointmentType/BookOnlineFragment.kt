/*
 * Shows one booking tab: the open slots for a doctor's day in a list, or a "no appointments"
 * message when there are none. The slot list and visit type come from two overridable members, so
 * a subclass can reuse the whole screen for another visit type. When a slot is tapped, the
 * adapter's callback builds the confirmation screen's intent. That intent combines the slot's
 * times with doctor and date values read through the DoctorProfileActivity and
 * BookAppointmentActivity classes, not through instances. Those values must be set before this
 * fragment's view is created and a slot is tapped.
 */
package com.app.ehealthai.ui.fragments.BookAppointmentType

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
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [BookOnlineFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
open class BookOnlineFragment : Fragment() {
    /** The tab's open slots and visit type; BookWalkinFragment shows the walk-in ones. */
    protected open val openSlots get() = BookAppointmentActivity.openOnlineList
    /**
     * Sent as the "appType" extra and picks the fee list: "online" reads online_fee, and any other
     * value reads walkin_fee.
     */
    protected open val appType = "online"
    /**
     * Filled from the arguments in onCreate; stays null when the fragment was built without
     * arguments.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Stays null when there are no open slots, because the adapter is only built in the non-empty
     * branch.
     */
    var appointmentsRecyclerViewAdapter: BookAppointmentRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_appointment_type, container, false)
    }

    /**
     * Slot emptiness is checked once per view creation, so the list must already be filled when
     * the view is built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appointmentNumbers = view.findViewById<TextView>(R.id.appointment_numbers)
        // The count line is hidden on this tab whatever the slot list holds.
        appointmentNumbers.visibility = View.GONE

        // With no slots, the recycler view gets no layout manager or adapter.
        if (openSlots.isEmpty()){
            // no appointments available
            val textView = view.findViewById<TextView>(R.id.no_appointments_text)
            textView.visibility = View.VISIBLE
        }
        else {
            val textView = view.findViewById<TextView>(R.id.no_appointments_text)
            textView.visibility = View.GONE
            val recyclerView = view.findViewById<RecyclerView>(R.id.appointment_type_recycler_view)
            recyclerView.layoutManager = LinearLayoutManager(context)

            // Read once here and captured by the callback. Its `!!` runs only on a tap, so a null
            // doctor fails then rather than while the view is built.
            val doctorData = DoctorProfileActivity.doctorData

            // `context!!` throws if the view is created while the fragment is detached. The
            // callback receives the tapped slot's interval, start time and whole time.
            appointmentsRecyclerViewAdapter = BookAppointmentRecyclerViewAdapter(
                context!!,
                BookAppointmentActivity.interval,
                openSlots
            ) { interval, startTime, wholeTime ->
                val intent = Intent(context, AppointmentConfirmationActivity::class.java)
                // Numeric ids are sent as strings, e.g. id 42 becomes "42".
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
                intent.putExtra("appType", appType)
                intent.putExtra("lat", doctorData.pc_lat)
                intent.putExtra("lon", doctorData.pc_lng)
                // The first fee entry of this tab's visit type is sent, for both amount and
                // currency. The list must hold at least one entry, or this throws.
                intent.putExtra("fee", if (appType == "online") doctorData.online_fee[0].fee_amount else doctorData.walkin_fee[0].fee_amount)
                intent.putExtra("currency", if (appType == "online") doctorData.online_fee[0].symbol else doctorData.walkin_fee[0].symbol)
                // The "free" value is passed on from the hosting activity's own intent and is null
                // when that intent lacks it.
                intent.putExtra("free", activity!!.intent.getStringExtra("free"))
                startActivity(intent)
            }
            recyclerView.adapter = appointmentsRecyclerViewAdapter
        }
    }

    companion object {
        /**
         * Lets Java call BookOnlineFragment.newInstance directly. It always builds a
         * BookOnlineFragment, never a subclass.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BookOnlineFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
