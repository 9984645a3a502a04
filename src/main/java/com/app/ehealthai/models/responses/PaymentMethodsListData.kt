/*
 * Wraps a nullable list of payment methods, held under configurations, with a message.
 */
package com.app.ehealthai.models.responses

data class PaymentMethodsListData(
    val configurations: List<PaymentMethodData>?,
    val message: String
)
