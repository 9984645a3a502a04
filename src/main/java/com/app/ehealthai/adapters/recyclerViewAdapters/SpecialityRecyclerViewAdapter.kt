/*
 * Shows each speciality's title as a row, and tapping a row opens ChooseCountryActivity with that
 * speciality's option_id passed as an extra. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder sets the title and attaches the click handler for the current position. The
 * list passed in is read directly, and the adapter is not notified of changes, so the count and
 * the bound rows only match while that list stays unchanged.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.SpecialityData
import com.app.ehealthai.ui.activities.ChooseCountryActivity

class SpecialityRecyclerViewAdapter(val context: Context, val specialitiesList: List<SpecialityData> ) :
    RecyclerView.Adapter<SpecialityRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are resolved lazily once per holder and then reused across binds.
         */
        val specialityImage by lazy { itemView.findViewById<ImageView>(R.id.speciality_icon) }
        val specialityName by lazy { itemView.findViewById<TextView>(R.id.speciality_name) }
        val specialityLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.speciality_layout) }

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(context)
                .inflate(
                    R.layout.item_speciality_recycler_view,
                    parent,
                    false
                )
        )

    }

    override fun getItemCount(): Int {
        return specialitiesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val speciality = specialitiesList[position]

        holder.specialityName.text = speciality.title

        // The handler is reattached on every bind so a recycled row opens the speciality it
        // currently shows.
        holder.specialityLayout.setOnClickListener {
            val intent = Intent(context, ChooseCountryActivity::class.java)
            // The receiving activity has to read this extra with the same key and the same type as
            // option_id.
            intent.putExtra("speciality_option_id",speciality.option_id)
            context.startActivity(intent)
        }
    }

}
