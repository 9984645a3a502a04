/*
 * Holds a single non-null message string, compared and copied by value.
 */
package com.app.ehealthai.models.responses

data class UploadPatientData(
    val message: String
)
