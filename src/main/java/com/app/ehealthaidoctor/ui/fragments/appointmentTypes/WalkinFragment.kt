/*
 * Shows the walk-in appointments held in the shared static MyAppointmentsActivityNew.walkinList,
 * reading that list only once, when the view is created. An empty list shows a placeholder image.
 * Otherwise the fragment shows a total count and a RecyclerView, whose adapter gets a click lambda
 * that turns the tapped appointment's fields into Intent extras. The host must implement
 * OnFragmentInteractionListener, or attaching fails. newInstance stores two strings in the
 * arguments Bundle, and onCreate reads them back with the same keys.
 */
package com.app.ehealthaidoctor.ui.fragments.appointmentTypes

import android.content.Context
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
import com.app.ehealthai.ui.activities.AppointmentCsQuery
import com.app.ehealthai.ui.activities.AppointmentDetailsActivity
import com.app.ehealthai.ui.activities.MyAppointmentsActivityNew

/**
 * These keys are used both by newInstance to write the arguments and by onCreate to read them, so
 * the two always match.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WalkinFragment : Fragment() {
    /**
     * Both stay null when the fragment is built without newInstance, because onCreate then finds
     * no arguments.
     */
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached to its host.
     */
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Stays null when walkinList was empty at view creation, because only the non-empty branch
     * builds it.
     */
    var appointmentsRecyclerViewAdapter: MyAppointmentsRecyclerViewAdapter? = null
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
        return inflater.inflate(R.layout.fragment_appointment_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The choice between the placeholder and the list, and the count text, are computed here
        // once and are not recomputed on later changes to walkinList.
        if(MyAppointmentsActivityNew.walkinList.isEmpty()){

            //Set layout for no appointments
            view.findViewById<ImageView>(R.id.no_appointments_img).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.appointment_numbers).visibility = View.GONE

        } else {

            //Set layout for having appointments
            view.findViewById<ImageView>(R.id.no_appointments_img).visibility = View.GONE
            view.findViewById<TextView>(R.id.appointment_numbers).visibility = View.VISIBLE
            // For example, three walk-in entries give "Total Appointments:  3", with two spaces
            // before the number.
            view.findViewById<TextView>(R.id.appointment_numbers).text="Total Appointments:  "+MyAppointmentsActivityNew.walkinList.size

            //OnClick Listener
            val onClickListener = { doctorId: String?,doctorName: String?, appointmentId: String?,patientId: String?,roomId: String,
                                    apptDate: String,apptTime: String,type: String,docnotes: String,
                                    apptstatus: String,rating: String,review: String,ratingdoc: String,
                                    image_name: String,description: String?,speciality: String? ->
                if(MyAppointmentsActivityNew.csquery != ""){
                    // Any csquery value other than the empty string sends the tap to
                    // AppointmentCsQuery. Both branches put the same extras, so a new field must
                    // be added to both.
                    val intent = Intent(context, AppointmentCsQuery::class.java)
                    intent.putExtra("doctorId", doctorId)
                    intent.putExtra("doctorName", doctorName)
                    intent.putExtra("appointmentId", appointmentId)
                    intent.putExtra("patientId", patientId)
                    intent.putExtra("roomId", roomId)
                    intent.putExtra("apptDate", apptDate)
                    intent.putExtra("apptTime", apptTime)
                    intent.putExtra("type", type)
                    // "facility" gets the same type value as "type", so a receiver reading either
                    // key sees the same string.
                    intent.putExtra("facility", type)
                    intent.putExtra("docnotes", docnotes)
                    intent.putExtra("apptstatus", apptstatus)
                    intent.putExtra("rating", rating)
                    intent.putExtra("review", review)
                    intent.putExtra("ratingdoc", ratingdoc)
                    intent.putExtra("image_name", image_name)
                    intent.putExtra("description", description)
                    // The key is spelled "specialty", unlike the speciality parameter, so a
                    // receiver must use this spelling.
                    intent.putExtra("specialty", speciality)
                    // Started without a request code, so this screen returns no result to the
                    // fragment, unlike the details branch.
                    startActivity(intent)
                } else {
                    val intent = Intent(context, AppointmentDetailsActivity::class.java)
                    intent.putExtra("doctorId", doctorId)
                    intent.putExtra("doctorName", doctorName)
                    intent.putExtra("appointmentId", appointmentId)
                    intent.putExtra("patientId", patientId)
                    intent.putExtra("roomId", roomId)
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
                    // Request code 0 lets AppointmentDetailsActivity send a result back to this
                    // fragment.
                    startActivityForResult(intent, 0)
                }



            }

            //Initiate Recycler View
            view.findViewById<RecyclerView>(R.id.appointment_type_recycler_view).layoutManager = LinearLayoutManager(context)
            // context!! throws if the fragment has no context. The adapter gets the same
            // walkinList instance that was checked above, together with the click lambda.
            appointmentsRecyclerViewAdapter = MyAppointmentsRecyclerViewAdapter(context!!, MyAppointmentsActivityNew.walkinList, onClickListener)
            view.findViewById<RecyclerView>(R.id.appointment_type_recycler_view).adapter = appointmentsRecyclerViewAdapter
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checking at attach time makes a host that lacks the interface fail at once, instead of
        // at a later callback.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference stops the fragment from keeping the detached host alive.
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(docExtension: String)
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WalkinFragment().apply {
                // Values go in the arguments Bundle rather than straight into the fields, because
                // the framework keeps arguments when it recreates the fragment, and onCreate then
                // restores them.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

}
