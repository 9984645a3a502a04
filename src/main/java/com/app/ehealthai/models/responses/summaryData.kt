package com.app.ehealthai.models.responses

/**
 * The billing summary payload of PatientBillingResponse; no screen reads its fields yet.
 */
class summaryData
