/*
 * Pairs a required list of BRData entries with an integer statuscode.
 */
package com.app.ehealthai.models.responses

data class BloodResponse (

  val data       : List<BRData>,
  val statuscode : Int

)
