/*
 * Groups five strings into one value; docSpeciality alone may be null, so readers must check it.
 */
package com.app.ehealthai.models.responses

data class AppointmentDoctorData (
  val dfname         : String,
  val dlname         : String,
  val doctorid       : String,
  val docSpeciality  : String?,
  val image_name     : String

)
