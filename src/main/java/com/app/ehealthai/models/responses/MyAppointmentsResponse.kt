/*
 * Outermost appointments response, wrapping the data payload with an integer status code.
 */
package com.app.ehealthai.models.responses

data class MyAppointmentsResponse(
    val data: MyAppointmentsData,
    val statuscode: Int
)
