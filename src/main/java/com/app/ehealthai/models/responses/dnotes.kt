/*
 * Holds one doctor_notes string; data-class equality compares only that text.
 */
package com.app.ehealthai.models.responses

data class dnotes(
    val doctor_notes: String
)
