/*
 * Pairs non-null CoronaResultData with an integer statuscode.
 */
package com.app.ehealthai.models.responses

data class SubmitCoronaResultResponse(
    val data: CoronaResultData,
    val statuscode: Int
)
