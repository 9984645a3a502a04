package com.app.ehealthai.search

import android.app.Activity
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.Filterable
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ehealthai.AppTestSupport
import com.app.ehealthai.AppTestSupport.launch
import com.app.ehealthai.AppTestSupport.waitForStart
import com.app.ehealthai.AppTestSupport.waitUntil
import com.app.ehealthai.R
import com.app.ehealthai.ui.activities.CoronaVirus
import com.app.ehealthai.ui.activities.FindDoctorNewSearchActivity
import com.app.ehealthai.ui.activities.HomeActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale

/** What the search-area tests share: the app's static state, searching, reading result rows. */
object SearchScreens {

    /** The companion lists and the doctor type outlive a test in the same sandbox: back to a fresh start. */
    fun resetShared() {
        HomeActivity.allMap.clear()
        HomeActivity.alldataList.clear()
        HomeActivity.doctortype = "1"
        FindDoctorNewSearchActivity.favdocList.clear()
        FixedGeocoder.addressLine = null
    }

    /** Signs in, lets Home sync the suggestions, and opens the search from the corona screen's "consult with a doctor". */
    fun openSearch(): FindDoctorNewSearchActivity {
        launch(HomeActivity::class.java, AppTestSupport.signIn())
        waitUntil { HomeActivity.allMap.isNotEmpty() }
        val corona = launch(CoronaVirus::class.java).get()
        corona.findViewById<View>(R.id.cwd_btn).performClick()
        return launch(FindDoctorNewSearchActivity::class.java, waitForStart(corona, FindDoctorNewSearchActivity::class.java)).get()
    }

    /** Days from today to the next such weekday (1 to 7). */
    fun daysToNext(day: DayOfWeek): Int = (day.value - LocalDate.now().dayOfWeek.value + 6) % 7 + 1

    /** Types the text, taps search, waits for the answer and returns the doctors' names shown. */
    fun search(search: Activity, text: String): List<String> {
        search.findViewById<AutoCompleteTextView>(R.id.searchspec).setText(text)
        search.findViewById<View>(R.id.searchdoc).performClick()
        return results(search)
    }

    /** Waits until the search's answer has arrived and returns the doctors' names shown. */
    fun results(search: Activity): List<String> {
        waitUntil { search.findViewById<ProgressBar>(R.id.find_progress_fd).visibility == View.GONE }
        val list = search.findViewById<ListView>(R.id.list)
        if (list.visibility != View.VISIBLE) return emptyList()
        return (0 until list.adapter.count - list.footerViewsCount).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvDocName).text.toString()
        }
    }

    /** The result row on screen with this doctor's name. */
    fun row(search: Activity, name: String): View {
        val list = search.findViewById<ListView>(R.id.list)
        var found: View? = null
        waitUntil {
            found = if (list.isLayoutRequested) null else (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tvDocName)?.text.toString() == name }
            found != null
        }
        return found!!
    }

    /**
     * Picks the spinner entry with this text, as a person does, and lets the spinner report it.
     * Robolectric's spinner would otherwise report it twice (at once, and again when laid out);
     * a device reports it once, when laid out.
     */
    fun select(spinner: Spinner, text: String) {
        val position = (0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString() == text }
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            spinner.setSelection(position)
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
        waitUntil { spinner.selectedItemPosition == position && !(spinner.isAttachedToWindow && spinner.isLayoutRequested) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Types into a place box and taps its first suggestion. Robolectric never shows an
     * AutoCompleteTextView's drop-down, so the tap is done as the drop-down does it: the box takes
     * the suggestion's text, then its item listener gets the suggestion's row.
     */
    fun pickSuggestion(box: AutoCompleteTextView, typed: String) {
        box.setText(typed)
        waitUntil { box.adapter.count > 0 }
        val adapter = box.adapter
        val row = adapter.getView(0, null, FrameLayout(box.context))
        box.setText((adapter as Filterable).filter.convertResultToString(adapter.getItem(0)))
        box.onItemClickListener.onItemClick(null, row, 0, adapter.getItemId(0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the day so many days after today in the search's calendar strip. */
    fun pickDay(search: Activity, daysFromToday: Int) {
        val calendar = search.findViewById<RecyclerView>(R.id.calendarView)
        calendar.scrollToPosition(daysFromToday)
        waitUntil { calendar.findViewHolderForAdapterPosition(daysFromToday) != null }
        calendar.findViewHolderForAdapterPosition(daysFromToday)!!.itemView.performClick()
    }
}

/**
 * The device's geocoder for these tests: Robolectric's own shadow keeps its answers per Geocoder
 * object, and the search screen makes a new one for each look-up; this one gives every Geocoder
 * the address line a test sets (none when unset).
 */
@Implements(Geocoder::class)
class FixedGeocoder {
    companion object {
        var addressLine: String? = null
    }

    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        val line = addressLine ?: return emptyList()
        return listOf(Address(Locale.US).apply {
            setAddressLine(0, line)
            this.latitude = latitude
            this.longitude = longitude
        }).take(maxResults)
    }
}
