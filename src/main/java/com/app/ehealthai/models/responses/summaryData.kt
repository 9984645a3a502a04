package com.app.ehealthai.models.responses

/**
 * The billing summary payload of PatientBillingResponse: the patient's appointments counted by
 * free and paid, and the amounts paid and still due, in the given currency symbol.
 */
data class summaryData(
    val total_appointments: Int,
    val free_appointments: Int,
    val paid_appointments: Int,
    val total_paid: String,
    val total_due: String,
    val currency: String
)
