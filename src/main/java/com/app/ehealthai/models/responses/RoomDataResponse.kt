/*
 * Pairs a non-null datalist payload with an integer statuscode.
 */
package com.app.ehealthai.models.responses

data class RoomDataResponse(
    val data: datalist,
    val statuscode: Int
)
