/*
 * Applies the location popup's choices: it shows the activity's own progress bar, runs the doctor
 * search with the three spinner selections and then closes the popup.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.Spinner

import com.app.ehealthai.R

internal class ChangeLocationDoneListener(
    private val listener: ChangeLocationClickListener,
    private val countrySpinner: Spinner,
    private val citySpinner: Spinner,
    private val distanceSpinner: Spinner,
    private val popupWindow: PopupWindow) : View.OnClickListener {
    /**
     * Reads all three spinner selections. The search then gets the chosen country, city and
     * distance, coordinates "0.0" and an empty last argument.
     */
    override fun onClick(view: View?) {
        val selectedCountry = countrySpinner.selectedItem.toString()
        val selectedcity = citySpinner.selectedItem.toString()
        val distancemile = distanceSpinner.selectedItem.toString()

        // This progress bar belongs to the activity layout, not the popup.
        val progressBar = listener.activity.findViewById<ProgressBar>(R.id.find_progress_fd)
        progressBar.visibility = View.VISIBLE
        listener.activity.FindDoctors("0.0", "0.0", distancemile, selectedCountry, selectedcity, "")
        // Dismissed only after the search call has been started.
        popupWindow.dismiss()
    }

}
