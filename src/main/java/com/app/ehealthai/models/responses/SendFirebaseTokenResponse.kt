/*
 * Pairs non-null FirebaseTokenData with an integer statuscode.
 */
package com.app.ehealthai.models.responses

data class SendFirebaseTokenResponse(
    val data: FirebaseTokenData,
    val statuscode: Int
)
