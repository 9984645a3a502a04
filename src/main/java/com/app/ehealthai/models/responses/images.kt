/*
 * Pairs a message string with a mutable ArrayList of name entries.
 */
package com.app.ehealthai.models.responses

import java.util.ArrayList

data class images(
    val message:String,
    val image_name:ArrayList<name>
)
