package com.app.ehealthai.models.responses

/**
 * The reply to a stored push token; message is "Successful!" when it was kept.
 */
data class FirebaseTokenData(
    val message: String
)
