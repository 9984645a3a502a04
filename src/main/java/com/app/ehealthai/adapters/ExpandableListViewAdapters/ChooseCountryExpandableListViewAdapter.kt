/*
 * Shows group titles as expandable rows whose children are the CityData entries mapped to each
 * title, inflating parent and child layouts only when no recycled view is passed in. Group rows
 * show the title and an arrow that is hidden for empty groups and changes image with the expansion
 * state. Tapping a child's text calls onCityClick with the group title and that city's option_id.
 * Every title in expandableListTitle must be a key in expandableListDetail, because child lookups
 * use !! and throw NullPointerException for a missing key.
 */
package com.app.ehealthai.adapters.ExpandableListViewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CityData

class ChooseCountryExpandableListViewAdapter( val context: Context, val expandableListTitle: List<String>, val expandableListDetail: Map<String, List<CityData>>, var onCityClick:(country_item:String,city_id:String)-> Unit) :
    BaseExpandableListAdapter() {

    private var mLayoutInflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Resolves the group index to its title, then indexes that title's city list, so a title
     * without a map entry throws here.
     */
    override fun getChild(listPosition: Int, expandedListPosition: Int): Any = this.expandableListDetail[this.expandableListTitle[listPosition]]!![expandedListPosition]

    /**
     * Child ids are positions within their own group, so children in different groups can share an
     * id; hasStableIds returns false below.
     */
    override fun getChildId(listPosition: Int, expandedListPosition: Int): Long = expandedListPosition.toLong()

    override fun getChildView(listPosition: Int, expandedListPosition: Int,isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val expandedListText = getChild(listPosition, expandedListPosition) as CityData
        var convertView = convertView
        val mLayoutInflater = this.mLayoutInflater
        if (convertView == null) {
            // Inflated with a null parent, so the row's root does not get its layout params from
            // the list.
            convertView = mLayoutInflater.inflate(R.layout.item_child_expandable_list_view, null)
        }
        val expandedListTextView = convertView!!.findViewById<TextView>(R.id.title)
        expandedListTextView.text = expandedListText.title

        // The listener is replaced on every bind, so a recycled row reports its current group
        // title and option_id rather than those of the row it showed before.
        expandedListTextView.setOnClickListener {
            onCityClick((getGroup(listPosition) as String),expandedListText.option_id)
        }
        return convertView

    }


    /**
     * Uses the same title-to-list lookup as getChild, so it throws for a title with no map entry.
     */
    override fun getChildrenCount(listPosition: Int):Int = this.expandableListDetail[this.expandableListTitle[listPosition]]!!.size


    override fun getGroup(listPosition: Int): Any = this.expandableListTitle[listPosition]


    override fun getGroupCount(): Int = this.expandableListTitle.size


    override fun getGroupId(listPosition: Int): Long  = listPosition.toLong()


    override fun getGroupView(listPosition: Int, isExpanded: Boolean,convertView: View?, parent: ViewGroup): View {

        val listTitle = getGroup(listPosition) as String
        var convertView = convertView
        val mLayoutInflater = this.mLayoutInflater
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_parent_expandable_list_view, null)
        }
        val listTitleTextView = convertView!!.findViewById<TextView>(R.id.title)
        val arrow = convertView.findViewById<ImageView>(R.id.arrow)
        listTitleTextView.text = listTitle
        // INVISIBLE keeps the arrow's space, so titles stay aligned whether or not a group has
        // children.
        if (getChildrenCount(listPosition) == 0){
            arrow.visibility = View.INVISIBLE
        }else{
            arrow.visibility = View.VISIBLE
            // For example, an expanded group with two cities shows arrow_down, and the same group
            // collapsed shows arrow.
            if (isExpanded){
               arrow.setImageResource(R.drawable.arrow_down)
            } else{
                arrow.setImageResource(R.drawable.arrow)
            }
        }
        return convertView

    }


    /**
     * Tells the ListView that ids from getGroupId and getChildId may not identify the same item
     * after the data changes.
     */
    override fun hasStableIds(): Boolean = false


    override fun isChildSelectable(listPosition: Int, expandedListPosition: Int): Boolean = true


}
