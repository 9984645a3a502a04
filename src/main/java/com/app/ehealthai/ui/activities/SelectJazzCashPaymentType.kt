/*
 * Gathers the fields a JazzCash payment needs for one appointment and passes them to
 * JazzCashPaymentActivity. onCreate fills the activity's fields from the launching intent, from
 * values stored in SharedPrefs and from the signed-in user's data. It then stamps a transaction
 * time, a ten-day expiry and a random reference number. The radio group sets pp_TxnType, and the
 * proceed button forwards the collected fields as intent extras once a type is chosen. If the
 * launching intent already carried a non-empty pp_TxnType, onCreate forwards at once and closes
 * this screen without waiting for a choice.
 */
package com.app.ehealthai.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.app.ehealthai.R
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Random

class SelectJazzCashPaymentType: AppCompatActivity() {
    /**
     * Appointment values read from the launching intent; several are later copied into the
     * non-null gateway fields below with !!.
     */
    var doctorId: String? = null
    var patientId: String? = null
    var appointmentDate: String? = null
    var startTime: String? = null
    var interval: String? = null
    var description: String? = null
    var appType: String? = null
    var aptid: String? = null
    var facilityName: String? = null
    /**
     * Fields named after the payment request parameters; each starts empty and is either set in
     * onCreate or forwarded unchanged as an extra of the same name.
     */
    var pp_TxnType: String = ""
    var fee: String? = null
    var currency: String? = null
    var pp_Amount: String = ""
    var pp_Version: String = ""
    var pp_IsRegisteredCustomer: String = ""
    var pp_TokenizedCardNumber: String = ""
    var pp_CustomerID: String = ""
    var pp_CustomerEmail: String = ""
    var pp_CustomerMobile: String = ""
    var pp_MerchantID: String = ""
    var pp_Language: String = ""
    var pp_SubMerchantID: String = ""
    var pp_Password: String = ""
    var pp_TxnRefNo: String = ""
    var pp_DiscountedAmount: String = ""
    var pp_DiscountBank: String = ""
    var pp_TxnCurrency: String = ""
    var pp_TxnDateTime: String = ""
    var pp_TxnExpiryDateTime: String = ""
    var pp_BillReference: String = ""
    var pp_Description: String = ""
    var pp_ReturnURL: String = ""
    var pp_SecureHash: String = ""
    var ppmpf_1: String = ""
    var ppmpf_2: String = ""
    var ppmpf_3: String = ""
    var ppmpf_4: String = ""
    var ppmpf_5: String = ""

    /**
     * Session and appointment metadata forwarded alongside the pp_ fields.
     */
    var paymentmode: String = ""
    var doctorid: String = ""
    var appointmentid: String = ""
    var sessionid: String = ""
    var username: String = ""
    var usertype: String = ""

    var MPAY: String = ""
    var OTC: String = ""
    var DD: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_jcpt)

        // userData is dereferenced with !! further down, so a missing stored user makes onCreate
        // throw.
        val userData = SharedPrefs.getUserData(this)

        doctorId = intent.getStringExtra("doctorId")
        patientId = intent.getStringExtra("patientId")
        appointmentDate = intent.getStringExtra("appointmentDate")
        startTime = intent.getStringExtra("startTime")
        interval = intent.getStringExtra("interval")
        description = intent.getStringExtra("description")
        appType = intent.getStringExtra("appType")
        aptid = intent.getStringExtra("aptid")
        facilityName = intent.getStringExtra("facilityName")
        // A value here decides the early forward at the end of onCreate; leaving it empty makes
        // the user pick a type on this screen.
        pp_TxnType = intent.getStringExtra("pp_TxnType")
        fee = intent.getStringExtra("fee")
        currency = intent.getStringExtra("currency")
        // Each stored key read with !! in this block must exist in SharedPrefs, otherwise onCreate
        // throws a NullPointerException before the screen is usable.
        sessionid = SharedPrefs.getString(this, "sessionid")!!
        pp_TxnCurrency = "PKR"
        // The fee extra is required and is forwarded as the amount text exactly as received, with
        // no reformatting.
        pp_Amount = fee!!
        pp_IsRegisteredCustomer = "Yes"
        pp_Language = "EN"
        MPAY = SharedPrefs.getString(this, "MPAY")!!
        OTC = SharedPrefs.getString(this, "OTC")!!
        DD = SharedPrefs.getString(this, "DD")!!
        pp_MerchantID = SharedPrefs.getString(this, "pp_MerchantID")!!
        pp_Password = SharedPrefs.getString(this, "pp_Password")!!
        pp_ReturnURL = SharedPrefs.getString(this, "pp_ReturnURL")!!
        pp_SecureHash = SharedPrefs.getString(this, "pp_SecureHash")!!
        pp_Version = SharedPrefs.getString(this, "pp_Version")!!
        ppmpf_1 = SharedPrefs.getString(this, "ppmpf_1")!!
        ppmpf_2 = SharedPrefs.getString(this, "ppmpf_2")!!
        ppmpf_3 = SharedPrefs.getString(this, "ppmpf_3")!!
        ppmpf_4 = SharedPrefs.getString(this, "ppmpf_4")!!
        ppmpf_5 = SharedPrefs.getString(this, "ppmpf_5")!!
        // The patient id becomes the customer id, and the appointment id serves as both
        // appointmentid and the bill reference.
        pp_CustomerID = patientId!!
        pp_CustomerEmail = userData!!.email.toString()
        username = userData.email.toString()
        pp_CustomerMobile = userData.phone_contact.toString()
        pp_Description = "Payment for online appointment"
        paymentmode = "jazzcash"
        appointmentid = aptid!!
        doctorid = doctorId!!
        pp_BillReference = aptid!!

        // The pattern below yields a 14-digit timestamp with a 24-hour hour, and the same
        // formatter is reused for the expiry so both values share one layout.
        val date = Calendar.getInstance().getTime()
        /**
         * Here we need to use a date format to set pattern to
         * date what you want.
         */
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss")
        /**
         * Above dateFormat will set a pattern of date.
         */
        pp_TxnDateTime = dateFormat.format(date)
        // With prefix 12345 the result is a 19-digit number such as 1234550000000000000, which is
        // used as the transaction reference.
        pp_TxnRefNo = generateRandom(12345).toString()
        // Calendar is lenient by default, so pushing the HOUR field past its range rolls the extra
        // 240 hours into days, landing exactly ten days later at the same clock time.
        val calendar = Calendar.getInstance()
        /**
         * The transaction expires 240 hours from now.
         */
        calendar[Calendar.HOUR] = calendar[Calendar.HOUR] + 240
        /**
         * The expiry uses the same date pattern.
         */
        pp_TxnExpiryDateTime = dateFormat.format(calendar.time)

        //Constants
        usertype = "PATIENT"
        pp_TokenizedCardNumber = ""
        pp_SubMerchantID = ""
        pp_DiscountedAmount = ""
        pp_DiscountBank = ""

        val radioGroup = findViewById<RadioGroup>(R.id.pmRadioGroup)
        // Ids other than the three listed leave pp_TxnType at its previous value, so a type from
        // the intent survives until a known button is checked.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.pt1) {
                pp_TxnType = "MIGS"
            } else if (checkedId == R.id.pt2) {
                pp_TxnType = "MWALLET"
            } else if (checkedId == R.id.pt3) {
                pp_TxnType = "OTC"
            }
        }

        val proceed = findViewById<Button>(R.id.proceed)
        proceed.setOnClickListener {
            // Blocks forwarding until a type has been chosen, either by the radio group or by the
            // launching intent.
            if(pp_TxnType == "") {
                toast(this, "Please select JazzCash payment method")
            } else {
                // Carries the full set of collected fields; this screen stays on the back stack,
                // so returning from the payment screen comes back here.
                val intent = Intent(this, JazzCashPaymentActivity::class.java)
                intent.putExtra("patientId", patientId)
                intent.putExtra("sessionid", sessionid)
                intent.putExtra("username", username)
                intent.putExtra("usertype", usertype)
                intent.putExtra("doctorid", doctorid)
                intent.putExtra("appointmentid", appointmentid)
                intent.putExtra("paymentmode", paymentmode)
                intent.putExtra("pp_Amount", pp_Amount)
                intent.putExtra("pp_Version", pp_Version)
                intent.putExtra("pp_IsRegisteredCustomer", pp_IsRegisteredCustomer)
                intent.putExtra("pp_TxnType", pp_TxnType)
                intent.putExtra("pp_TokenizedCardNumber", pp_TokenizedCardNumber)
                intent.putExtra("pp_CustomerID", pp_CustomerID)
                intent.putExtra("pp_CustomerEmail", pp_CustomerEmail)
                intent.putExtra("pp_CustomerMobile", pp_CustomerMobile)
                intent.putExtra("pp_MerchantID", pp_MerchantID)
                intent.putExtra("pp_Language", pp_Language)
                intent.putExtra("pp_SubMerchantID", pp_SubMerchantID)
                intent.putExtra("pp_Password", pp_Password)
                intent.putExtra("pp_TxnRefNo", pp_TxnRefNo)
                intent.putExtra("pp_DiscountedAmount", pp_DiscountedAmount)
                intent.putExtra("pp_DiscountBank", pp_DiscountBank)
                intent.putExtra("pp_TxnCurrency", pp_TxnCurrency)
                intent.putExtra("pp_TxnDateTime", pp_TxnDateTime)
                intent.putExtra("pp_TxnExpiryDateTime", pp_TxnExpiryDateTime)
                intent.putExtra("pp_BillReference", pp_BillReference)
                intent.putExtra("pp_Description", pp_Description)
                intent.putExtra("pp_ReturnURL", pp_ReturnURL)
                intent.putExtra("pp_SecureHash", pp_SecureHash)
                intent.putExtra("ppmpf_1", ppmpf_1)
                intent.putExtra("ppmpf_2", ppmpf_2)
                intent.putExtra("ppmpf_3", ppmpf_3)
                intent.putExtra("ppmpf_4", ppmpf_4)
                intent.putExtra("ppmpf_5", ppmpf_5)
                startActivity(intent)
            }
        }

        val toolbar = findViewById<Toolbar>(R.id.payment_type_toolbar)
        // A tap anywhere on the toolbar, not only on a navigation icon, behaves like the back
        // button.
        toolbar.setOnClickListener {
            onBackPressed()
        }

        // This runs once during onCreate before any radio click can happen, so here pp_TxnType
        // reflects only the intent extra. On an ordinary open it is empty and the user sees the
        // prompt.
        if(pp_TxnType == "") {
            toast(this, "Please select JazzCash payment method")
        } else {
            // Builds the same extras as the proceed button does, so any field added there must
            // also be added here to keep both paths equal.
            val intent = Intent(this, JazzCashPaymentActivity::class.java)
            intent.putExtra("patientId", patientId)
            intent.putExtra("sessionid", sessionid)
            intent.putExtra("username", username)
            intent.putExtra("usertype", usertype)
            intent.putExtra("doctorid", doctorid)
            intent.putExtra("appointmentid", appointmentid)
            intent.putExtra("paymentmode", paymentmode)
            intent.putExtra("pp_Amount", pp_Amount)
            intent.putExtra("pp_Version", pp_Version)
            intent.putExtra("pp_IsRegisteredCustomer", pp_IsRegisteredCustomer)
            intent.putExtra("pp_TxnType", pp_TxnType)
            intent.putExtra("pp_TokenizedCardNumber", pp_TokenizedCardNumber)
            intent.putExtra("pp_CustomerID", pp_CustomerID)
            intent.putExtra("pp_CustomerEmail", pp_CustomerEmail)
            intent.putExtra("pp_CustomerMobile", pp_CustomerMobile)
            intent.putExtra("pp_MerchantID", pp_MerchantID)
            intent.putExtra("pp_Language", pp_Language)
            intent.putExtra("pp_SubMerchantID", pp_SubMerchantID)
            intent.putExtra("pp_Password", pp_Password)
            intent.putExtra("pp_TxnRefNo", pp_TxnRefNo)
            intent.putExtra("pp_DiscountedAmount", pp_DiscountedAmount)
            intent.putExtra("pp_DiscountBank", pp_DiscountBank)
            intent.putExtra("pp_TxnCurrency", pp_TxnCurrency)
            intent.putExtra("pp_TxnDateTime", pp_TxnDateTime)
            intent.putExtra("pp_TxnExpiryDateTime", pp_TxnExpiryDateTime)
            intent.putExtra("pp_BillReference", pp_BillReference)
            intent.putExtra("pp_Description", pp_Description)
            intent.putExtra("pp_ReturnURL", pp_ReturnURL)
            intent.putExtra("pp_SecureHash", pp_SecureHash)
            intent.putExtra("ppmpf_1", ppmpf_1)
            intent.putExtra("ppmpf_2", ppmpf_2)
            intent.putExtra("ppmpf_3", ppmpf_3)
            intent.putExtra("ppmpf_4", ppmpf_4)
            intent.putExtra("ppmpf_5", ppmpf_5)
            startActivity(intent)
            // Unlike the button path, this screen is removed, so going back from the payment
            // screen skips it.
            finish()
        }

    }

    // Prefix followed by 14 random digits
    fun generateRandom(prefix: Int): Long {
        val random: Random = Random()
        // nextDouble returns a value in [0, 1), so after truncation the result lies between 0 and
        // 99999999999999 and always fits in 14 digits.
        val random_value: Long = (100000000000000L * random.nextDouble()).toLong()
        // %014d left-pads with zeros, e.g. 42 becomes 00000000000042, which keeps the digit count
        // fixed after the prefix.
        val str_random_value = prefix.toString() + String.format("%014d", random_value)
        // For prefix 12345 the largest possible value, 1234599999999999999, is still below
        // Long.MAX_VALUE. A longer or larger prefix could exceed it and make toLong throw
        // NumberFormatException.
        return str_random_value.toLong()
    }
}
