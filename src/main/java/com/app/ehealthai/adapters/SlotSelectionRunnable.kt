package com.app.ehealthai.adapters

/**
 * Redraws the result rows after a slot tap, so that only the picked slot shows as selected.
 */
internal class SlotSelectionRunnable(private val listener: DoctorSlotClickListener) : Runnable {
    override fun run() {
        listener.adapter.notifyDataSetChanged()
    }
}
