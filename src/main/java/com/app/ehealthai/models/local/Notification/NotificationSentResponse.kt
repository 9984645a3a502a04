/*
 * Carries one integer success field, the only value this response holds.
 */
package com.app.ehealthai.models.local.Notification

data class NotificationSentResponse(
    val success: Int
)
