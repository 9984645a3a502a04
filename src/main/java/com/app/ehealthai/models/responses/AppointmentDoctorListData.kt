/*
 * Pairs a nullable list of AppointmentDoctorData with a message; callers must handle a null list.
 */
package com.app.ehealthai.models.responses

data class AppointmentDoctorListData (
  val list    : List<AppointmentDoctorData>?,
  val message : String

)
