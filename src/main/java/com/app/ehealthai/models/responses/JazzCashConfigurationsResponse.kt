/*
 * Holds an optional ConfigurationsListData payload with an integer status code; readers must
 * handle a null data.
 */
package com.app.ehealthai.models.responses

data class JazzCashConfigurationsResponse(
    val data: ConfigurationsListData?,
    val statuscode: Int
)
