/*
 * Pairs a payment method's name with its short code as one entry.
 */
package com.app.ehealthai.models.responses

data class PaymentMethodData(
    val paymentname: String,
    val shortcode: String
)
