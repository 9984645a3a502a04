/*
 * Supplies speciality rows, each a title and an optional image, to a list or drop-down view, and
 * narrows them by title text. dataSource is what the view shows, while mStringFilterList keeps the
 * full list that the filter searches. ValueFilter builds a new list, swaps it into dataSource and
 * notifies the view. getView and getDropDownView share getCustomView, so the closed and open
 * states render the same row.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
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
import com.squareup.picasso.Picasso

class DropDownSpecialityAdapter(
    private val context: Context,
    private var dataSource: ArrayList<SpecialitiesElement>
) : BaseAdapter(), Filterable {
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    /**
     * Holds the unfiltered list. It is set once in init and never replaced, so clearing the search
     * text restores every item.
     */
    private lateinit var mStringFilterList: ArrayList<SpecialitiesElement>
    private var valueFilter: ValueFilter? = null
    private val NOT_SELECTED = -1

    /**
     * Toggled by setSelection; it starts at NOT_SELECTED, which is -1.
     */
    private var selectedPos = NOT_SELECTED

    init {
        mStringFilterList = dataSource
        // Reading the property calls getFilter, which creates the ValueFilter now rather than on
        // the first search.
        filter
    }

    override fun getCount(): Int {
        return dataSource.size
    }

    override fun getItem(position: Int): Any {
        return dataSource[position]

    }

    /**
     * Ids are positions in the current list, so the same item gets a different id after filtering.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getCustomView(position, convertView, parent)
    }

    fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A new row is inflated on every call, and convertView is not reused.
        val listviewLayout = inflater.inflate(R.layout.list_item_specialities, parent, false)
        val titleTextView = listviewLayout.findViewById<TextView>(R.id.first_text_view_sp)
        val imageView = listviewLayout.findViewById<ImageView>(R.id.primary_action_sp)

        val specElement = getItem(position) as SpecialitiesElement
        titleTextView.text = specElement.title

        // Rows whose image name is null or empty skip Picasso and keep whatever the layout's
        // ImageView shows by default.
        if (specElement.speciality_image != null && specElement.speciality_image != "") {
            // The image URL is the specialityimagepath string resource followed directly by the
            // stored file name.
            Picasso.get().load(context.resources.getString(R.string.specialityimagepath) + specElement.speciality_image)
                .placeholder(context.resources.getDrawable(R.drawable.maledocavatar)).into(imageView)
        }
        return listviewLayout
    }

    override fun getFilter(): Filter {

        if (valueFilter == null) {
            valueFilter = ValueFilter()
        }

        return valueFilter!!
    }

    private inner class ValueFilter : Filter() {

        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            // A null or empty constraint returns the full original list.
            if (constraint != null && constraint.isNotEmpty()) {
                val filterList = ArrayList<SpecialitiesElement>()
                for (i in mStringFilterList.indices) {
                    // Matching is a case-insensitive substring test on title, so "card" matches
                    // "Cardiology". A null title in the source list throws here.
                    if (mStringFilterList[i].title!!.toUpperCase().contains(constraint.toString().toUpperCase())) {
                        // Matches are copies that carry only title and speciality_image, so every
                        // other field of a SpecialitiesElement is left at its default in the
                        // filtered list.
                        val obj = SpecialitiesElement()
                        obj.title = mStringFilterList[i].title
                        obj.speciality_image = mStringFilterList[i].speciality_image
                        filterList.add(obj)
                    }
                }
                results.count = filterList.size
                results.values = filterList
            } else {
                results.count = mStringFilterList.size
                results.values = mStringFilterList
            }

            return results
        }


        /**
         * The shown list is replaced with the filter's result and the view is redrawn. getCount
         * and getItem then index into the new list.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            dataSource = results.values as ArrayList<SpecialitiesElement>
            notifyDataSetChanged()
        }

    }

    /**
     * Selecting the current position again clears it. setSelection(3) sets 3, a second
     * setSelection(3) resets it to -1, and any other position replaces it.
     */
    fun setSelection(position: Int) {
        selectedPos = if (selectedPos == position) {
            NOT_SELECTED
        } else {
            position
        }
        notifyDataSetChanged()
    }
}
