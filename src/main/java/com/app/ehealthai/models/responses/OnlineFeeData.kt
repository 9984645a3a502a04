/*
 * Pairs a fee amount with its currency symbol, both kept as strings.
 */
package com.app.ehealthai.models.responses

data class OnlineFeeData(
    val fee_amount: String,
    val symbol: String
)
