/*
 * Rebuilds a VitalsData from the string extras the screen was started with, shows it through the
 * vitals history row binder, and posts it back field by field when Save is tapped. The vitals
 * field is set once in onCreate and is read only by the save button. saveVitals shows the progress
 * bar, and each of the two callbacks hides it. A save counts as done only on an HTTP success whose
 * body carries statuscode 200. Anything else keeps the screen open with a toast, so the patient
 * can tap Save again.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.VitalsHistoryRecyclerViewAdapter
import com.app.ehealthai.doctor.models.responses.VitalsData
import com.app.ehealthai.models.responses.CancelAppointmentResponse
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.activity_vitals_confirmation.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Shows the vitals handed on by MyVitals for the patient to confirm, and saves them with add_vitals.
 * Once saved, MyVitals opens again on its history.
 */
class VitalsConfirmation : AppCompatActivity() {
    /**
     * Set once in onCreate before any button can be tapped; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vitals: VitalsData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crash reporting is started before the layout is inflated and the row is bound below.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_vitals_confirmation)

        // Each extra is read as it is, so a key that was not put leaves null in that field, and
        // saveVitals later sends it as "". The arguments must follow the constructor's order:
        // every field is a String, so a swapped pair still compiles but sends the wrong value.
        vitals = VitalsData(
            intent.getStringExtra("appointmentId"),
            intent.getStringExtra("patientId"),
            intent.getStringExtra("sender_id"),
            intent.getStringExtra("breathingval"),
            intent.getStringExtra("breathing2val"),
            intent.getStringExtra("oxygenval"),
            intent.getStringExtra("oxygen2val"),
            intent.getStringExtra("pulseval"),
            intent.getStringExtra("pulse2val"),
            intent.getStringExtra("height_cm"),
            intent.getStringExtra("height_inch"),
            intent.getStringExtra("heightunit"),
            intent.getStringExtra("height_ad"),
            intent.getStringExtra("heightfval"),
            intent.getStringExtra("weight_kg"),
            intent.getStringExtra("weight_lb"),
            intent.getStringExtra("weightunit"),
            intent.getStringExtra("temparature_f"),
            intent.getStringExtra("temparature_c"),
            intent.getStringExtra("temparature_ad"),
            intent.getStringExtra("tempunit"),
            intent.getStringExtra("sugar_type"),
            intent.getStringExtra("sugarval"),
            intent.getStringExtra("bp1val"),
            intent.getStringExtra("bp2val")
        )
        // The row included in this layout is bound with the history adapter's own ViewHolder, so
        // the values appear as they would in one history line.
        VitalsHistoryRecyclerViewAdapter.ViewHolder(vitals_row).bind(vitals)

        vitalsconf_back_btn.setOnClickListener { onBackPressed() }
        // Back on the form, which still holds what was typed.
        vitals_edit_btn.setOnClickListener { onBackPressed() }
        vitals_save_btn.setOnClickListener { saveVitals(vitals) }
    }

    /**
     * Sends every field of v with nulls turned into "" by orEmpty, then the session id, the user's
     * email and the role "PATIENT". getUserData is null when no user is stored, and then the first
     * !! throws. A session that was never saved reads as "", so the second !! passes with an empty
     * session.
     */
    fun saveVitals(v: VitalsData) {
        val userData = SharedPrefs.getUserData(this)!!
        val sessionid = SharedPrefs.getString(this, "sessionid")!!
        vitalsconf_progress_bar.visibility = View.VISIBLE
        // The argument order must match add_vitals exactly, since all of its parameters are
        // strings.
        ApiUtils.getAPIService(this).add_vitals(
            v.appointmentId.orEmpty(),
            v.patientId.orEmpty(),
            v.sender_id.orEmpty(),
            v.breathingval.orEmpty(),
            v.breathing2val.orEmpty(),
            v.oxygenval.orEmpty(),
            v.oxygen2val.orEmpty(),
            v.pulseval.orEmpty(),
            v.pulse2val.orEmpty(),
            v.height_cm.orEmpty(),
            v.height_inch.orEmpty(),
            v.heightunit.orEmpty(),
            v.height_ad.orEmpty(),
            v.heightfval.orEmpty(),
            v.weight_kg.orEmpty(),
            v.weight_lb.orEmpty(),
            v.weightunit.orEmpty(),
            v.temparature_f.orEmpty(),
            v.temparature_c.orEmpty(),
            v.temparature_ad.orEmpty(),
            v.tempunit.orEmpty(),
            v.sugar_type.orEmpty(),
            v.sugarval.orEmpty(),
            v.bp1val.orEmpty(),
            v.bp2val.orEmpty(),
            sessionid,
            userData.email.toString(),
            "PATIENT"
        ).enqueue(object : Callback<CancelAppointmentResponse> {
            override fun onResponse(
                call: Call<CancelAppointmentResponse>,
                response: Response<CancelAppointmentResponse>
            ) {
                vitalsconf_progress_bar.visibility = View.GONE
                // statuscode comes from the body, so a 2xx reply with a missing body or another
                // code goes to the else branch.
                if (response.isSuccessful && response.body()?.statuscode == 200) {
                    toast(this@VitalsConfirmation, getString(R.string.vitals_saved))
                    // A "from" other than "" opens MyVitals on its history; CLEAR_TOP closes the
                    // form below this screen, so Back does not return to it.
                    val intent = Intent(this@VitalsConfirmation, MyVitals::class.java)
                    intent.putExtra("from", "VitalsConfirmation")
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    // Also removes this screen when no MyVitals was below it for CLEAR_TOP to
                    // return to.
                    finish()
                } else {
                    toast(this@VitalsConfirmation, "Something went wrong!")
                }
            }

            // A network or parsing failure shows the throwable's text and leaves the form on
            // screen.
            override fun onFailure(call: Call<CancelAppointmentResponse>, t: Throwable) {
                vitalsconf_progress_bar.visibility = View.GONE
                toast(this@VitalsConfirmation, t.toString())
            }
        })
    }
}
