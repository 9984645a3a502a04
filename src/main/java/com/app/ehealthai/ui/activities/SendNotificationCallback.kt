/*
 * Receives the send-notification request's outcome and ignores both a response and a failure, so
 * the request is fire-and-forget.
 */
package com.app.ehealthai.ui.activities

import com.app.ehealthai.models.responses.SendNotificationResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendNotificationCallback : Callback<SendNotificationResponse> {
    override fun onFailure(call: Call<SendNotificationResponse>, t: Throwable) {
    }

    override fun onResponse(
        call: Call<SendNotificationResponse>,
        response: Response<SendNotificationResponse>
    ) {
    }

}
