/*
 * Feeds the home drawer's ExpandableListView, with group rows taken from titles in list order and
 * child rows from the strings that data maps each title to. The list view asks for counts first
 * and then for rows by position. Both the child count and the child lookup go through
 * data[titles[i]], so a title missing from data, or mapped to null, has zero children. Recycled
 * row views are reused, and every field on them is set again on each call.
 */
package com.app.ehealthai.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView

import com.app.ehealthai.R
import com.app.ehealthai.models.GroupListItem

/**
 * The home drawer's menu: group i is titles[i], its children are data[titles[i]] (none, or a
 * null list, gives a group without children and without an arrow).
 */
class HomeExpandableListviewAdapter(
    context: Context,
    expandableListView: ExpandableListView,
    private val titles: List<GroupListItem>,
    private val data: Map<GroupListItem, List<String>?>
) : BaseExpandableListAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getGroupCount(): Int = titles.size

    /**
     * For example, a title mapped to listOf("A", "B") gives 2, and a title mapped to null or
     * absent from the map gives 0.
     */
    override fun getChildrenCount(groupPosition: Int): Int = data[titles[groupPosition]]?.size ?: 0

    override fun getGroup(groupPosition: Int): Any = titles[groupPosition]

    /**
     * The !! relies on the list view asking only for child positions below getChildrenCount, which
     * is 0 whenever the list is missing.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any = data[titles[groupPosition]]!![childPosition]

    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.item_parent_expandable_list_view, parent, false)
        view.findViewById<TextView>(R.id.title).text = titles[groupPosition].title
        val arrow = view.findViewById<ImageView>(R.id.arrow)
        // INVISIBLE keeps the arrow's space in the layout, so titles of groups with and without
        // children stay lined up.
        arrow.visibility = if (getChildrenCount(groupPosition) == 0) View.INVISIBLE else View.VISIBLE
        arrow.setImageResource(if (isExpanded) R.drawable.arrow_down else R.drawable.arrow)
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: inflater.inflate(R.layout.item_child_expandable_list_view, parent, false)
        view.findViewById<TextView>(R.id.title).text = getChild(groupPosition, childPosition) as String
        return view
    }
}
