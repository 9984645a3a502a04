package com.app.ehealthai.models.responses

/**
 * Unlike JazzCashPaymentResponseResponse, data is declared non-null hashData here.
 */
data class JazzCashPaymentResponse(
        val data: hashData,
        val statuscode: Int
)
