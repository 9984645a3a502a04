/*
 * Holds only a nullable statuscode, typed as String rather than Int.
 */
package com.app.ehealthai.models.responses

data class SetDocFavResponse(
    val statuscode: String?
)
