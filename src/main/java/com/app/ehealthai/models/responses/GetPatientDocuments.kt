/*
 * Pairs a non-null patientData payload with an integer status code.
 */
package com.app.ehealthai.models.responses

data class GetPatientDocuments(
    val data: patientData,
    val statuscode: Int
)
