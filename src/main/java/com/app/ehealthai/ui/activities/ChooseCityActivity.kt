/*
 * Lists the cities of one country and opens ChooseDoctorActivity for the tapped city. The cities
 * come from the map that ChooseCountryActivity keeps in its companion object. That map must
 * already be filled by the other screen's network response before this screen starts.
 */
package com.app.ehealthai.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.ehealthai.R
import com.app.ehealthai.adapters.recyclerViewAdapters.ChooseCityRecyclerViewAdapter
import com.app.ehealthai.utils.toast

class ChooseCityActivity : AppCompatActivity() {
    var chooseCityRecyclerViewAdapter: ChooseCityRecyclerViewAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_city)
        try {
            init()
        } catch (e: Exception) {
            // Any exception from init ends here, including the !! on a null map or a missing
            // country key, so the list stays empty and only a toast is shown.
            toast(this, "Error: Try again")
        }

    }

    fun init() {
        val context: Context = this
        findViewById<ImageView>(R.id.choose_city_back_btn).setOnClickListener {
            this.onBackPressed()
        }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.choose_city_recycler_view).layoutManager =
            LinearLayoutManager(this)
        val country_name = intent.getStringExtra("country_name")
        // Looks up the cities by the country_name extra; a null map, or a country that is not in
        // it, makes the !! here or on the next call throw.
        val cityData = ChooseCountryActivity.cityData!![country_name]
        chooseCityRecyclerViewAdapter =
            ChooseCityRecyclerViewAdapter(context, cityData!!) {
                // This reads the activity's own intent, because the local val named intent is
                // declared only below, so the speciality id from the previous screen is passed on
                // under the key speciality.
                val speciality_option_id = intent.getStringExtra("speciality_option_id")
                val intent =
                    Intent(this, ChooseDoctorActivity::class.java)
                intent.putExtra("speciality", speciality_option_id)
                intent.putExtra("country", country_name)
                // it is the argument the adapter passes to this callback for the tapped row.
                intent.putExtra("city", it)
                startActivity(intent)
            }
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.choose_city_recycler_view).adapter =
            chooseCityRecyclerViewAdapter
    }
}
