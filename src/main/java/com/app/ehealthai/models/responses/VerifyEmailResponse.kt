/*
 * Carries a required success flag and file path, while the user data, message, verified flag and
 * token may each be null.
 */
package com.app.ehealthai.models.responses

data class VerifyEmailResponse(
    val data: UserData?,
    val message: String?,
    val success: Boolean,
    val verified: Boolean?,
    val token: String?,
    val filepath: String
)
