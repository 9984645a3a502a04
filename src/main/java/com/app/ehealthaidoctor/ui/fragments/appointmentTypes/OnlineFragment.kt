/*
 * Reads the host's static onlineList once in onViewCreated, so the tab shows the list as it stood
 * when its view was made. An empty list shows the placeholder image and hides the count. Otherwise
 * the count is shown, and each row's click handler packs the appointment into extras for
 * AppointmentDetailsActivity, started for a result with request code 0.
 */
package com.app.ehealthaidoctor.ui.fragments.appointmentTypes

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.MyAppointmentsRecyclerViewAdapter
import com.app.ehealthai.ui.activities.AppointmentDetailsActivity
import com.app.ehealthai.ui.activities.MyAppointmentsActivity
import com.app.ehealthai.ui.activities.unRatedActivity

/**
 * The Online tab beside WalkinFragment: the selected day's video visits that the host screen
 * (MyAppointmentsActivity or unRatedActivity) split into its onlineList. A tap opens the
 * appointment's details.
 */
class OnlineFragment : Fragment() {

    /**
     * Stays null when the list is empty, since the adapter is created only in the non-empty
     * branch.
     */
    var appointmentsRecyclerViewAdapter: MyAppointmentsRecyclerViewAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_appointment_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any host other than unRatedActivity, including a null activity, falls back to
        // MyAppointmentsActivity's list.
        val onlineList = if (activity is unRatedActivity) unRatedActivity.onlineList else MyAppointmentsActivity.onlineList

        if (onlineList.isEmpty()) {
            view.findViewById<ImageView>(R.id.no_appointments_img).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.appointment_numbers).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.no_appointments_img).visibility = View.GONE
            view.findViewById<TextView>(R.id.appointment_numbers).visibility = View.VISIBLE
            // For example, three visits show "Total Appointments:  3", with two spaces before the
            // number.
            view.findViewById<TextView>(R.id.appointment_numbers).text = "Total Appointments:  " + onlineList.size

            // The sixteen parameters must match the order in which
            // MyAppointmentsRecyclerViewAdapter calls the handler, and only description may be
            // null. type is put under both "type" and "facility", and speciality is put under the
            // key "specialty".
            val onClickListener = { Doctor_id: String, Doctor_Name: String, AppointmentId: String, PatientId: String, RoomId: String,
                                    apptDate: String, apptTime: String, type: String, docnotes: String,
                                    apptstatus: String, rating: String, review: String, ratingdoc: String,
                                    image_name: String, description: String?, speciality: String ->
                val intent = Intent(context, AppointmentDetailsActivity::class.java)
                intent.putExtra("doctorId", Doctor_id)
                intent.putExtra("doctorName", Doctor_Name)
                intent.putExtra("appointmentId", AppointmentId)
                intent.putExtra("patientId", PatientId)
                intent.putExtra("roomId", RoomId)
                intent.putExtra("apptDate", apptDate)
                intent.putExtra("apptTime", apptTime)
                intent.putExtra("type", type)
                intent.putExtra("facility", type)
                intent.putExtra("docnotes", docnotes)
                intent.putExtra("apptstatus", apptstatus)
                intent.putExtra("rating", rating)
                intent.putExtra("review", review)
                intent.putExtra("ratingdoc", ratingdoc)
                intent.putExtra("image_name", image_name)
                intent.putExtra("description", description)
                intent.putExtra("specialty", speciality)
                startActivityForResult(intent, 0)
            }

            // The layout manager is set only in this branch, so an empty list leaves the
            // RecyclerView with neither a manager nor an adapter.
            view.findViewById<RecyclerView>(R.id.appointment_type_recycler_view).layoutManager = LinearLayoutManager(context)
            appointmentsRecyclerViewAdapter = MyAppointmentsRecyclerViewAdapter(requireContext(), onlineList, onClickListener)
            view.findViewById<RecyclerView>(R.id.appointment_type_recycler_view).adapter = appointmentsRecyclerViewAdapter
        }
    }
}
