/*
 * Backs a list of medical specialities, each with a title and an optional image, and lets a text
 * constraint narrow that list. The starting list is kept aside as the source for every filter run.
 * ValueFilter builds the matching list, and publishResults swaps it into dataSource, which
 * getCount, getItem and the view methods read. Tapping a row opens FindDoctorNewSearchActivity for
 * that speciality's title.
 */
package com.app.ehealthai.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView

import com.app.ehealthai.R
import com.app.ehealthai.models.SpecialitiesElement
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.squareup.picasso.Picasso

class ChooseSpecialityAdapter(
    private val context: Context,
    private var dataSource: ArrayList<SpecialitiesElement>
) : BaseAdapter(), Filterable {
    /**
     * Created on the first getFilter call and reused after that.
     */
    private var valueFilter: ValueFilter? = null

    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private val NOT_SELECTED = -1
    private var mStringFilterList: ArrayList<SpecialitiesElement>? = null

    private var selectedPos = NOT_SELECTED

    init {
        // Keep the full list so filtering can always start from every speciality
        this.mStringFilterList = dataSource
        // Reading the property calls getFilter, so the filter exists before its first use. The
        // returned value is discarded.
        filter
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a fresh row on every call instead of reusing convertView, and binds the title and
     * image the same way getView does.
     */
    override fun getDropDownView(position: Int, convertView: View, parent: ViewGroup): View {
        val rowView = inflater.inflate(R.layout.list_item_specialities, parent, false)
        val titleTextView = rowView.findViewById<TextView>(R.id.first_text_view_sp)
        val imageView = rowView.findViewById<ImageView>(R.id.primary_action_sp)
        val specialityForPosition = getItem(position) as SpecialitiesElement
        titleTextView.text = specialityForPosition.title
        // The image loads only when a non-empty file name is set. That name is appended to the
        // base path from string resources, and the male avatar shows until the load finishes.
        if (specialityForPosition.speciality_image!=null && specialityForPosition.speciality_image!=""){
            Picasso.get().load(context.resources.getString(R.string.specialityimagepath)+specialityForPosition.speciality_image)
                .placeholder(context.resources.getDrawable(R.drawable.maledocavatar)).into(imageView)
        }
        return rowView
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val rowView = inflater.inflate(R.layout.list_item_specialities, parent, false)
        val titleTextView = rowView.findViewById<TextView>(R.id.first_text_view_sp)
        val imageView = rowView.findViewById<ImageView>(R.id.primary_action_sp)
        val specialityForPosition = getItem(position) as SpecialitiesElement
        titleTextView.text = specialityForPosition.title

        // Each tap passes the shown title as the "speciality" extra and marks the search as not
        // free.
        rowView.setOnClickListener {
            val i = Intent(context, FindDoctorNewSearchActivity::class.java)
            i.putExtra("speciality", titleTextView.text.toString())
            i.putExtra("free", "no")
            context.startActivity(i)
        }

        if (specialityForPosition.speciality_image!=null && specialityForPosition.speciality_image!=""){
            Picasso.get().load(context.resources.getString(R.string.specialityimagepath)+specialityForPosition.speciality_image)
                .placeholder(context.resources.getDrawable(R.drawable.maledocavatar)).into(imageView)
        }
        return rowView
    }

    override fun getFilter(): Filter {
        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }
        return valueFilter!!
    }

    /**
     * Calling again with the already selected position clears the selection, so repeated taps
     * toggle it. In both cases the list redraws.
     */
    fun setSelection(position: Int){
        if (selectedPos == position){
            selectedPos = NOT_SELECTED
        }
        else {
            selectedPos = position
        }
        notifyDataSetChanged()
    }

    private inner class ValueFilter : Filter() {

        /**
         * Filter runs this method on a worker thread and hands its result to publishResults on the
         * UI thread.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            var filterResults = FilterResults()
            // A null or empty constraint returns the full starting list, so clearing the search
            // text restores every speciality.
            if (constraint != null && constraint.isNotEmpty()) {
                val filterList = ArrayList<SpecialitiesElement>()
                for (i in 0 until mStringFilterList!!.size) {
                    // The match is a case-insensitive substring test, so "card" matches
                    // "Cardiology" because both are compared in upper case.
                    if (mStringFilterList!![i].title
                            .toUpperCase()
                            .contains(constraint.toString().toUpperCase())
                    ) {
                        // Each match is copied into a new element that carries only the title and
                        // image.
                        val contacts = SpecialitiesElement()
                        contacts.title = mStringFilterList!![i].title
                        contacts.speciality_image = mStringFilterList!![i].speciality_image
                        filterList.add(contacts)
                    }
                }
                filterResults.count = filterList.size
                filterResults.values = filterList
            } else {
                filterResults.count = mStringFilterList!!.size
                filterResults.values = mStringFilterList
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // The cast holds because performFiltering always stores an ArrayList of elements in
            // values. The adapter then shows this list until the next filter run.
            dataSource = results.values as ArrayList<SpecialitiesElement>
            notifyDataSetChanged()
        }
    }
}
