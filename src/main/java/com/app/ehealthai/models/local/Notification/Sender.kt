/*
 * Pairs a notification Data payload with the recipient string in to.
 */
package com.app.ehealthai.models.local.Notification

data class Sender(
    val data: Data,
    val to: String
)
