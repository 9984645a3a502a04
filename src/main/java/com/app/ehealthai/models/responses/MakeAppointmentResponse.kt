/*
 * Pairs a non-null AppointmentData with an integer status code in one reply.
 */
package com.app.ehealthai.models.responses

data class MakeAppointmentResponse(
        val data: AppointmentData,
        val statuscode: Int
)
