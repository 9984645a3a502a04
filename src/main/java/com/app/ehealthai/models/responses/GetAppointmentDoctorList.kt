/*
 * Holds an optional AppointmentDoctorListData payload with an integer status code; readers must
 * handle a null data.
 */
package com.app.ehealthai.models.responses

data class GetAppointmentDoctorList(
    val data: AppointmentDoctorListData?,
    val statuscode: Int
)
