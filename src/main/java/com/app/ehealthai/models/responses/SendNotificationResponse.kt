/*
 * Every field and each results entry is nullable, so readers must null-check.
 */
package com.app.ehealthai.models.responses

data class SendNotificationResponse(
    val canonical_ids: Int?,
    val failure: Int?,
    val multicast_id: Long?,
    val results: List<Result?>?,
    val success: Int?
)
