/*
 * Pairs a non-null allticketsarr payload with an integer status code.
 */
package com.app.ehealthai.models.responses

data class GetTicketsResponse(
    val data: allticketsarr,
    val statuscode: Int
)
