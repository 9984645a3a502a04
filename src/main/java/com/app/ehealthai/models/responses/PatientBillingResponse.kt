/*
 * Billing summary plus status code; data is nullable, so callers must handle null.
 */
package com.app.ehealthai.models.responses

data class PatientBillingResponse(val data: summaryData?, val statuscode: Int)
