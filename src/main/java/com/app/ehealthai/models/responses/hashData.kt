/*
 * Wraps a non-nullable list of hashkeysData entries under the hashkeys field.
 */
package com.app.ehealthai.models.responses

data class hashData(
    val hashkeys: List<hashkeysData>
)
