/*
 * Lets a patient enter vital signs or browse past ones, with an add form and a history list on one
 * screen. onCreate wires every view. The intent's "from" extra picks the starting tab, and the add
 * and history buttons swap layouts and reset visibility flags that getVitalsHistory sets again.
 * Focus listeners check the field before the one being entered, and a weight text watcher
 * recomputes BMI. The submit button copies every field into extras for VitalsConfirmation and
 * sends nothing itself. getVitalsHistory fetches stored vitals over Retrofit, then fills the list
 * or shows the empty image.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.VitalsHistoryRecyclerViewAdapter
import com.app.ehealthai.doctor.models.responses.GetVitalsResponse
import com.app.ehealthai.doctor.models.responses.VitalsData
import com.app.ehealthai.network.ApiInterface
import com.app.ehealthai.network.ApiUtils
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.activity_myvitals.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyVitals : AppCompatActivity() {
    /**
     * Tracks whether the breathing, oxygen and pulse rows are shown; only more_layout's listener
     * changes it, keeping the flag, the rows and the arrow icon in step.
     */
    var morevitals = false
    /**
     * Stays null until the first non-empty history reply, and each later non-empty reply replaces
     * it with a new adapter.
     */
    var vitalshistoryRecyclerViewAdapter: VitalsHistoryRecyclerViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fabric is started before the layout is set, so it is ready before any view code runs.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_myvitals)

        // getStringExtra returns null when the extra is missing, and null is not equal to "", so
        // the history tab opens unless the caller passed exactly an empty string.
        if ((intent.getStringExtra("from") != "")) {
            addnew_btn.setBackgroundResource(R.drawable.addvitalinactive)
            history_btn.setBackgroundResource(R.drawable.historyactive)
            vitals_layout.visibility = View.GONE
            hdetails_layout.visibility = View.VISIBLE
            // The layout manager is set before getVitalsHistory assigns an adapter; without one a
            // RecyclerView lays out no rows.
            vitalslistview.layoutManager = LinearLayoutManager(this)

            // Both callbacks of getVitalsHistory hide this progress bar again.
            myvitals_progress_bar.visibility = View.VISIBLE
            getVitalsHistory()

        }

        more_layout.setOnClickListener {
            // Each tap shows or hides all three extra rows together and swaps the arrow icon.
            if (!morevitals) {
                breathingsh.visibility = View.VISIBLE
                oxsh.visibility = View.VISIBLE
                prsh.visibility = View.VISIBLE
                morevitals = true
                arrowupdown.setImageResource(R.drawable.uparrow)
            } else if (morevitals) {
                breathingsh.visibility = View.GONE
                oxsh.visibility = View.GONE
                prsh.visibility = View.GONE
                morevitals = false
                arrowupdown.setImageResource(R.drawable.dropdown_icon)

            }
        }

        // Each info icon opens the same kind of dialog with its own title and string resource.
        // setCancelable(false) keeps back presses and outside taps from closing it, so only Close
        // dismisses it; the empty lambda is enough because an AlertDialog button dismisses the
        // dialog by default.
        bpinfo.setOnClickListener {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("Blood Pressure")
            builder.setMessage(R.string.bpMessage)
            builder.setIcon(android.R.drawable.ic_dialog_alert)

            builder.setPositiveButton(
                "Close"
            ) { _, _ ->

            }


            val alertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()

        }

        // Same dialog pattern as bpinfo, showing the sugar level message.
        slinfo.setOnClickListener {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("Sugar Level")
            builder.setMessage(R.string.slMessage)
            builder.setIcon(android.R.drawable.ic_dialog_alert)

            builder.setPositiveButton(
                "Close"
            ) { _, _ ->

            }


            val alertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()

        }

        tempinfo.setOnClickListener {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("Temparature")
            builder.setMessage(R.string.tempMessage)
            builder.setIcon(android.R.drawable.ic_dialog_alert)

            builder.setPositiveButton(
                "Close"
            ) { _, _ ->

            }


            val alertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()

        }

        oxinfo.setOnClickListener {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("Oxygen")
            builder.setMessage(R.string.oxMessage)
            builder.setIcon(android.R.drawable.ic_dialog_alert)

            builder.setPositiveButton(
                "Close"
            ) { _, _ ->

            }


            val alertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()

        }

        prinfo.setOnClickListener {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("Pulse Rate")
            builder.setMessage(R.string.prMessage)
            builder.setIcon(android.R.drawable.ic_dialog_alert)

            builder.setPositiveButton(
                "Close"
            ) { _, _ ->

            }


            val alertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()

        }

        // Same dialog pattern again, for the breathing rate message.
        brinfo.setOnClickListener {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("Breathing Rate")
            builder.setMessage(R.string.brMessage)
            builder.setIcon(android.R.drawable.ic_dialog_alert)

            builder.setPositiveButton(
                "Close"
            ) { _, _ ->

            }


            val alertDialog = builder.create()
            alertDialog.setCancelable(false)
            alertDialog.show()

        }
        myvitals_back_btn.setOnClickListener {
            onBackPressed()
        }
        // The history tab may have hidden nestedscrollview and shown emptyimg, so switching back
        // to the add form resets both along with the button images.
        addnew_btn.setOnClickListener {
            myvitals_progress_bar.visibility = View.GONE
            nestedscrollview.visibility = View.VISIBLE
            addnew_btn.setBackgroundResource(R.drawable.addvitalactive)
            history_btn.setBackgroundResource(R.drawable.historyinactive)
            vitals_layout.visibility = View.VISIBLE
            hdetails_layout.visibility = View.GONE
            myvitals_progress_bar.visibility = View.GONE
            emptyimg.visibility = View.GONE
        }

        // Each tap builds a new layout manager and sends a new request; a non-empty reply installs
        // a new adapter rather than updating the old one.
        history_btn.setOnClickListener {
            addnew_btn.setBackgroundResource(R.drawable.addvitalinactive)
            history_btn.setBackgroundResource(R.drawable.historyactive)
            vitals_layout.visibility = View.GONE
            hdetails_layout.visibility = View.VISIBLE
            vitalslistview.layoutManager = LinearLayoutManager(this)

            myvitals_progress_bar.visibility = View.VISIBLE
            getVitalsHistory()
        }

        // Validation runs one field behind: gaining focus on a box checks the box before it in the
        // form, so an error appears as the user moves on. Here bp1 gaining focus checks
        // temperature, with the limit chosen by the unit spinner: °C with 45 sets the 42C error,
        // while °F with 45 passes because only values above 108 fail. toInt needs a whole number,
        // so these checks expect digits only. They only set an error on the box and block nothing.
        bp1.setOnFocusChangeListener { _, hasfocus ->
            if (hasfocus) {
                var ftemp = ""
                var ctemp = ""
                val tempunit = tempsp.selectedItem.toString()
                if (tempunit == "°F") {
                    ftemp = temparature.text.toString()
                } else if (tempunit == "°C") {
                    ctemp = temparature.text.toString()
                }
                if (temparature.text.toString() == "") {
                    temparature.error = "Temparatue value can't be empty"
                } else if (ctemp != "" && ctemp.toInt() > 42) {

                    temparature.error = "Maximum Temparature value is 42C"
                } else if (ftemp != "" && ftemp.toInt() > 108) {

                    temparature.error = "Maximum Temparature value is 108F"
                }
            }
        }

        // bp2 gaining focus checks bp1 against 70 to 300 inclusive: 69 and 301 are flagged, while
        // 70 and 300 pass.
        bp2.setOnFocusChangeListener { _, hasfocus ->

            if (hasfocus) {
                if (bp1.text.toString() == "") {
                    bp1.error = "Blood Pressure value can't be empty"
                } else if (bp1.text.toString().toInt() < 70) {

                    bp1.error = "Blood Pressure value cant be less than 70"
                } else if (bp1.text.toString().toInt() > 300) {
                    bp1.error = "Blood Pressure value cant be greater than 300"
                }
            }
        }

        // sugar gaining focus checks bp2, the second pressure value, against 40 to 180 inclusive.
        sugar.setOnFocusChangeListener { _, hasfocus ->

            if (hasfocus) {
                if (bp2.text.toString() == "") {
                    bp2.error = "Blood Pressure value can't be empty"
                } else if (bp2.text.toString().toInt() < 40) {

                    bp2.error = "Blood Pressure value cant be less than 40"
                } else if (bp2.text.toString().toInt() > 180) {
                    bp2.error = "Blood Pressure value cant be greater than 180"
                }

            }
        }
        // The temperature box has no check of its own on focus; bp1 and fromp check it instead.
        temparature.setOnFocusChangeListener { _, _ ->
        }

        // fromp repeats bp1's temperature check, so temperature is checked again on reaching the
        // pulse row.
        fromp.setOnFocusChangeListener { _, hasfocus ->
            if (hasfocus) {
                var ftemp = ""
                var ctemp = ""
                val tempunit = tempsp.selectedItem.toString()
                if (tempunit == "°F") {
                    ftemp = temparature.text.toString()
                } else if (tempunit == "°C") {
                    ctemp = temparature.text.toString()
                }
                if (temparature.text.toString() == "") {
                    temparature.error = "Temparatue value can't be empty"
                } else if (ctemp != "" && ctemp.toInt() > 42) {

                    temparature.error = "Maximum Temparature value is 42C"
                } else if (ftemp != "" && ftemp.toInt() > 108) {

                    temparature.error = "Maximum Temparature value is 108F"
                }
            }
        }
        // top checks fromp against 40 to 250, and fromb below gives top the same range.
        top.setOnFocusChangeListener { _, hasfocus ->
            if (hasfocus) {
                if (fromp.text.toString() == "") {
                    fromp.error = "Pulse value can't be empty"
                } else if (fromp.text.toString().toInt() < 40) {

                    fromp.error = "Minimum pulse value is 40"
                } else if (fromp.text.toString().toInt() > 250) {
                    fromp.error = "Maximum pulse value is 250"
                }

            }
        }

        fromb.setOnFocusChangeListener { _, hasfocus ->
            if (hasfocus) {
                if (top.text.toString() == "") {
                    top.error = "Pulse value can't be empty"
                } else if (top.text.toString().toInt() < 40) {

                    top.error = "Minimum pulse value is 40"
                } else if (top.text.toString().toInt() > 250) {
                    top.error = "Maximum pulse value is 250"
                }
            }
        }

        // tob checks fromb against 5 to 50, and fromo below checks tob with the same limits.
        tob.setOnFocusChangeListener { _, hasfocus ->
            if (hasfocus) {
                if (fromb.text.toString() == "") {
                    fromb.error = "Breathing value can't be empty"
                } else if (fromb.text.toString().toInt() < 5) {

                    fromb.error = "Minimum Breathing value is 5"
                } else if (fromb.text.toString().toInt() > 50) {
                    fromb.error = "Maximum Breathing value is 50"
                }
            }
        }

        fromo.setOnFocusChangeListener { _, hasfocus ->
            if (hasfocus) {
                if (tob.text.toString() == "") {
                    tob.error = "Breathing value can't be empty"
                } else if (tob.text.toString().toInt() < 5) {

                    tob.error = "Minimum Breathing value is 5"
                } else if (tob.text.toString().toInt() > 50) {
                    tob.error = "Maximum Breathing value is 50"
                }
            }
        }

        // The height unit decides which weight unit is expected: a cm height with Lb selected asks
        // for Kg, and a ft height with Kg selected asks for Lb. An empty height box leaves both
        // strings empty, so nothing is checked. The return ends the callback early, but the ft
        // test after it could not match anyway, because heightvalft is empty whenever heightval is
        // set.
        weight.setOnFocusChangeListener { _, hasfocus ->
            if (hasfocus) {
                var heightval: String = ""
                var heightvalft: String = ""
                val hunit = heightsp.selectedItem.toString()
                if (hunit == "cm") {
                    heightval = heightit.text.toString()
                } else if (hunit == "ft") {
                    heightvalft = heightit.text.toString()
                }

                if (heightval.toString() != "") {
                    val wunit = weightsp.selectedItem.toString()
                    if (wunit == "Lb") {
                        weight.error = "Please enter weight in Kg"
                        return@setOnFocusChangeListener
                    }
                }
                if (heightvalft.toString() != "") {
                    val wunit = weightsp.selectedItem.toString()
                    if (wunit == "Kg") {
                        weight.error = "Please enter weight in Lb"
                    }
                }
            }
        }

        // BMI is recomputed only when the weight text changes; editing height or its unit alone
        // leaves the shown value as it was until weight is edited again.
        weight.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            // s is the new weight text. The weight spinner is not read, so the height unit alone
            // picks the formula: cm uses kilograms over metres squared, and ft uses the 703
            // imperial factor.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                var heightval: String = ""
                var heightvalft: String = ""
                // An empty or non-numeric height or weight makes toInt throw here. The catch then
                // clears the BMI value and category shown for the last good input.
                try {
                    val hunit = heightsp.selectedItem.toString()
                    if (hunit == "cm") {
                        heightval = heightit.text.toString()
                    } else if (hunit == "ft") {
                        heightvalft = heightit.text.toString()
                    }

                    // Height in feet: imperial BMI formula
                    if (heightval == "") {
                        // When the unit is cm but the height box is empty, both strings are empty,
                        // so this branch runs, toInt on "" throws and the catch clears the BMI. A
                        // feet value above 10 only flags the box and leaves the previous BMI text
                        // in place.
                        if (heightvalft.toInt() > 10) {
                            heightit.error = "Height max value is 10"
                        } else {
                            // The imperial formula takes the height in inches: feet * 12 plus the
                            // inches box (empty as 0). For 160 lb and 5 ft 9 in: 703 * 160 / (69 * 69)
                            // ≈ 23.62.
                            val inches = heightvalft.toDouble() * 12 + (heightf.text.toString().toIntOrNull() ?: 0)
                            // 703 times the weight is integer arithmetic; dividing by the Double
                            // inches squared gives a Double, which bmivalue shows unrounded.
                            val bmiin = 703 * s.toString().toInt() / (inches * inches)
                            bmivalue.text = "BMI Value : $bmiin"
                            // The bands are below 18.5, 18.5 up to 25, 25 up to 30, and 30 or
                            // more. Each band sets its own label and text colour, and together the
                            // four tests cover every value the formula can produce.
                            if (bmiin < 18.5) {
                                bmirs.text = " (Underweight)"
                                bmirs.setTextColor(Color.parseColor("#FFFF00"))
                            } else if (bmiin >= 18.5 && bmiin < 25) {
                                bmirs.text = " (Healthy Weight)"
                                bmirs.setTextColor(Color.parseColor("#00ff00"))
                            } else if (bmiin >= 25 && bmiin < 30) {
                                bmirs.text = " (Overweight)"
                                bmirs.setTextColor(Color.parseColor("#FFA500"))
                            } else if (bmiin >= 30) {
                                bmirs.text = " (Obese)"
                                bmirs.setTextColor(Color.parseColor("#ff0000"))
                            }
                        }
                    }

                    // Height in centimetres: metric BMI formula
                    if (heightvalft == "") {
                        // In cm the imperial block above was skipped because heightval is set. A
                        // height above 400 only flags the box and keeps the previous BMI text.
                        if (heightval.toInt() > 400) {
                            heightit.error = "Height max value is 400"
                        } else {
                            // For 70 kg and 175 cm: 70 / (1.75 * 1.75) = 70 / 3.0625 ≈ 22.86,
                            // which falls in Healthy Weight. A height of 0 divides a Double by
                            // zero and gives Infinity rather than an exception, so it lands in the
                            // Obese band.
                            val bmico = s.toString().toInt() / ((heightval.toDouble() / 100) * (heightval.toDouble() / 100))
                            bmivalue.text = "BMI Value : $bmico"
                            if (bmico < 18.5) {
                                bmirs.text = " (Underweight)"
                                bmirs.setTextColor(Color.parseColor("#FFFF00"))
                            } else if (bmico >= 18.5 && bmico < 25) {
                                bmirs.text = " (Healthy Weight)"
                                bmirs.setTextColor(Color.parseColor("#00ff00"))
                            } else if (bmico >= 25 && bmico < 30) {
                                bmirs.text = " (Overweight)"
                                bmirs.setTextColor(Color.parseColor("#FFA500"))
                            } else if (bmico >= 30) {
                                bmirs.text = " (Obese)"
                                bmirs.setTextColor(Color.parseColor("#ff0000"))
                            }
                        }
                    }
                } catch (ex: Exception) {
                    bmivalue.text = ""
                    bmirs.text = ""
                }
            }
        })

        // Ties the weight spinner to the height unit: cm selects position 0 and any other entry
        // selects position 1, which the weight focus check relies on when matching units.
        heightsp.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val hunit = heightsp.selectedItem.toString()
                if (hunit == "cm") {
                    weightsp.setSelection(0)
                } else {
                    weightsp.setSelection(1)
                }
            }

        }

        // Reads every field as typed and passes it on without looking at the focus-check errors,
        // so a flagged value still goes into the extras. Each unit-specific value uses a pair of
        // keys, one holding the text and the other empty, plus the chosen unit name in its own
        // key.
        addvitalsbtn.setOnClickListener {
            // These are Editable references; the toString calls in putExtra take their text at
            // that moment.
            val bp1 = bp1.text
            val bp2 = bp2.text
            val sugar = sugar.text
            val sugarType = sugarsp.selectedItem.toString()
            var ftemp = ""
            var ctemp = ""
            val tempunit = tempsp.selectedItem.toString()
            if (tempunit == "°F") {
                ftemp = temparature.text.toString()
            } else if (tempunit == "°C") {
                ctemp = temparature.text.toString()
            }

            var weightkg = ""
            var weightlb = ""
            val wunit = weightsp.selectedItem.toString()
            if (wunit == "Kg") {
                weightkg = weight.text.toString()
            } else if (wunit == "Lb") {
                weightlb = weight.text.toString()
            }
            val fromh = heightf.text
            var heightcm = ""
            var heightft = ""
            val hunit = heightsp.selectedItem.toString()
            if (hunit == "cm") {
                heightcm = heightit.text.toString()
            } else if (hunit == "ft") {
                heightft = heightit.text.toString()
            }
            val fromp = fromp.text
            val pulse = top.text
            val fromo = fromo.text
            val oxy = too.text
            val fromb = fromb.text
            val breathing = tob.text

            // A saved user must exist, because !! throws otherwise. senderid joins title, first
            // name and last name with single spaces.
            val userData = SharedPrefs.getUserData(this)!!
            var senderid = "${userData.title} ${userData.fname} ${userData.lname}"
            var patientid = "${userData.id}"
            // appointmentId is always sent empty from this screen.
            var appointmentId = ""
            var additionaltemp = ""

            // The extra decimal boxes are sent with a leading dot, so 98 and 6 give temparature_f
            // "98" and temparature_ad ".6". An empty decimal box sends an empty string.
            if (temparatureaad.text.toString() != "")
                additionaltemp = ".${temparatureaad.text.toString()}"
            var additionalheight = ""
            if (heightaad.text.toString() != "")
                additionalheight = ".${heightaad.text.toString()}"


            // Every value travels as a String extra, and any field or unit variant not in use is
            // sent as an empty string.
            val intent = Intent(this, VitalsConfirmation::class.java)
            intent.putExtra("appointmentId", appointmentId)
            intent.putExtra("patientId", patientid)
            intent.putExtra("sender_id", senderid)
            intent.putExtra("breathingval", fromb.toString())
            intent.putExtra("breathing2val", breathing.toString())
            intent.putExtra("oxygenval", fromo.toString())
            intent.putExtra("oxygen2val", oxy.toString())
            intent.putExtra("pulseval", fromp.toString())
            intent.putExtra("pulse2val", pulse.toString())
            intent.putExtra("height_cm", heightcm.toString())
            // heightft holds heightit as typed when the unit is "ft", and it is sent under the
            // "height_inch" key.
            intent.putExtra("height_inch", heightft.toString())
            intent.putExtra("heightunit", hunit.toString())
            intent.putExtra("height_ad", additionalheight.toString())
            intent.putExtra("heightfval", fromh.toString())
            intent.putExtra("weight_kg", weightkg.toString())
            intent.putExtra("weight_lb", weightlb.toString())
            intent.putExtra("weightunit", wunit.toString())
            intent.putExtra("temparature_f", ftemp.toString())
            intent.putExtra("temparature_c", ctemp.toString())
            intent.putExtra("temparature_ad", additionaltemp.toString())
            intent.putExtra("tempunit", tempunit.toString())
            intent.putExtra("sugar_type", sugarType.toString())
            intent.putExtra("sugarval", sugar.toString())
            intent.putExtra("bp1val", bp1.toString())
            intent.putExtra("bp2val", bp2.toString())
            startActivity(intent)


        }
    }


    /**
     * Asks for all vitals of the saved patient, using an empty appointment id, the fixed PATIENT
     * user type, the stored session id and the user's email. The call is asynchronous: callers
     * show the progress bar first, and each callback hides it.
     */
    fun getVitalsHistory() {

        val userData = SharedPrefs.getUserData(this)!!
        var appointmentId = ""
        var patientId = userData.id
        // A session id must already be stored; !! throws if it is missing.
        val sessionid = SharedPrefs.getString(this, "sessionid")!!
        var email: String = ("${userData.email}")
        var usertype: String = ("PATIENT")
        var mApiService: ApiInterface = ApiUtils.getAPIService(this)
        mApiService.GetVitalsRequest(
            appointmentId,
            patientId.toString(),
            sessionid,
            email,
            usertype
        ).enqueue(object : Callback<GetVitalsResponse> {
            override fun onResponse(
                call: Call<GetVitalsResponse>,
                response: Response<GetVitalsResponse>
            ) {
                myvitals_progress_bar.visibility = View.GONE
                // Only a successful HTTP status reaches the list. body, data and vitals are each
                // asserted non-null, so a success reply missing any of them throws here.
                if (response.isSuccessful) {
                    // This copy is used only for the size test; the adapter receives the
                    // response's own list.
                    var data = ArrayList<VitalsData>()
                    data.addAll(response.body()!!.data!!.vitals!!)
                    // An empty list shows emptyimg and leaves any earlier adapter attached.
                    if (data.size == 0) {
                        emptyimg.visibility = View.VISIBLE

                    } else {
                        // The add button makes nestedscrollview visible again after this hides it.
                        nestedscrollview.visibility = View.GONE
                        vitalshistoryRecyclerViewAdapter =
                            VitalsHistoryRecyclerViewAdapter(this@MyVitals, response.body()!!.data!!.vitals!!)
                        vitalslistview.adapter = vitalshistoryRecyclerViewAdapter
                    }
                } else {
                    // Any other status gets a generic toast and leaves the list unchanged.
                    toast(this@MyVitals, "Something went wrong!")
                }
            }

            override fun onFailure(call: Call<GetVitalsResponse>, t: Throwable) {
                myvitals_progress_bar.visibility = View.GONE
                // Network and conversion failures show the throwable's toString, which is its
                // class name and message.
                toast(this@MyVitals, t.toString())
            }
        })
    }


}
