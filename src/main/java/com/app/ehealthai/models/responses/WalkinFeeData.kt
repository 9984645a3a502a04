/*
 * Holds a fee amount and its symbol, both kept as non-null strings.
 */
package com.app.ehealthai.models.responses

data class WalkinFeeData(
    val fee_amount: String,
    val symbol: String
)
