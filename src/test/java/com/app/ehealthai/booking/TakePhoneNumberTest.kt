/*
 * Tests the phone number screen that sits between submitting a booking and the payment choice for
 * a patient with no verified number, and the same screen opened to change a number that is already
 * verified. sendCode types a number, presses Continue and reads back the code that
 * PhoneAuthProvider.sentCode recorded for "+92" followed by that number. verify types a code into
 * the six boxes and presses verify. The tests then check the store: the patient's phone and
 * phone_status, and whether an appointment was booked.
 */
package com.app.ehealthai.booking

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.PaymentSelectionActivity
import com.app.ehealthai.ui.activities.TakePhoneNumber
import com.google.firebase.auth.PhoneAuthProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

/** The phone number before booking, changing my number, entering the code, resending it. */
@RunWith(RobolectricTestRunner::class)
class TakePhoneNumberTest {

    /**
     * A getter, so each read looks up patient 2 in the store's current state.
     */
    private val omar get() = StandInServer.store.patients.first { it.id == 2 }

    @Before
    fun setUp() = AppTestSupport.startApp()

    /** Frees the port for tests that bind it themselves. */
    @After
    fun tearDown() = StandInServer.stop()

    /** Omar (no verified number) books a paid video visit: the booking screen hands over to this one. */
    private fun phoneBeforeBooking(): TakePhoneNumber {
        // Omar has no verified number, so submitting the booking leads here instead of to the
        // payment choice.
        AppTestSupport.signIn("omar.farooq@example.com", "omar12345")
        val booking = Booking.confirmation()
        // With no verified number, the booking screen hides its change-number link.
        assertEquals(View.GONE, booking.findViewById<View>(R.id.changemycontactno).visibility)
        booking.findViewById<View>(R.id.submit_btn).performClick()
        return AppTestSupport.launch(TakePhoneNumber::class.java, waitForStart(booking, TakePhoneNumber::class.java)).get()
    }

    /** Types the number and presses Continue; returns the code "sent" to it once the code boxes show. */
    private fun sendCode(screen: TakePhoneNumber, number: String): String {
        screen.findViewById<EditText>(R.id.ph_edit).setText(number)
        screen.findViewById<View>(R.id.continue_btn).performClick()
        // The code boxes appear only once a code has gone out, so reading sentCode before this
        // could find nothing.
        waitUntil { screen.findViewById<View>(R.id.verifyphview).visibility == View.VISIBLE }
        // Codes are recorded under the full number with its +92 prefix, and !! fails the test if
        // no code was sent.
        return PhoneAuthProvider.sentCode("+92$number")!!
    }

    private fun verify(screen: TakePhoneNumber, code: String) {
        // zip pairs each box with one digit and stops at the shorter list, so a code shorter than
        // six digits leaves the last boxes empty.
        val boxes = listOf(R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6)
        boxes.zip(code.toList()).forEach { (box, digit) -> screen.findViewById<EditText>(box).setText(digit.toString()) }
        screen.findViewById<View>(R.id.verify_code_btn).performClick()
    }

    @Test
    fun theRightCodeSavesTheNumberAsVerifiedAndSendsTheBooking() {
        val screen = phoneBeforeBooking()
        verify(screen, sendCode(screen, "3217654321"))
        val next = waitForStart(screen, PaymentSelectionActivity::class.java)
        // The saved number is 92 followed by the ten typed digits, with no plus sign, and its
        // status is "verified".
        assertEquals("923217654321" to "verified", omar.phone to omar.phone_status)
        val booked = StandInServer.store.appointments.last()
        assertEquals(booked.id.toString(), next.getStringExtra("aptid"))
        // The booking carries the verified number as well.
        assertEquals("923217654321", booked.phone)
    }

    @Test
    fun skippingSendsTheBookingWithoutSavingTheNumber() {
        val screen = phoneBeforeBooking()
        screen.findViewById<EditText>(R.id.ph_edit).setText("3217654321")
        // Skip moves on to payment without verifying the typed number.
        screen.findViewById<View>(R.id.skipphv).performClick()
        waitForStart(screen, PaymentSelectionActivity::class.java)
        // The status stays null, but the booking is still made for patient 2.
        assertNull(omar.phone_status)
        assertEquals(2, StandInServer.store.appointments.last().patient_id)
    }

    @Test
    fun aWrongCodeSavesNothingAndBooksNothing() {
        val screen = phoneBeforeBooking()
        val code = sendCode(screen, "3217654321")
        // Each digit is moved up by one modulo 10, so "123459" becomes "234560" and every digit
        // differs from the sent code.
        verify(screen, code.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        // Waits for the verify request to finish before checking that nothing changed.
        waitUntil { screen.findViewById<View>(R.id.paymentphprogressBar).visibility == View.GONE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.verifyphview).visibility)
        assertNull(omar.phone)
        // Omar has no open appointment, so a failed verification books nothing.
        assertTrue(StandInServer.store.appointments.none { it.patient_id == 2 && it.status == "open" })
        assertEquals(emptyList<String>(), startedScreens(screen))
    }

    @Test
    fun aResentCodeVerifiesTheNumber() {
        val screen = phoneBeforeBooking()
        val first = sendCode(screen, "3217654321")
        // Resend records a new code for the same number, replacing the first one.
        screen.findViewById<View>(R.id.resend_btn).performClick()
        val second = PhoneAuthProvider.sentCode("+923217654321")!!
        waitUntil { screen.findViewById<View>(R.id.paymentphprogressBar).visibility == View.GONE }
        // The codes must differ, or verifying with the second would not show that the resent code
        // is used.
        assertTrue(first != second)
        verify(screen, second)
        waitForStart(screen, PaymentSelectionActivity::class.java)
        assertEquals("923217654321", omar.phone)
    }

    @Test
    fun aVerifiedNumberIsChangedFromTheBookingScreen() {
        // The default account already has a verified number, so the booking screen shows the
        // change link.
        AppTestSupport.signIn()
        val booking = Booking.confirmation()
        booking.findViewById<View>(R.id.changemycontactno).performClick()
        val screen = AppTestSupport.launch(TakePhoneNumber::class.java, waitForStart(booking, TakePhoneNumber::class.java)).get()
        assertEquals("Change My Number", screen.findViewById<TextView>(R.id.ttitle).text.toString())
        // When a number is being changed, the skip option is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.skipphv).visibility)
        verify(screen, sendCode(screen, "3009998877"))
        // A successful change ends with this toast and closes the screen instead of going on to
        // payment.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Phone Number Changed" }
        assertTrue(screen.isFinishing)
        // Patient 1's stored number is replaced with the new one.
        assertEquals("923009998877", StandInServer.store.patients.first { it.id == 1 }.phone)
        // Changing the number books nothing, so the store has no appointment dated today.
        assertTrue(StandInServer.store.appointments.none { it.date == Booking.today })
    }
}
