package com.app.ehealthai.ui.activities

import android.widget.ExpandableListView

/**
 * Collapsing a drawer group has no effect; this listener is intentionally empty.
 */
private object HomeActivityAddDrawerItems2 : ExpandableListView.OnGroupCollapseListener {
    override fun onGroupCollapse(groupPosition: Int) {
    }
}
