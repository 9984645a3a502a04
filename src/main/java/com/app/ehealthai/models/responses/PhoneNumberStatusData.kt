/*
 * Holds a phone number with its status and message, all three required as non-null strings.
 */
package com.app.ehealthai.models.responses

data class PhoneNumberStatusData(
    val message: String,
    val status: String,
    val phoneno: String
)
