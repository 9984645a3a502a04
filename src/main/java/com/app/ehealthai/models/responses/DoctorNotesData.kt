/*
 * Wraps a non-nullable list of dnotes entries under the documents field.
 */
package com.app.ehealthai.models.responses

data class DoctorNotesData(
    val documents: List<dnotes>
)
