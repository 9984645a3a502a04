/*
 * Binds a caller-owned list of appointment records into card rows, each showing a coloured status,
 * the doctor's name and specialty, a description, the date, a formatted time and a doctor photo
 * loaded through Glide. Each bind reads appointmentsList directly, so changes to the list appear
 * only after the adapter is notified. The Join Now button opens AllowVideoPermissions with a
 * video-call URL built from the record's room id. Tapping the card sends sixteen values from that
 * record to the showDetails callback, which decides what happens next.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.MyAppointmentDetails
import com.app.ehealthai.ui.activities.AllowVideoPermissions
import com.app.ehealthai.utils.convertTimeFormat
import com.bumptech.glide.Glide
import de.hdodenhof.circleimageview.CircleImageView

/**
 * showDetails receives, in this order: doctor id, doctor full name, appointment id, record id,
 * chat room id, date, raw time, appointment type, doctor notes, status, rating number, comments,
 * rating, image name, description and specialty; only the fifteenth, description, is typed
 * nullable.
 */
class MyAppointmentsRecyclerViewAdapter(
    val context: Context,
    val appointmentsList: ArrayList<MyAppointmentDetails>,
    var showDetails: (String, String, String, String, String, String, String, String, String, String, String, String, String, String,String?,String) -> Unit
) :
    RecyclerView.Adapter<MyAppointmentsRecyclerViewAdapter.ViewHolder>() {

    /**
     * Each view is found on first access and then cached, so later binds of a recycled holder skip
     * the lookup.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appointmentTime: TextView by lazy {
            itemView.findViewById(R.id.my_appointment_time)
        }
        val doctorName: TextView by lazy {
            itemView.findViewById(R.id.my_appointment_doctor_name)
        }
        val appointmentDate: TextView by lazy {
            itemView.findViewById(R.id.my_appointment_date)
        }

        val detailsText: TextView by lazy {
            itemView.findViewById(R.id.details)
        }

        val appointmentCard: CardView by lazy {
            itemView.findViewById(R.id.appointment_card)
        }

        val docImage: CircleImageView by lazy {
            itemView.findViewById(R.id.docimage)
        }

        val aptstatus: TextView by lazy {
            itemView.findViewById(R.id.aptstatus)
        }

        val aptstatustxt: TextView by lazy {
            itemView.findViewById(R.id.aptstatustxt)
        }

        val joinnow: Button by lazy {
            itemView.findViewById(R.id.joinnow)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing false lets RecyclerView attach the row itself while the parent still supplies
        // layout params.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_my_appointments_recycler_view, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return appointmentsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both are assigned only inside the card click lambda, so each tap sets them again from
        // the current record.
        var rating: String
        var review: String
        // Status matching is case-sensitive and accepts only these two spellings. Any other value,
        // such as "OPEN", falls through to the red default. Only a closed one hides Join Now, so
        // a recycled row shows it again.
        holder.joinnow.visibility = View.VISIBLE
        if((appointmentsList[position].apptstatus.equals("open") || appointmentsList[position].apptstatus.equals("Open"))){
            holder.aptstatustxt.setTextColor(Color.parseColor("#0BA34E"))
        }
        else if((appointmentsList[position].apptstatus.equals("closed") || appointmentsList[position].apptstatus.equals("Closed"))){
            holder.aptstatustxt.setTextColor(Color.parseColor("#3374FF"))
            holder.joinnow.visibility = View.GONE
        }
        else{
            holder.aptstatustxt.setTextColor(Color.parseColor("#DD5959"))
        }
        holder.aptstatus.text = "Status: "
        holder.aptstatustxt.text = appointmentsList[position].apptstatus
        holder.doctorName.text =
            appointmentsList[position].dfname + " " + appointmentsList[position].dlname + " (" + appointmentsList[position].specialty + ")"
        // A null description, the literal text "null" or an empty string all display as "None".
        if(appointmentsList[position].description == null || appointmentsList[position].description.equals("null") || appointmentsList[position].description.equals("")){
            holder.detailsText.text = "None"
        }
        else{
            holder.detailsText.text = appointmentsList[position].description
        }
        holder.appointmentDate.text = "Date: " + appointmentsList[position].apptdate
        // Only the displayed time is converted; showDetails gets appttime unchanged.
        holder.appointmentTime.text = "Time:" + convertTimeFormat(appointmentsList[position].appttime,null)
        Log.e("Doc pic",appointmentsList[position].image_name)

        // The URL is the profilepicd string resource with image_name appended; if loading fails,
        // doctor_icon is shown.
        Glide.with(context)
            .load(
                context.resources.getString(R.string.profilepicd) + appointmentsList[position].image_name
            )
            .error(context.resources.getDrawable(R.drawable.doctor_icon))
            .into(holder.docImage)
// The lambda reads the list at the position captured when this row was bound, not at the holder's
// current adapter position.
holder.joinnow.setOnClickListener {
    val intent = Intent(context, AllowVideoPermissions::class.java)
    intent.putExtra(
        "url",
        "https://clinic.example/emr/restapi_admin/index.php/videocall?roomid=" + appointmentsList[position].roomid
    )
    context.startActivity(intent)
}
        // For patient id 12 and doctor id 7, the channel name below is "chat_12_7".
        holder.appointmentCard.setOnClickListener {
            // Chat channel name built from the patient id and the doctor id
            val chatRoomId =
                "chat_" + appointmentsList[position].id.toString() + "_" + appointmentsList[position].doctorid.toString()
            // With no rating number, both rating and review become "0"; otherwise review is the
            // comments field unchanged.
            if(appointmentsList[position].rating_number == null){
                rating = "0"
                review = "0"
            }
            else{
                rating = appointmentsList[position].rating_number
                review = appointmentsList[position].comments
            }
            // Both this click and Join Now rely on the caller-supplied context, since neither
            // starts anything else on its own.
            showDetails(
                appointmentsList[position].doctorid.toString(),
                appointmentsList[position].dfname + " " + appointmentsList[position].dlname,
                appointmentsList[position].apptid.toString(),
                appointmentsList[position].id.toString(),
                chatRoomId,
                appointmentsList[position].apptdate,
                appointmentsList[position].appttime,
                appointmentsList[position].pc_appt_type,
                appointmentsList[position].doctor_notes,
                appointmentsList[position].apptstatus,
                rating,
                review,
                appointmentsList[position].rating,
                appointmentsList[position].image_name,
                appointmentsList[position].description,
                appointmentsList[position].specialty
            )
        }
    }
}
