/*
 * Holds two non-nullable strings, secureHash and hashString; data-class equality compares both.
 */
package com.app.ehealthai.models.responses

data class hashkeysData(
    val secureHash: String,
    val hashString: String
)
