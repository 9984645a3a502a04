/*
 * Feeds a string array to a spinner: getView builds the closed spinner's view from spinner_item,
 * and getDropDownView builds each open-list row from spinner_dropdown_item, both showing
 * items[position].
 */
package com.app.ehealthai.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.app.ehealthai.R

class UrduSpinnerAdapter(internal var context: Context, internal var items: Array<String>) : BaseAdapter(),
    SpinnerAdapter {

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    /**
     * The id is the position itself, so position 2 yields id 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            // A recycled view passed back here is the header TextView returned below; findViewById
            // on it matches the view itself.
            convertView = View.inflate(context, R.layout.spinner_item, null);
        }
        // The header text view itself is returned as the item view
        val header = convertView?.findViewById(R.id.header_txt) as TextView
        header.setText(items[position])
        return header
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Ignores convertView and inflates a new row on every call.
        val dropdowntext: View = View.inflate(context, R.layout.spinner_dropdown_item, null);
        val dropdown = dropdowntext.findViewById<TextView>(R.id.dropdown)
        dropdown.setText(items[position])
        return dropdowntext
    }
}
