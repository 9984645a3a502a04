package com.app.ehealthai.models

import android.content.Context
import com.app.ehealthai.R

/**
 * The home drawer's groups, in menu order, from the string array drawer_groups. No group has
 * children.
 */
object ExpandableListDataSource {

    fun getData(context: Context): Map<GroupListItem, List<String>?> {
        val data = LinkedHashMap<GroupListItem, List<String>?>()
        for (title in context.resources.getStringArray(R.array.drawer_groups)) {
            data[GroupListItem(title)] = listOf()
        }
        return data
    }
}
