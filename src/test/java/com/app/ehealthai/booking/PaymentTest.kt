/*
 * Tests the payment choice screen that follows booking a paid video visit, then the JazzCash
 * wallet path and the PayPal path from it. setUp starts the app and signs in, and paymentChoice
 * books through Booking.confirmation, waits for the merchant id to be saved, submits the booking
 * and launches the payment choice. The JazzCash test moves the default time zone around one launch
 * so that the form's times fall in a known hour, and it restores the zone in a finally block.
 */
package com.app.ehealthai.booking

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.JazzCashPaymentActivity
import com.app.ehealthai.ui.activities.PaymentSelectionActivity
import com.app.ehealthai.ui.activities.PaypalPayment
import com.app.ehealthai.ui.activities.SelectJazzCashPaymentType
import com.app.ehealthai.ui.activities.splashScreen
import com.app.ehealthai.utils.SharedPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StandInServer
import java.time.LocalTime
import java.time.ZoneOffset
import java.util.TimeZone

/** Choosing the payment, JazzCash, PayPal, after a paid video visit is booked. */
@RunWith(RobolectricTestRunner::class)
class PaymentTest {

    @Before
    fun setUp() {
        AppTestSupport.startApp()
        AppTestSupport.signIn()
    }

    /** Frees the port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    /** Books a paid video visit with Dr. Ayesha Malik and opens the payment choice it leads to. */
    private fun paymentChoice(): PaymentSelectionActivity {
        val booking = Booking.confirmation()
        // The JazzCash form built later carries pp_MerchantID, so the booking is submitted only
        // after the app has saved it.
        waitUntil { SharedPrefs.getString(RuntimeEnvironment.getApplication(), "pp_MerchantID") != "" }
        booking.findViewById<View>(R.id.submit_btn).performClick()
        return AppTestSupport.launch(PaymentSelectionActivity::class.java, waitForStart(booking, PaymentSelectionActivity::class.java)).get()
    }

    @Test
    fun aWalletPaymentPostsTheBookingsJazzCashForm() {
        val choice = paymentChoice()
        // The fee button and the name line show the booked doctor's fee and name.
        assertEquals("Rs. 1000", choice.findViewById<Button>(R.id.fee_amount).text.toString())
        assertEquals("Name : Dr. Ayesha Malik", choice.findViewById<TextView>(R.id.aptname).text.toString())
        // The option with id payfromeasypaisa is the wallet choice, and the form below shows it as
        // pp_TxnType MWALLET.
        choice.findViewById<View>(R.id.payfromeasypaisa).performClick()
        choice.findViewById<View>(R.id.paynow_btn).performClick()
        val next = waitForStart(choice, SelectJazzCashPaymentType::class.java)
        // In a zone where it is now 15:30, which a 12-hour clock writes as 03.
        val zone = TimeZone.getDefault()
        // Minutes since midnight in UTC, for example 600 at 10:00 UTC.
        val utc = LocalTime.now(ZoneOffset.UTC).toSecondOfDay() / 60
        // Offset in minutes that makes local time 15:30 (930), kept in −720..719; adding 2160
        // keeps the remainder's operand positive. At 600 it gives (930 − 600 + 2160) % 1440 − 720
        // = 330, which is UTC+5:30.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(((930 - utc + 2160) % 1440 - 720) * 60)))
        // Only this launch runs in the shifted zone, and the finally block restores the zone even
        // when the launch throws, so later tests keep the original zone.
        val type = try { AppTestSupport.launch(SelectJazzCashPaymentType::class.java, next).get() } finally { TimeZone.setDefault(zone) }
        val form = waitForStart(type, JazzCashPaymentActivity::class.java)
        // Characters 8 and 9 of both times hold the hour, and expecting "15" rather than "03"
        // checks that the hour is written on a 24-hour clock.
        assertEquals(listOf("15", "15"), listOf("pp_TxnDateTime", "pp_TxnExpiryDateTime").map { form.getStringExtra(it)!!.substring(8, 10) })
        // The booking just made is the store's last appointment, and its id serves as both the
        // bill reference and the appointment id.
        val aptid = StandInServer.store.appointments.last().id.toString()
        assertEquals(listOf("MWALLET", "1000", "PKR", aptid, aptid, "STANDIN-MERCHANT"),
            listOf("pp_TxnType", "pp_Amount", "pp_TxnCurrency", "pp_BillReference", "appointmentid", "pp_MerchantID").map { form.getStringExtra(it) })
        assertTrue(form.getStringExtra("pp_TxnRefNo")!!.startsWith("12345"))
        val page = AppTestSupport.launch(JazzCashPaymentActivity::class.java, form).get()
        // Exit on the JazzCash page finishes it at once, with no confirmation step.
        page.findViewById<View>(R.id.exit).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun payPalGetsTheAmountAndTheAppointment() {
        val choice = paymentChoice()
        choice.findViewById<View>(R.id.payfrompaypal).performClick()
        choice.findViewById<View>(R.id.paynow_btn).performClick()
        val next = waitForStart(choice, PaypalPayment::class.java)
        // PayPal receives the appointment id and the fee as string extras.
        assertEquals(StandInServer.store.appointments.last().id.toString(), next.getStringExtra("aptid"))
        assertEquals("1000", next.getStringExtra("fee"))
        val page = AppTestSupport.launch(PaypalPayment::class.java, next).get()
        // Exit on the PayPal page asks first, and answering yes goes back to the splash screen.
        page.findViewById<View>(R.id.exit).performClick()
        pressYes()
        waitForStart(page, splashScreen::class.java)
    }
}
