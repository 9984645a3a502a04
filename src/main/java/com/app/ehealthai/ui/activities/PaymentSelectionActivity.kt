/*
 * Shows a summary of a booked appointment (doctor, specialty, date and start time, fee) and lets
 * the user pick one of four payment tiles before handing the appointment details on to the next
 * payment screen. onCreate copies the intent extras into fields, fills the text views, and wires
 * the tile listeners, which only swap tile images and set the two state fields spt and pp_TxnType.
 * The pay button reads spt to choose the target activity and forwards the stored fields as extras.
 * convertTimeFormat converts clock strings between 24-hour and 12-hour form and is called here
 * with a null marker to show the start time in 12-hour form. Doctor details come from the static
 * DoctorProfileActivity.doctorData, which must be set before this screen opens.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.app.ehealthai.R
import com.app.ehealthai.utils.toast

class PaymentSelectionActivity : AppCompatActivity() {

    /**
     * These nullable fields are copied from the incoming intent in onCreate and passed on
     * unchanged by the pay button, so a missing extra travels on as null.
     */
    var aptid: String? = null
    var fee: String? = null
    var doctorId: String? = null
    var patientId: String? = null
    var appointmentDate: String? = null
    var startTime: String? = null
    var interval: String? = null
    var description: String? = null
    var appType: String? = null
    var facilityName: String? = null
    /**
     * Picks the route in the pay button: "JC" opens SelectJazzCashPaymentType, "Paypal" opens
     * PaypalPayment, and any other value shows a toast.
     */
    var spt: String = ""
    var currency: String = ""
    var date_time: String = ""
    /**
     * Forwarded only on the "JC" route; each tile listener except the payfrompaypal one sets it,
     * so it tells the next screen which of the three "JC" tiles was chosen.
     */
    var pp_TxnType: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appointment_payment_selection)

        doctorId = intent.getStringExtra("doctorId")
        patientId = intent.getStringExtra("patientId")
        appointmentDate = intent.getStringExtra("appointmentDate")
        startTime = intent.getStringExtra("startTime")
        interval = intent.getStringExtra("interval")
        description = intent.getStringExtra("description")
        appType = intent.getStringExtra("appType")
        aptid = intent.getStringExtra("aptid")
        facilityName = intent.getStringExtra("facilityName")
        fee = intent.getStringExtra("fee")
        // Both extras are asserted non-null, so opening this screen without "currency" or
        // "date_time" throws at once.
        currency = intent.getStringExtra("currency")!!
        date_time = intent.getStringExtra("date_time")!!




        // With currency "USD" and fee "50" the button reads "USD. 50"; a missing fee prints as
        // "null".
        findViewById<Button>(R.id.fee_amount).text = "$currency. $fee"

        // doctorData is asserted non-null, so this line throws if DoctorProfileActivity has not
        // filled it.
        findViewById<TextView>(R.id.aptname).text = "Name : Dr. ${DoctorProfileActivity.doctorData!!.fname} ${DoctorProfileActivity.doctorData!!.lname}"

        findViewById<TextView>(R.id.aptspec).text = "Speciality : ${DoctorProfileActivity.doctorData!!.specialty}"

        // startTime must be present and contain a colon; with a null marker, "14:5" is shown as
        // "02:05 pm".
        findViewById<TextView>(R.id.apttime).text = "Appointment Time : $appointmentDate ${convertTimeFormat(startTime!!,null)}"


        // These defaults match the payfromjazzcash tile's listener, so pressing pay before
        // touching any tile follows that tile's route.
        spt = "JC"
        pp_TxnType = "MIGS"

        findViewById<ImageView>(R.id.billing_back_btn).setOnClickListener {
            onBackPressed()
        }

        // Each tile listener sets its own image to the drawable without the trailing "u" and the
        // other three to the "u" variants, so only one tile looks selected at a time.
        findViewById<ImageView>(R.id.payfromjazzcash).setOnClickListener {
            pp_TxnType = "MIGS"
            findViewById<ImageView>(R.id.payfromjazzcash).setImageResource(R.drawable.cardpaymenticon)
            findViewById<ImageView>(R.id.payfrommastercard).setImageResource(R.drawable.voucherpaymenticonu)
            findViewById<ImageView>(R.id.payfromeasypaisa).setImageResource(R.drawable.mobilepaymenticonpngu)
            findViewById<ImageView>(R.id.payfrompaypal).setImageResource(R.drawable.paypalu)
            spt = "JC"
        }

        findViewById<ImageView>(R.id.payfromeasypaisa).setOnClickListener {
            findViewById<ImageView>(R.id.payfromeasypaisa).setImageResource(R.drawable.mobilepaymenticonpng)
            findViewById<ImageView>(R.id.payfrommastercard).setImageResource(R.drawable.voucherpaymenticonu)
            findViewById<ImageView>(R.id.payfromjazzcash).setImageResource(R.drawable.cardpaymenticonu)
            findViewById<ImageView>(R.id.payfrompaypal).setImageResource(R.drawable.paypalu)
            spt = "JC"
            pp_TxnType = "MWALLET"
        }

        // pp_TxnType keeps whatever value it last had here, which has no effect because the
        // "Paypal" route does not forward it.
        findViewById<ImageView>(R.id.payfrompaypal).setOnClickListener {
            findViewById<ImageView>(R.id.payfromeasypaisa)
                    .setImageResource(R.drawable.mobilepaymenticonpngu)
            findViewById<ImageView>(R.id.payfrommastercard)
                    .setImageResource(R.drawable.voucherpaymenticonu)
            findViewById<ImageView>(R.id.payfromjazzcash).setImageResource(R.drawable.cardpaymenticonu)
            findViewById<ImageView>(R.id.payfrompaypal).setImageResource(R.drawable.paypal)
            spt = "Paypal"
        }


        // This tile keeps the "JC" route and differs from the other two "JC" tiles only in the
        // transaction type it forwards.
        findViewById<ImageView>(R.id.payfrommastercard).setOnClickListener {
            findViewById<ImageView>(R.id.payfrompaypal).setImageResource(R.drawable.paypalu)
            findViewById<ImageView>(R.id.payfromeasypaisa).setImageResource(R.drawable.mobilepaymenticonpngu)
            findViewById<ImageView>(R.id.payfrommastercard).setImageResource(R.drawable.voucherpaymenticon)
            findViewById<ImageView>(R.id.payfromjazzcash).setImageResource(R.drawable.cardpaymenticonu)

            pp_TxnType = "OTC"
            spt = "JC"
        }

        // Reads spt at click time, so the last tile tapped decides the route.
        findViewById<Button>(R.id.paynow_btn).setOnClickListener {
            if (spt == "JC") {
                val intent = Intent(this, SelectJazzCashPaymentType::class.java)
                intent.putExtra("doctorId", doctorId)
                intent.putExtra("patientId", patientId)
                intent.putExtra("appointmentDate", appointmentDate)
                intent.putExtra("startTime", startTime)
                intent.putExtra("facilityName", facilityName)
                intent.putExtra("interval", interval)
                intent.putExtra("description", description)
                intent.putExtra("appType", appType)
                intent.putExtra("aptid", aptid)
                intent.putExtra("fee", fee)
                // Only the "JC" route carries currency and pp_TxnType; the receiving screen gets
                // the fee and its currency as separate strings.
                intent.putExtra("currency",currency)
                intent.putExtra("pp_TxnType",pp_TxnType)
                startActivity(intent)
            } else if (spt == "Paypal") {
                // This route forwards a smaller set of extras: facilityName, interval,
                // description, appType and currency are not sent.
                val intent = Intent(this, PaypalPayment::class.java)
                intent.putExtra("doctorId", doctorId)
                intent.putExtra("patientId", patientId)
                intent.putExtra("appointmentDate", appointmentDate)
                intent.putExtra("startTime", startTime)
                intent.putExtra("aptid", aptid)
                intent.putExtra("fee", fee)
                startActivity(intent)
            } else {
                toast("Please select atleast one payment method")
            }
        }

    }
    /**
     * With aside null the input is read as 24-hour and returned as 12-hour with " am" or " pm";
     * with aside "am" or any other non-null value it is read as 12-hour and returned as 24-hour.
     * For example "7:3" with "pm" gives "19:03", and "00:45" with null gives "12:45 am".
     */
    fun convertTimeFormat(time: String, aside: String? = null): String {
        var time = time
        // Splitting on ":" means an input without a colon has no hourmin[1] and throws; extra
        // parts such as seconds in "14:30:00" are ignored.
        val hourmin: List<String?> = time.split(":")
        // Pad single-digit minutes to two digits
        val mint = when {
            // Only the bare digits "0" to "9" are padded; an already padded "05" or a value like
            // "30" falls through to the else branch unchanged.
            hourmin[1] == "0" -> {
                "00"
            }
            hourmin[1] == "1" -> {
                "01"
            }
            hourmin[1] == "2" -> {
                "02"
            }
            hourmin[1] == "3" -> {
                "03"
            }
            hourmin[1] == "4" -> {
                "04"
            }
            hourmin[1] == "5" -> {
                "05"
            }
            hourmin[1] == "6" -> {
                "06"
            }
            hourmin[1] == "7" -> {
                "07"
            }
            hourmin[1] == "8" -> {
                "08"
            }
            hourmin[1] == "9" -> {

                "09"
            }
            else -> {
                hourmin[1]!!
            }
        }

        if (aside != null) {

            // 12-hour input with am/pm marker -> 24-hour output
            time = if (aside == "am") {
                // Midnight in 12-hour form, "12" am, becomes hour "00"; hours 1 to 9 match with or
                // without a leading zero, 10 and 11 only as two digits.
                if (hourmin[0] == "12") {
                    "00:$mint"
                } else if (hourmin[0] == "1" || hourmin[0] == "01") {
                    "01:$mint"
                } else if (hourmin[0] == "2" || hourmin[0] == "02") {
                    "02:$mint"
                } else if (hourmin[0] == "3" || hourmin[0] == "03") {
                    "03:$mint"
                } else if (hourmin[0] == "4" || hourmin[0] == "04") {
                    "04:$mint"
                } else if (hourmin[0] == "5" || hourmin[0] == "05") {
                    "05:$mint"
                } else if (hourmin[0] == "6" || hourmin[0] == "06") {
                    "06:$mint"
                } else if (hourmin[0] == "7" || hourmin[0] == "07") {
                    "07:$mint"
                } else if (hourmin[0] == "8" || hourmin[0] == "08") {
                    "08:$mint"
                } else if (hourmin[0] == "9" || hourmin[0] == "09") {
                    "09:$mint"
                } else if (hourmin[0] == "10") {
                    "10:$mint"
                } else if (hourmin[0] == "11") {
                    "11:$mint"
                } else {
                    // An hour outside 1 to 12, such as "13" with "am", returns the original input,
                    // unpadded minutes included.
                    time
                }

            } else {

                // Every non-null marker other than the exact lower-case "am" lands here, so "AM"
                // is treated as pm; noon "12" stays 12 and hours 1 to 11 gain 12.
                if (hourmin[0] == "12") {
                    "12:$mint"
                } else if (hourmin[0] == "1" || hourmin[0] == "01") {
                    "13:$mint"
                } else if (hourmin[0] == "2" || hourmin[0] == "02") {
                    "14:$mint"
                } else if (hourmin[0] == "3" || hourmin[0] == "03") {
                    "15:$mint"
                } else if (hourmin[0] == "4" || hourmin[0] == "04") {
                    "16:$mint"
                } else if (hourmin[0] == "5" || hourmin[0] == "05") {
                    "17:$mint"
                } else if (hourmin[0] == "6" || hourmin[0] == "06") {
                    "18:$mint"
                } else if (hourmin[0] == "7" || hourmin[0] == "07") {
                    "19:$mint"
                } else if (hourmin[0] == "8" || hourmin[0] == "08") {
                    "20:$mint"
                } else if (hourmin[0] == "9" || hourmin[0] == "09") {
                    "21:$mint"
                } else if (hourmin[0] == "10") {
                    "22:$mint"
                } else if (hourmin[0] == "11") {
                    "23:$mint"
                } else {
                    // As in the am branch, an unmatched hour returns the input string unchanged.
                    time
                }
            }
        } else {
            // 24-hour input -> 12-hour output with am/pm marker
            time = if (hourmin[0] == "0" || hourmin[0] == "00") {
                "12:$mint am"
            } else if (hourmin[0] == "1" || hourmin[0] == "01") {
                "01:$mint am"
            } else if (hourmin[0] == "2" || hourmin[0] == "02") {
                "02:$mint am"
            } else if (hourmin[0] == "3" || hourmin[0] == "03") {
                "03:$mint am"
            } else if (hourmin[0] == "4" || hourmin[0] == "04") {
                "04:$mint am"
            } else if (hourmin[0] == "5" || hourmin[0] == "05") {
                "05:$mint am"
            } else if (hourmin[0] == "6" || hourmin[0] == "06") {
                "06:$mint am"
            } else if (hourmin[0] == "7" || hourmin[0] == "07") {
                "07:$mint am"
            } else if (hourmin[0] == "8" || hourmin[0] == "08") {
                "08:$mint am"
            } else if (hourmin[0] == "9" || hourmin[0] == "09") {
                "09:$mint am"
            } else if (hourmin[0] == "10") {
                "10:$mint am"
            } else if (hourmin[0] == "11") {
                "11:$mint am"
            } else if (hourmin[0] == "12") {
                "12:$mint pm"
            } else if (hourmin[0] == "13") {
                "01:$mint pm"
            } else if (hourmin[0] == "14") {
                "02:$mint pm"
            } else if (hourmin[0] == "15") {
                "03:$mint pm"
            } else if (hourmin[0] == "16") {
                "04:$mint pm"
            } else if (hourmin[0] == "17") {
                "05:$mint pm"
            } else if (hourmin[0] == "18") {
                "06:$mint pm"
            } else if (hourmin[0] == "19") {
                "07:$mint pm"
            } else if (hourmin[0] == "20") {
                "08:$mint pm"
            } else if (hourmin[0] == "21") {
                "09:$mint pm"
            } else if (hourmin[0] == "22") {
                "10:$mint pm"
            } else if (hourmin[0] == "23") {
                "11:$mint pm"
            } else {
                // An hour such as "24" or "7a" returns the input as given, with no am/pm suffix
                // and no minute padding.
                time
            }
        }
        // The result is a new string built from the branches above; the caller's argument is not
        // changed, since only the local copy is reassigned.
        return time
    }
}
