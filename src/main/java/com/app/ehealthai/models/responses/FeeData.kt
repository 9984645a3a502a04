package com.app.ehealthai.models.responses

/**
 * One fee of a doctor: the amount as text and its currency symbol.
 */
data class FeeData(
    val fee_amount: String,
    val symbol: String
)
