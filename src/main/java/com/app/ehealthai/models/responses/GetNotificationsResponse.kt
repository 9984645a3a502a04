package com.app.ehealthai.models.responses

/**
 * The patient's notifications (get_notifications), newest first as the server sends them.
 */
data class GetNotificationsResponse(
    val data: List<notifications_info>?,
    val statuscode: Int
)
