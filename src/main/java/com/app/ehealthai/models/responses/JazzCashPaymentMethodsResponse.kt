package com.app.ehealthai.models.responses

/**
 * data is nullable, so callers must null-check it before reading PaymentMethodsListData.
 */
data class JazzCashPaymentMethodsResponse(
    val data: PaymentMethodsListData?,
    val statuscode: Int
)
