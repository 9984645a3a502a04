/*
 * Shows a list of rating records as rows, each with a name, a profile image, comment text and a
 * star rating. The RecyclerView creates rows through onCreateViewHolder and fills them through
 * onBindViewHolder. Tapping a row stores that record in the shared static
 * DoctorProfileActivity.ratingData and then calls the no-argument returnDoctorProfile callback, so
 * the record is the one thing the callback can find.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.rating
import com.app.ehealthai.ui.activities.DoctorProfileActivity
import com.iarcuschin.simpleratingbar.SimpleRatingBar
import com.squareup.picasso.Picasso

/**
 * returnDoctorProfile takes no arguments, so the tapped record reaches it only through
 * DoctorProfileActivity.ratingData.
 */
class FeedbackRecyclerViewAdapter(val context:Context,val data:List<rating>, val returnDoctorProfile:()->Unit):RecyclerView.Adapter<FeedbackRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view= LayoutInflater.from(context).inflate(R.layout.doctor_feeback_recycler_view,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {

        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val doctorData=data.get(position)
        holder.doctorName.setText(doctorData.fname+" "+doctorData.lname)
        // The image URL is the profilepic string resource followed by profile_image. For a null or
        // empty value a recycled row drops the earlier row's load and shows the default icon.
        if (doctorData.profile_image!=null && doctorData.profile_image!="") {
            Picasso.get().load(
                context.resources.getString(R.string.profilepic)+ doctorData.profile_image
            )
                .placeholder(context.resources.getDrawable(R.drawable.doctor_icon))
                .into(holder.doctorIcon)
        } else {
            Picasso.get().cancelRequest(holder.doctorIcon)
            holder.doctorIcon.setImageResource(R.drawable.doctor_icon)
        }
        // The comments field fills the view that the layout names doctor_speciality.
        holder.doctorSpeciality.text=doctorData.comments
        // rating_number is given to the bar as it is, so the bar scales and clamps it.
        holder.ratingBar.rating=doctorData.rating_number


        // A new listener replaces the old one on each bind, so a recycled row opens its current
        // record.
        holder.doctorLayout.setOnClickListener {
            // This assignment has to come before invoke, since the callback only sees the record
            // through this field.
            DoctorProfileActivity.ratingData = doctorData
            returnDoctorProfile.invoke()


        }



    }
    /**
     * Each view is looked up on first access and then cached for the life of the holder.
     */
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val doctorIcon:ImageView by lazy {itemView.findViewById<ImageView>(R.id.doctor_icon)}
        val doctorName:TextView by lazy {itemView.findViewById<TextView>(com.app.ehealthai.patient.R.id.doctor_name)}
        val doctorSpeciality:TextView by lazy {itemView.findViewById<TextView>(com.app.ehealthai.patient.R.id.doctor_speciality)}
        val doctorLayout:RelativeLayout by lazy {itemView.findViewById<RelativeLayout>(R.id.doctor_layout)}
        val ratingBar:SimpleRatingBar by lazy {itemView.findViewById<SimpleRatingBar>(R.id.ratingBar)}
    }
}
