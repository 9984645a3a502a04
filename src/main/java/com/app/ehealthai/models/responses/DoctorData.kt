/*
 * Holds one doctor's record from a response: identity, location, practice details, rating, three
 * fee lists and slots, plus a nullable alias for the id.
 */
package com.app.ehealthai.models.responses

/**
 * Only specialty is a var, so it alone can be reassigned after construction; equality and copy use
 * every constructor field, while docId always returns id, so it is never null.
 */
data class DoctorData(
    val id: Int,
    val username: String,
    val city: String,
    val description: String,
    val experience: String,
    val facility_name: String,
    val fname: String,
    val lname: String,
    val physician_type: String,
    var specialty: String,
    val profile_image:String,
    val image_name:String,
    val facility_id: Int,
    val specialty_id: Int,
    val degrees:String,
    val apptstatus:String,
    val rating:String,
    val pc_lat: String,
    val pc_lng: String,
    val distance: String,
    val gender: String,
    val phonecell: String,
    val name: String,

    val phone: String,
    val street:String,
    val state: String,
    val pos_code: String,
    val status: String,
    val about:String,
    val online_fee: List<OnlineFeeData>,
    val walkin_fee: List<WalkinFeeData>,
    val fee:List<FeeData>,
    val slots: SlotsData
) {
    /** The favourites list of the search screen reads the doctor id under this name. */
    val docId: Int? get() = id
}
