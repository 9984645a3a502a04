/*
 * Pairs a message text with a success flag as immutable values.
 */
package com.app.ehealthai.models.responses

data class ResendVerificationCodeResponse(
    val message: String,
    val success: Boolean
)
