/*
 * Holds a list of history entries named userSymptoms together with a message string.
 */
package com.app.ehealthai.models.responses

data class coronad(
    val userSymptoms: List<history>,
    val message: String
)
