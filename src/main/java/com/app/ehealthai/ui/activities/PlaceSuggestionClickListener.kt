package com.app.ehealthai.ui.activities

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.app.ehealthai.R
import com.app.ehealthai.utils.SharedPrefs
import com.app.ehealthai.utils.toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.PlacesClient
import java.util.Arrays

//this is used for getting coordinates if a location is selected from autocomplete search suggestion
 internal class PlaceSuggestionClickListener : AdapterView.OnItemClickListener {


   private var activity:FindDoctorNewSearchActivity
   private var placesClient:PlacesClient
   private var searchloctext:AutoCompleteTextView
   constructor(activity: FindDoctorNewSearchActivity, placesClient: PlacesClient, searchloctext: AutoCompleteTextView) {
      this.activity = activity
      this.placesClient = placesClient
      this.searchloctext = searchloctext

   }


   override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
      // This try only covers building the request; exceptions thrown inside the listeners happen
      // later and are not caught here.
      try {
         val item = activity.mAdapter!!.getItem(position)
         val placeid = item!!.placeId.toString()
         var city =""
         var country =""
         // Only these three fields are requested, so other place fields are not filled on the
         // result.
         val placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG,Place.Field.ADDRESS)
         val request = FetchPlaceRequest.newInstance(placeid, placeFields)

         placesClient.fetchPlace(request).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(it: Exception) {
               toast(activity,it.toString())

            }
         })

         placesClient.fetchPlace(request).addOnSuccessListener(object : OnSuccessListener<FetchPlaceResponse> {
            override fun onSuccess(it: FetchPlaceResponse?) {
               toast(activity,it.toString())

               val place = it!!.place

               // Parts keep their leading spaces, for example "A, B, C, D" gives city " B" and
               // country " D"; any count other than 3, 4 or 5 leaves both empty.
               val ords = place.address!!.split(",").toTypedArray()
               if(ords.size==3){
                  city = ords[0]
                  country = ords[2]
               }else  if(ords.size==4){
                  city = ords[1]
                  country = ords[3]
               }else  if(ords.size==5){
                  city = ords[2]
                  country = ords[4]
               }




               // A place without coordinates throws here, inside the listener, after the address
               // split has already run.
               val o = place.latLng!!

               activity.latplace = o.latitude.toString()
               activity.lngplace = o.longitude.toString()

               // The label shows the search box text, while the fetched address is what gets saved
               // below.
               activity.findViewById<TextView>(R.id.tvloc).setText(searchloctext.text.toString())
               // The chosen coordinates and address are saved under fixed keys, overwriting the
               // previous place.
               SharedPrefs.save(activity, "lastsavedlatitude", activity.latplace)
               SharedPrefs.save(activity, "lastsavedlongitude", activity.lngplace)
               SharedPrefs.save(activity, "lastsavedaddress", place.address!!)

            }
         })

      }catch (e:Exception){

         toast(activity,"Address coordinates not found")

      }


   }
}
