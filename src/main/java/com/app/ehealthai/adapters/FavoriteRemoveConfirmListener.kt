/*
 * Reverses a favourite once the user confirms. It restores the unchecked icon, clears
 * adapter.favchecked, sends "unfavourite" and removes the id from favdocList. Clearing favchkd
 * last means the next tap marks the doctor again.
 */
package com.app.ehealthai.adapters

import android.content.DialogInterface
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity

internal class FavoriteRemoveConfirmListener(private val outer: FavoriteClickListener, private val patientId: String) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        outer.favbtn.value.setImageResource(R.drawable.uncfavicon)
        outer.adapter.favchecked = false
        outer.adapter.SetFavDocStatus(outer.doctorData!!.id.toString(), patientId, "unfavourite")
        FindDoctorNewSearchActivity.favdocList.remove(outer.doctorData.id)
        outer.favchkd.value.text = ""
    }
}
