package com.app.ehealthaidoctor.ui.fragments.BookAppointmentType

import com.app.ehealthai.ui.activities.BookAppointmentActivity
import com.app.ehealthai.ui.fragments.BookAppointmentType.BookOnlineFragment

/**
 * Walk-in tab of BookAppointmentActivity: the open walk-in slots of the chosen date, each booked
 * through AppointmentConfirmationActivity, as BookOnlineFragment does for online slots.
 */
class BookWalkinFragment : BookOnlineFragment() {
    override val openSlots get() = BookAppointmentActivity.openWalkinList
    override val appType = "walkin"

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(docExtension: String)
    }
}
