/*
 * Shows doctor notes from the lookup ViewNotesClickListener starts: the first document's notes are
 * kept on the activity and shown in a viewnotes dialog with a cancel button; unreadable replies
 * show a toast.
 */
package com.app.ehealthai.ui.activities

import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.DoctorNotesResponse
import com.app.ehealthai.utils.toast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewNotesCallback(val listener:ViewNotesClickListener):Callback<DoctorNotesResponse>{
    /**
     * Network failure shows the same toast as notes that cannot be read.
     */
    override fun onFailure(call: Call<DoctorNotesResponse>, t: Throwable) {
        listener.activity.toast("Notes not available")
    }

    override fun onResponse(
        call: Call<DoctorNotesResponse>,
        response: Response<DoctorNotesResponse>
    ) {

        try {
            // A null body or data, or an empty documents list, throws here and falls to the toast,
            // so no dialog opens.
            listener.activity.docnotes = response.body()!!.data!!.documents[0].doctor_notes

            var thisView = LayoutInflater.from(listener.activity).inflate(R.layout.viewnotes, null)
            var dialog = AlertDialog.Builder(listener.activity).setView(thisView)
                .setTitle("View Notes")
                .show()
            // Views are found on the inflated layout because it is the dialog's content; the shown
            // dialog is handed to the cancel button's listener.
            thisView.findViewById<EditText>(R.id.doctor_notes_text).setText(listener.activity.docnotes)
            thisView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(DialogDismissListener(dialog))
        }
        catch (e:Exception){
            listener.activity.toast("Notes not available")
        }

    }
}
