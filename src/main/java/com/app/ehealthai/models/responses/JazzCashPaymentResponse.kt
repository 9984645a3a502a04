package com.app.ehealthai.models.responses

/**
 * Unlike JazzCashPaymentMethodsResponse, data is declared non-null hashData here.
 */
data class JazzCashPaymentResponse(
        val data: hashData,
        val statuscode: Int
)
