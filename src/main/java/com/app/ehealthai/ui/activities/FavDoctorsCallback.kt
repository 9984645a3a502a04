/*
 * Replaces the shared favourite-doctor id list with the ids from a successful response whose
 * success flag is true. Any other response leaves the list empty, and an exception while reading
 * the ids leaves it partly filled.
 */
package com.app.ehealthai.ui.activities

import com.app.ehealthai.models.responses.GetDoctorsResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//Callback that loads the ids of the favourite doctors
 class FavDoctorsCallback : Callback<GetDoctorsResponse> {

    override fun onResponse(call: Call<GetDoctorsResponse>, response: Response<GetDoctorsResponse>) {

        FindDoctorNewSearchActivity.favdocList.clear()

        try {

            if (response.isSuccessful && response.body() != null && response.body()!!.success == true) {
                for (item in response.body()!!.data!!) {
                    FindDoctorNewSearchActivity.favdocList.add(item.id)
                }
            } else if (response.errorBody() != null) {
                val jObjError = JSONObject(response.errorBody()!!.string())
            }

        } catch (e: Exception) {


        }

    }

    /**
     * A network failure leaves favdocList unchanged, since the list is cleared only in onResponse.
     */
    override fun onFailure(call: Call<GetDoctorsResponse>, t: Throwable) {


    }


}
