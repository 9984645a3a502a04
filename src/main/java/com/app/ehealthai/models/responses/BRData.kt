/*
 * Groups five required strings, none nullable, into one value compared by content.
 */
package com.app.ehealthai.models.responses

data class BRData ( 
  val branch_name : String,
  val country     : String,
  val city        : String,
  val land_line   : String,
  val address     : String
 
)
