/*
 * Pairs an integer id with an image string; images nests a list of these.
 */
package com.app.ehealthai.models.responses

data class name(
    val id:Int,
    val image:String

)
