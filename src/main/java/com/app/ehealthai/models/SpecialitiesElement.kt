package com.app.ehealthai.models

/**
 * One entry of the speciality pickers: its title and the file name of its picture.
 */
class SpecialitiesElement {
    var title: String = ""
    var speciality_image: String? = null
}
