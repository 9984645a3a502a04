/*
 * Holds a login reply; only success, sessionid and filepath are declared non-null.
 */
package com.app.ehealthai.models.responses

data class LoginResponse(
    val data: UserData?,
    val message: String?,
    val success: Boolean,
    val verified: Boolean?,
    val token: String?,
    val sessionid: String,
    val filepath: String
)
