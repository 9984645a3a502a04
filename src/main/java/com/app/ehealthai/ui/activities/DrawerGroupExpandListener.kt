/*
 * Handles drawer group expansion only by writing a debug log entry.
 */
package com.app.ehealthai.ui.activities

import android.util.Log
import android.widget.ExpandableListView

private object DrawerGroupExpandListener : ExpandableListView.OnGroupExpandListener {
    override fun onGroupExpand(groupPosition: Int) {
        Log.d("", "")
    }
}
