/*
 * Only data is nullable; message and success are always non-null.
 */
package com.app.ehealthai.models.responses

data class UpdateUserProfileResponse(
    val `data`: UserData?,
    val message: String,
    val success: Boolean
)
