/*
 * Toggles a doctor's favourite state when the heart icon is tapped, using the favchkd text as the
 * flag: empty means not a favourite, "c" means a favourite. Marking happens at once. It updates
 * the icon and adapter.favchecked, sends "favourite" through SetFavDocStatus and adds the id to
 * favdocList. Unmarking asks for confirmation first. FavoriteRemoveConfirmListener reverses these
 * steps on "Yes", and "No" simply closes the dialog.
 */
package com.app.ehealthai.adapters

import android.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.utils.SharedPrefs
import kotlin.Lazy

class FavoriteClickListener(internal val adapter: NearByDocAdapter, internal val favchkd: Lazy<TextView>, internal val favbtn: Lazy<ImageView>, internal val doctorData: DoctorData?) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val user = SharedPrefs.getUserData(adapter.context)
        // Stored user data is required; a null user throws here before either branch runs.
        val patientid = user!!.id.toString()
        if (favchkd.value.text.equals("")) {
            favchkd.value.text = "c"
            favbtn.value.setImageResource(R.drawable.cfavicon)
            adapter.favchecked = true
            // A null doctorData throws on this line, after the flag and icon have already changed.
            adapter.SetFavDocStatus(doctorData!!.id.toString(), patientid, "favourite")
            FindDoctorNewSearchActivity.favdocList.add(doctorData.id)

        } else {
            val builder =
                AlertDialog.Builder(adapter.context)
            builder.setTitle("Remove from favourites")
            builder.setMessage("Would you like to remove this doctor from the favourites?")
            builder.setPositiveButton(
                "Yes",
                FavoriteRemoveConfirmListener(this, patientid)
            )
            builder.setNegativeButton(
                "No", CancelDialogListener
            )
            val alert = builder.create()
            alert.show()

        }
    }

}
