/*
 * Pairs one UploadPatientData value with an integer status code; neither may be null.
 */
package com.app.ehealthai.models.responses

data class UploadPatientFileResponse(
    val data: UploadPatientData,
    val statuscode: Int
)
