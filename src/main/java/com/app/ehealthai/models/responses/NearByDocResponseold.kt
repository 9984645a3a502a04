/*
 * Response envelope with a success flag, a message and a list of NearbydocDataold entries.
 */
package com.app.ehealthai.models.responses

data class NearByDocResponseold(
    val `data`: List<NearbydocDataold>,
    val message: String,
    val success: Boolean
)
