package com.app.ehealthai.models.responses

/**
 * data is nullable, so callers must null-check it before reading ConfigurationsListDataa.
 */
data class JazzCashPaymentResponseResponse(
    val data: ConfigurationsListDataa?,
    val statuscode: Int
)
