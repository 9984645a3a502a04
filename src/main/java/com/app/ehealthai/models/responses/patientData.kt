/*
 * Wraps a nullable list of Document, so callers must handle null before iterating.
 */
package com.app.ehealthai.models.responses

data class patientData(
    val documents: List<Document>?
)
