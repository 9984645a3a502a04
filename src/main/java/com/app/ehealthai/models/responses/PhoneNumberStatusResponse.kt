/*
 * Phone number status data plus a status code; data is declared non-null.
 */
package com.app.ehealthai.models.responses

data class PhoneNumberStatusResponse(

    val data: PhoneNumberStatusData,
    val statuscode: Int
)
