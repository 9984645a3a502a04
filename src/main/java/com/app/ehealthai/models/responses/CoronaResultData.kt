/*
 * Carries a Corona result together with its message and result message strings.
 */
package com.app.ehealthai.models.responses

data class CoronaResultData(
    val message: String,
    val result: String,
    val resultmsg: String
)
