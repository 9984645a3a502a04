/*
 * Pairs a list of chronicconditions entries with a message and success flag.
 */
package com.app.ehealthai.models.responses

data class GetChronicConditionsResponse(
    val data: List<chronicconditions>,
    val message: String,
    val success: Boolean
)
