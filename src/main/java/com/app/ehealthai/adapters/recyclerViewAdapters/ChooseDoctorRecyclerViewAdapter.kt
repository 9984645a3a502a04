/*
 * Binds a list of doctor records to rows showing name, degrees, experience, star rating and photo,
 * and reports a tapped doctor back to the caller. RecyclerView calls onCreateViewHolder to inflate
 * a row, then onBindViewHolder to fill it from data[position]. A tap first stores the record in
 * the statically reachable DoctorProfileActivity.doctorData and only then invokes
 * returnDoctorProfile, which takes no argument. The callback therefore has to read that shared
 * field to learn which doctor was picked.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.ui.activities.DoctorProfileActivity
import com.squareup.picasso.Picasso

class ChooseDoctorRecyclerViewAdapter(
    val context: Context,
    val data: List<DoctorData>,
    val returnDoctorProfile: () -> Unit
) :
    RecyclerView.Adapter<ChooseDoctorRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Each view is looked up on first access and then cached for the life of the holder, so
         * rebinding a recycled row repeats no findViewById calls.
         */
        val doctorIcon by lazy { itemView.findViewById<ImageView>(R.id.doctor_icon) }
        val doctorName by lazy { itemView.findViewById<TextView>(com.app.ehealthai.patient.R.id.doctor_name) }
        val doctorDescription by lazy { itemView.findViewById<TextView>(com.app.ehealthai.patient.R.id.doctor_desc) }
        val doctorSpeciality by lazy { itemView.findViewById<TextView>(com.app.ehealthai.patient.R.id.doctor_speciality) }
        val doctorLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.doctor_layout) }
        val ratingBar by lazy { itemView.findViewById<RatingBar>(R.id.ratingBar) }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ChooseDoctorRecyclerViewAdapter.ViewHolder {

        return ChooseDoctorRecyclerViewAdapter.ViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.item_choose_doctor_recycler_view,
                    parent,
                    false
                )
        )

    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ChooseDoctorRecyclerViewAdapter.ViewHolder, position: Int, ) {

        val doctorData = data[position]

        // Name parts are joined with one space, so fname "Ana" and lname "Ruiz" show as "Ana
        // Ruiz".
        holder.doctorName.text = doctorData.fname + " " + doctorData.lname

        // The image is fetched only when image_name is non-null and non-empty. The URL is the
        // profilepicd string with the file name appended, and doctor_icon shows while it loads,
        // or in place of a recycled row's photo when there is no image.
        if (doctorData.image_name != null && doctorData.image_name != "") {
            Picasso.get().load(context.resources.getString(R.string.profilepicd) + doctorData.image_name)
                .placeholder(
                    context.resources.getDrawable(
                        R.drawable.doctor_icon
                    )
                ).into(holder.doctorIcon)
        } else {
            // Cancelling first stops a pending load started for this recycled view by an earlier
            // bind from later replacing the default icon.
            Picasso.get().cancelRequest(holder.doctorIcon)
            holder.doctorIcon.setImageResource(R.drawable.doctor_icon)
        }
        holder.doctorDescription.text = doctorData.degrees
        holder.doctorSpeciality.text = doctorData.experience
        // RatingBar.rating takes a Float, so the stored rating is converted before it is shown.
        holder.ratingBar.rating = doctorData.rating.toFloat()

        // The listener is replaced on every bind and captures this position's record, so a
        // recycled row never reports the doctor it showed before.
        holder.doctorLayout.setOnClickListener {

            // The record must be stored before the callback runs, because the callback receives
            // nothing and relies on this field.
            DoctorProfileActivity.doctorData = doctorData
            returnDoctorProfile()
        }

    }
}
