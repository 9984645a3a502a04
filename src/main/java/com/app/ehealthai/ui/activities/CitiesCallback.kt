/*
 * Turns the cities response into spinner contents for the location popup. On success it copies the
 * country keys into the shared list and keeps the response's country-to-city map. It also flattens
 * every city title to its option_id, then binds the country spinner. Choosing a country rebuilds
 * the city spinner from that country's cities. Every outcome hides the progress bar, and each
 * failure path shows a toast.
 */
package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner

import com.app.ehealthai.models.responses.CityData
import com.app.ehealthai.models.responses.GetCitiesResponse
import com.app.ehealthai.utils.toast

import kotlin.jvm.internal.Ref

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every Ref here is the same holder ChangeLocationClickListener created, so values written here
 * are visible to code holding those refs.
 */
class CitiesCallback internal constructor(
    private val listener: ChangeLocationClickListener,
    private val bar: ProgressBar,
    private val countriesList: Ref.ObjectRef<ArrayList<String>>,
    private val countryCityMap: Ref.ObjectRef<Map<String, List<CityData>>>,
    private val cityMap: Ref.ObjectRef<HashMap<String, String>>,
    private val dataAdapter: Ref.ObjectRef<ArrayAdapter<String>?>,
    private val countrySpinner: Spinner,
    private val citySpinner: Spinner,
    private val citiesList: Ref.ObjectRef<ArrayList<String>>,
    private val cityDataAdapter: Ref.ObjectRef<ArrayAdapter<String>?>
) : Callback<GetCitiesResponse> {
    override fun onResponse(
        call: Call<GetCitiesResponse>,
        response: Response<GetCitiesResponse>
    ) {
        // Hidden first so it disappears on every response, including error bodies and exceptions.
        bar.visibility = View.GONE
        try {
            if (response.isSuccessful && response.body() != null) {
                // A null or empty map gets the same toast as an unsuccessful response.
                if (response.body()!!.data != null && !response.body()!!.data.isEmpty()) {
                    countriesList.element.clear()
                    countriesList.element.addAll(response.body()!!.data.keys)
                    // Keeps a reference to the response's map itself for lookups on country
                    // selection.
                    countryCityMap.element = response.body()!!.data
                    // City titles from all countries share one map, so a title found under two
                    // countries, say one with id 1 and one with id 2, keeps the id from the
                    // country visited later in key order.
                    for (j in countriesList.element.indices) {
                        val country = countriesList.element[j]
                        for (k in 0 until response.body()!!
                            .data[country]!!.size) {
                            cityMap.element[response.body()!!.data[country]!![k].title] =
                                response.body()!!
                                    .data[country]!![k].option_id
                        }
                    }
                    dataAdapter.element = ArrayAdapter(
                        listener.activity,
                        android.R.layout.simple_spinner_item, countriesList.element
                    )

                    dataAdapter.element!!.setDropDownViewResource(
                        android.R.layout.simple_spinner_dropdown_item
                    )
                    countrySpinner.adapter = dataAdapter.element
                    // A Spinner normally reports a selection for position 0 once its adapter is
                    // set, so the city spinner fills with the first country's cities without user
                    // action.
                    countrySpinner.onItemSelectedListener =
                        object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected(
                                adapterView: AdapterView<*>?,
                                view: View?,
                                i: Int,
                                l: Long
                            ) {
                                // The city spinner is enabled on every selection, including when
                                // the country has no cities.
                                citySpinner.isEnabled = true
                                // Because the country list comes from this map's keys, the else
                                // branch runs only if the selected item is not one of them.
                                if (countryCityMap.element.containsKey(
                                        countrySpinner.selectedItem
                                            .toString()
                                    )
                                ) {
                                    val country_city = countryCityMap.element[countrySpinner.selectedItem
                                        .toString()]
                                    // The same list object is reused; a fresh adapter over it is
                                    // bound on each selection.
                                    citiesList.element.clear()
                                    for (h in country_city!!.indices) {
                                        citiesList.element.add(country_city[h].title)
                                    }
                                    cityDataAdapter.element = ArrayAdapter(
                                        listener.activity,
                                        android.R.layout.simple_spinner_item, citiesList.element
                                    )
                                    cityDataAdapter.element!!.setDropDownViewResource(
                                        android.R.layout.simple_spinner_dropdown_item
                                    )
                                    citySpinner.adapter = cityDataAdapter.element
                                } else {
                                    // Binding an empty adapter clears any cities left from the
                                    // previously selected country.
                                    citiesList.element.clear()
                                    cityDataAdapter.element = ArrayAdapter(
                                        listener.activity,
                                        android.R.layout.simple_spinner_item, citiesList.element
                                    )
                                    cityDataAdapter.element!!.setDropDownViewResource(
                                        android.R.layout.simple_spinner_dropdown_item
                                    )
                                    citySpinner.adapter = cityDataAdapter.element
                                }
                            }
                            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                        }
                } else {
                    listener.activity.toast(
                        "Something went wrong. Couldn't get countries list."
                    )
                }
            } else {
                listener.activity.toast(
                    "Something went wrong. Couldn't get countries list."
                )
            }
        } catch (e: Exception) {
            // The exception text is appended directly after "again" with no separator.
            listener.activity.toast("Error: Try again$e")
        }
    }

    /**
     * Network failures end the same way as an empty response: bar hidden and the same toast.
     */
    override fun onFailure(call: Call<GetCitiesResponse>, t: Throwable) {
        bar.visibility = View.GONE
        listener.activity.toast("Something went wrong. Couldn't get countries list.")
    }

}
