/*
 * Shows a list of cities in a RecyclerView, with each row inflated from the country-item layout,
 * and reports a tapped row to the caller through returnCityName. Each row displays the city title,
 * but the callback receives that city's option_id.
 */
package com.app.ehealthai.adapters.recyclerViewAdapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ehealthai.R
import com.app.ehealthai.models.responses.CityData

class ChooseCityRecyclerViewAdapter(val context: Context, val cityList: List<CityData>,var returnCityName: (countryName:String)->Unit)
    :RecyclerView.Adapter<ChooseCityRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
         /**
          * The lazy delegate runs findViewById once per holder, so recycled rows reuse the cached
          * view.
          */
         val countryName by lazy { itemView.findViewById<TextView>(R.id.country_name) }
         val countryLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.country_layout) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChooseCityRecyclerViewAdapter.ViewHolder {

        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_country_recycler_view,parent,false))
    }

    override fun getItemCount(): Int {
        return cityList.size
    }

    override fun onBindViewHolder(holder: ChooseCityRecyclerViewAdapter.ViewHolder, position: Int) {
         val cityData = cityList[position]
         holder.countryName.text=cityList[position].title
         // Each bind sets a new listener that replaces the old one, so a recycled row reports only
         // the item it now shows.
         holder.countryLayout.setOnClickListener {
            returnCityName.invoke(cityData.option_id)
         }
    }
}
