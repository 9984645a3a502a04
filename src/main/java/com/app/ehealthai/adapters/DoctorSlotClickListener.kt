/*
 * Records a tapped time-slot button as the current choice. It writes the button's label and tag
 * into the row's views and copies its id, label, tag, left/top and row position into adapter
 * fields. It then posts SlotSelectionRunnable on the UI thread, which requires the adapter's
 * context to be an Activity. The button is read through a Ref at click time.
 */
package com.app.ehealthai.adapters

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import kotlin.Lazy
import kotlin.jvm.internal.Ref

class DoctorSlotClickListener(internal val adapter: NearByDocAdapter, private val dynamicButton: Ref.ObjectRef<Button>, private val slotSelectedText: Lazy<TextView>, private val slotSelectedTag: Lazy<TextView>, private val position: Int, private val timeSelected: Lazy<TextView>) :
    View.OnClickListener {
    override fun onClick(view: View) {
        adapter.nowselectedvar = dynamicButton.element.id
        slotSelectedText.value.text = dynamicButton.element.text.toString()
        slotSelectedTag.value.text = dynamicButton.element.tag.toString()
        adapter.nowselectedtext = dynamicButton.element.text.toString()
        adapter.nowselectedtag = dynamicButton.element.tag.toString()
        adapter.sx = dynamicButton.element.left
        adapter.sy = dynamicButton.element.top
        adapter.selectedpos = position
        // The prefix keeps this view non-empty once a slot is tapped, which is one of the checks
        // BookNowClickListener makes.
        timeSelected.value.text = "Selected Time : " + slotSelectedText.value.text.toString()
        (adapter.context as Activity).runOnUiThread(SlotSelectionRunnable(this))
    }

}
