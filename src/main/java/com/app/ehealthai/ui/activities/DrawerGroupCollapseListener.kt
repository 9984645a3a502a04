/*
 * Ignores drawer group collapse events, since its callback body is empty.
 */
package com.app.ehealthai.ui.activities

import android.widget.ExpandableListView

private object DrawerGroupCollapseListener : ExpandableListView.OnGroupCollapseListener {
    override fun onGroupCollapse(groupPosition: Int) {
    }
}
