/*
 * Resolves a tapped autocomplete suggestion into coordinates by taking the suggestion's place id
 * from the activity's adapter and fetching the place's id, position and address. It then stores
 * latitude and longitude on the activity, shows the typed text in tvloc, and saves the position
 * and address to shared preferences. A failure before the request is sent shows a
 * coordinates-not-found toast, while a failed fetch shows the exception text.
 */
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
      try {
         // mAdapter and the item must be non-null; otherwise the !! throws and the catch below
         // shows the toast.
         val item = activity.mAdapter!!.getItem(position)
         val placeid = item!!.placeId.toString()
         var city =""
         var country =""
         val placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG,Place.Field.ADDRESS)
         val request = FetchPlaceRequest.newInstance(placeid, placeFields)

         // The failure and success listeners are attached to two separate fetchPlace calls with
         // the same request, so two requests are sent: one reports failure and the other handles
         // success.
         placesClient.fetchPlace(request).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(it: Exception) {
               toast(activity,it.toString())

            }
         })

         // Exceptions thrown inside this listener happen later, on the callback, and are not
         // caught by the surrounding try block.
         placesClient.fetchPlace(request).addOnSuccessListener(object : OnSuccessListener<FetchPlaceResponse> {
            override fun onSuccess(it: FetchPlaceResponse?) {
               toast(activity,it.toString())

               val place = it!!.place

               val addressParts = place.address!!.split(",").toTypedArray()
               if(addressParts.size==3){
                  city = addressParts[0]
                  country = addressParts[2]
               }else  if(addressParts.size==4){
                  city = addressParts[1]
                  country = addressParts[3]
               }else  if(addressParts.size==5){
                  city = addressParts[2]
                  country = addressParts[4]
               }




               // LAT_LNG is among the requested placeFields; a null value here would throw.
               val latLng = place.latLng!!

               activity.latplace = latLng.latitude.toString()
               activity.lngplace = latLng.longitude.toString()

               // tvloc shows the text typed in the search box, while the full place address is
               // what gets saved.
               activity.findViewById<TextView>(R.id.tvloc).setText(searchloctext.text.toString())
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
