/*
 * Nests an images payload under data, alongside an integer statuscode.
 */
package com.app.ehealthai.models.responses

data class profilePictureResponse(
    val data:images,
    val statuscode:Int
)
