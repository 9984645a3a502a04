/*
 * Wraps a coronad payload together with an integer status code in one response.
 */
package com.app.ehealthai.models.responses

data class CoronaHistoryResponse(
    val data: coronad,
    val statuscode: Int
)
