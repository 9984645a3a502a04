package com.app.ehealthai.models

/**
 * One doctor row on the search, map and favourites screens, filled field by field from DoctorData.
 * slotsc holds the open slots joined with ",".
 */
class NearbyDocElement {
    var id: Int = 0
    var facility_id: Int = 0
    var specialty_id: Int = 0
    var pc_lat: String = ""
    var pc_lng: String = ""
    var distance: String = ""
    var fname: String = ""
    var lname: String = ""
    var degrees: String = ""
    var experience: String = ""
    var gender: String = ""
    var phonecell: String = ""
    var physician_type: String = ""
    var rating: String = ""
    var name: String = ""
    var phone: String = ""
    var street: String = ""
    var city: String = ""
    var state: String = ""
    var pos_code: String = ""
    var facility_name: String = ""
    var profile_image: String = ""
    var image_name: String? = null
    var status: String = ""
    var feeamount: String = ""
    var symbol: String = ""
    var about: String = ""
    var slotsc: String = ""
    var interval: String = ""
}
