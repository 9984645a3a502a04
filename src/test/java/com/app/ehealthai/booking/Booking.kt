package com.app.ehealthai.booking

import android.content.Intent
import android.view.View
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.models.responses.DoctorData
import com.app.ehealthai.ui.activities.AppointmentConfirmationActivity
import com.app.ehealthai.ui.activities.DoctorProfileActivity
import com.google.gson.Gson
import stubs.server.Doctors
import stubs.server.StandInServer
import java.time.DayOfWeek
import java.time.LocalDate

/** What the booking tests share: a doctor as the search list had it, the profile opened from that list, and its booking screen. */
internal object Booking {

    /** Dr. Ayesha Malik: video visits every day 14:00-17:00 (free ones too), walk-ins Monday to Saturday 09:00-12:00. */
    const val AYESHA = 101

    val today: String get() = LocalDate.now().toString()

    /** Today, or tomorrow when today is Sunday: a day with walk-in hours. */
    val weekday: String get() = LocalDate.now().let { if (it.dayOfWeek == DayOfWeek.SUNDAY) it.plusDays(1) else it }.toString()

    /** The doctor as the server's search answer gives it (fee and slots of the visit type today). */
    fun doctor(id: Int, type: String = "online"): DoctorData {
        val store = StandInServer.store
        val json = Doctors.json(store, store.doctors.getValue(id), type, LocalDate.now(), null)
        return Gson().fromJson(Gson().toJson(json), DoctorData::class.java)
    }

    /** Opens the profile as a search row's name does: the doctor handed over statically, the chosen slot (if any) as extras. */
    fun openProfile(doctor: DoctorData, time: String = "", type: String = "online", free: String = "no", date: String = today): DoctorProfileActivity {
        DoctorProfileActivity.doctorData = doctor
        val intent = Intent().putExtra("time", time).putExtra("date", date).putExtra("aptype", type)
            .putExtra("interval", doctor.slots.interval).putExtra("free", free).putExtra("about", doctor.about)
        return AppTestSupport.launch(DoctorProfileActivity::class.java, intent).get()
    }

    /** The intent the profile's book button starts for that slot. */
    fun confirmationIntent(time: String = "14:00", type: String = "online", free: String = "no", date: String = today): Intent {
        val profile = openProfile(doctor(AYESHA, type), time, type, free, date)
        profile.findViewById<View>(R.id.see_doctor_btn).performClick()
        return waitForStart(profile, AppointmentConfirmationActivity::class.java)
    }

    /** The booking screen for that slot, once it knows whether the patient has a verified number. */
    fun confirmation(time: String = "14:00", type: String = "online", free: String = "no", date: String = today): AppointmentConfirmationActivity {
        val screen = AppTestSupport.launch(AppointmentConfirmationActivity::class.java, confirmationIntent(time, type, free, date)).get()
        waitUntil { screen.findViewById<View>(R.id.progressBar).visibility != View.VISIBLE }
        return screen
    }
}

/** Presses "Yes" on the confirmation dialog on screen (framework or AppCompat). */
internal fun pressYes() {
    when (val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()) {
        is android.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        is androidx.appcompat.app.AlertDialog -> dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        else -> throw AssertionError("no confirmation dialog: $dialog")
    }
}

/** Lays the list out at a phone's size, so its rows are bound as on screen. */
internal fun laidOut(list: androidx.recyclerview.widget.RecyclerView): androidx.recyclerview.widget.RecyclerView {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return list
}

/** The app screens started since the last look (Robolectric keeps one queue for all activities). */
internal fun startedScreens(from: android.app.Activity): List<String> =
    generateSequence { org.robolectric.Shadows.shadowOf(from).nextStartedActivity }.mapNotNull { it.component?.className }.toList()
