/*
 * Binds each AppointmentDoctorData to a card that shows the doctor's full name and a photo loaded
 * with Glide, falling back to doctor_icon if loading fails. The photo address is the SharedPrefs
 * "filepath" string followed by the entry's image_name. Tapping a card calls startChat with the
 * doctor id, full name, speciality and image name. The adapter only reads appointmentsList and
 * never changes it.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.AppointmentDoctorData
import com.app.ehealthai.utils.SharedPrefs
import com.bumptech.glide.Glide

class AddChatRecyclerViewAdapter(val context: Context, val appointmentsList:List<AppointmentDoctorData>, var startChat:(id:String,name:String,specialization:String,image:String)->Unit):
    RecyclerView.Adapter<AddChatRecyclerViewAdapter.ViewHolder>(){


    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        // Passing the parent with attachToRoot false applies the row's layout params, and
        // RecyclerView attaches the view itself.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_add_chat_recycler_view,p0,false))
    }

    override fun getItemCount(): Int {
        return  appointmentsList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.doctorName.text = appointmentsList[position].dfname + " " + appointmentsList[position].dlname
        // Logs the doctor id at error level on every bind.
        Log.e("doctor id=",appointmentsList[position].doctorid)

        val spec: String

        // A null speciality becomes a single space, so startChat always gets a non-null String.
        if(appointmentsList[position].docSpeciality==null){
            spec=" "
        }else{
            spec=appointmentsList[position].docSpeciality!!
        }

        Glide.with(context)
            .load(SharedPrefs.getString(context, "filepath")+appointmentsList[position].image_name)
            .error(context.resources.getDrawable(R.drawable.doctor_icon))
            .into(holder.doctorImage)

        // The click lambda captures the position from this bind and reads the list entry at that
        // index when the card is tapped.
        holder.doctorCard.setOnClickListener {

            startChat(appointmentsList[position].doctorid,
                appointmentsList[position].dfname + " " + appointmentsList[position].dlname,spec,appointmentsList[position].image_name)

        }

        }



    /**
     * Each view is looked up on first access and then cached for the holder's lifetime; the name
     * view's id comes from com.app.ehealthai.patient.R, and the other two ids come from
     * com.app.ehealthai.R.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        val doctorImage: ImageView by lazy {itemView.findViewById<ImageView>(com.app.ehealthai.R.id.user_image)}
        val doctorName: TextView by lazy {itemView.findViewById<TextView>(com.app.ehealthai.patient.R.id.username)}
        val doctorCard: CardView by lazy {itemView.findViewById<CardView>(R.id.doctor_card)}



    }
}
