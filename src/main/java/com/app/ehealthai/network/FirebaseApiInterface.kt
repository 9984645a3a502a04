package com.app.ehealthai.network

import com.app.ehealthai.models.local.Notification.NotificationSentResponse
import com.app.ehealthai.models.local.Notification.Sender
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The push-message service (ApiUtils.getFirebaseAPIService): the Sender goes out as a JSON body.
 */
interface FirebaseApiInterface {

    @POST("sendNotification")
    fun sendNotification(@Body sender: Sender): Call<NotificationSentResponse>
}
