/*
 * The stand-in server's doctor, speciality, city, search, favourite and slot calls (see
 * StandInServer.kt). Distances are in miles, as the app shows them.
 */
package stubs.server

import java.time.LocalDate
import java.time.format.DateTimeParseException
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

object Doctors {

    /** getSpecialities(): every speciality. */
    fun getSpecialities(c: Call): Any = found(c.store.specialities.map {
        mapOf("option_id" to it.option_id, "title" to it.title, "specialty_image" to it.specialty_image)
    }, "specialities")

    /** getCities(): the cities of each country, Pakistan first, as CityData. */
    fun getCities(c: Call): Any {
        val data = LinkedHashMap<String, List<Map<String, String>>>()
        for (country in c.store.countries) {
            data[country.country] = country.cities.map {
                mapOf("country" to country.country, "option_id" to it.option_id, "title" to it.title, "country_code" to country.country_code)
            }
        }
        return mapOf("success" to true, "message" to "${data.size} countries", "data" to data)
    }

    /** getDoctors(city, speciality): the doctors of that speciality (id or title) in that city (id or name). */
    fun getDoctors(c: Call): Any {
        val doctors = c.store.doctors.values.filter {
            place(c.store, it, c.f("city"), "") && speciality(c.store, it, c.f("speciality"))
        }
        return found(doctors.map { json(c.store, it, "online", LocalDate.now(), null) }, "doctors")
    }

    /** nearby_location(lat, lng, distance, speciality, country, city, doctorname): within the radius of the point, or in the city. */
    fun nearbyLocation(c: Call): Any {
        val origin = origin(c)
        val radius = radius(c)
        val doctors = c.store.doctors.values.filter {
            speciality(c.store, it, c.f("speciality")) && name(it, c.f("doctorname")) &&
                if (origin != null) miles(origin, c.store.facilities.getValue(it.facility_id)) <= radius
                else place(c.store, it, c.f("city"), c.f("country"))
        }
        return found(sorted(c.store, doctors, origin).map { json(c.store, it, "walkin", LocalDate.now(), origin) }, "doctors")
    }

    /**
     * search_doctors(...): doctors with open slots of the visit type (aptype) on aptdate, of the
     * doctor type, free ones only when free is "yes", matching the speciality, doctor name,
     * facility name or free text (custom); walk-in visits within the radius of lat/lng when given.
     * lms/lme is the window of the result list to send.
     */
    fun searchDoctors(c: Call): Any {
        val type = visitType(c.f("aptype"))
        val date = date(c.f("aptdate"))
        val origin = origin(c)
        val radius = radius(c)
        val custom = c.f("custom")
        val doctors = c.store.doctors.values.filter { d ->
            val facility = c.store.facilities.getValue(d.facility_id)
            val title = c.store.speciality(d.speciality_id)?.title ?: ""
            (c.f("doctortype").isEmpty() || d.doctor_type == c.f("doctortype")) &&
                (c.f("free") != "yes" || d.free_visit) &&
                speciality(c.store, d, c.f("speciality")) && name(d, c.f("doctorname")) &&
                facility.name.contains(c.f("facilityname"), ignoreCase = true) &&
                (custom.isEmpty() || listOf(d.name, title, facility.name, d.description).any { it.contains(custom, ignoreCase = true) }) &&
                place(c.store, d, c.f("city"), c.f("country")) &&
                (type != "walkin" || origin == null || miles(origin, facility) <= radius) &&
                c.store.openSlots(d, date, type).isNotEmpty()
        }
        val from = c.f("lms").toIntOrNull()?.coerceAtLeast(0) ?: 0
        val to = c.f("lme").toIntOrNull() ?: Int.MAX_VALUE
        val page = sorted(c.store, doctors, origin).drop(from).take((to - from).coerceAtLeast(0))
        return found(page.map { json(c.store, it, type, date, origin) }, "doctors")
    }

    /** search_free(aptdate): doctors who give free video visits and have open video slots that day. */
    fun searchFree(c: Call): Any {
        val date = date(c.f("aptdate"))
        val doctors = c.store.doctors.values.filter { it.free_visit && c.store.openSlots(it, date, "online").isNotEmpty() }
        return found(doctors.map { json(c.store, it, "online", date, null) }, "free doctors")
    }

    /** search_free_category(doctortype): the doctors of that type with open video slots today. */
    fun searchFreeCategory(c: Call): Any {
        val type = c.f("doctortype").ifEmpty { throw Refusal(400, "The doctor type is missing.") }
        val today = LocalDate.now()
        val doctors = c.store.doctors.values.filter { it.doctor_type == type && c.store.openSlots(it, today, "online").isNotEmpty() }
        return found(doctors.map { json(c.store, it, "online", today, null) }, "doctors")
    }

    /** get_all_records(doctortype): the search suggestions: specialities, doctor names and facilities of that doctor type. */
    fun getAllRecords(c: Call): Any {
        val doctors = c.store.doctors.values.filter { c.f("doctortype").isEmpty() || it.doctor_type == c.f("doctortype") }
        val records = LinkedHashMap<String, String>()
        doctors.mapNotNull { c.store.speciality(it.speciality_id)?.title }.forEach { records.putIfAbsent(it, "specility") }
        doctors.forEach { records.putIfAbsent(it.name, "doctor") }
        doctors.forEach { records.putIfAbsent(c.store.facilities.getValue(it.facility_id).name, "facility") }
        return mapOf("statuscode" to 200, "data" to records.map { (title, type) -> mapOf("title" to title, "type" to type) })
    }

    /** FeedbackRequestt(doctor_id): the ratings patients gave on the doctor's appointments, newest first. */
    fun feedback(c: Call): Any {
        val doctor = doctor(c, "doctor_id")
        val ratings = c.store.appointments
            .filter { it.doctor_id == doctor.id && it.rating_number != null }
            .sortedByDescending { it.date + it.time }
            .map { a ->
                val p = c.store.patients.firstOrNull { it.id == a.patient_id }
                mapOf(
                    "id" to a.id, "doctorid" to doctor.id, "pid" to a.patient_id, "fname" to p?.fname,
                    "lname" to p?.lname, "profile_image" to p?.profile_image, "rating_number" to a.rating_number!!.toFloat(),
                    "title" to a.rating_title, "comments" to a.comments
                )
            }
        return mapOf("statuscode" to 200, "data" to mapOf("rating" to ratings, "message" to "${ratings.size} reviews"))
    }

    /**
     * getFavDoc(pid): the signed-in patient's favourite doctors. With none, the answer carries no
     * data: its callers take a missing list as "no favourites" (the search screen checks for it,
     * the favourites screen then shows its empty image).
     */
    fun getFavourites(c: Call): Any {
        val ids = c.store.favourites.filter { it.first == c.patient.id }.map { it.second }
        val doctors = ids.mapNotNull { c.store.doctors[it] }
        if (doctors.isEmpty()) return mapOf("success" to true, "message" to "No favourite doctors found")
        return found(doctors.map { json(c.store, it, "online", LocalDate.now(), null) }, "favourite doctors")
    }

    /** SetFavDoc(did, pid, type): "favourite" adds the doctor to the patient's favourites, any other type removes it. */
    fun setFavourite(c: Call): Any {
        val doctor = doctor(c, "did")
        val key = c.patient.id to doctor.id
        return if (c.f("type") == "favourite") {
            c.store.favourites.add(key)
            mapOf("statuscode" to "200", "message" to "Added to favourite doctor list")
        } else {
            c.store.favourites.remove(key)
            mapOf("statuscode" to "200", "message" to "Removed from favourite doctor list")
        }
    }

    /** getDoctorOpenSlots(doctorId, date): the doctor's free walk-in and video slots that day. */
    fun openSlots(c: Call): Any {
        val doctor = doctor(c, "doctorId")
        val date = date(c.f("date"))
        return mapOf(
            "statuscode" to 200,
            "data" to mapOf(
                "interval" to doctor.interval,
                "openslots_walkin" to c.store.openSlots(doctor, date, "walkin"),
                "openslots_online" to c.store.openSlots(doctor, date, "online")
            )
        )
    }

    /** The doctor as the app's DoctorData; fee and slots are those of the visit type on the date. */
    fun json(store: Store, d: Doctor, type: String, date: LocalDate, origin: Pair<Double, Double>?): Map<String, Any?> {
        val facility = store.facilities.getValue(d.facility_id)
        val title = store.speciality(d.speciality_id)?.title ?: ""
        return linkedMapOf(
            "id" to d.id, "username" to d.email, "city" to (store.cityOf(facility.city_id)?.second?.title ?: ""),
            "description" to d.description, "experience" to d.experience, "facility_name" to facility.name,
            "fname" to d.fname, "lname" to d.lname, "physician_type" to title, "specialty" to title,
            "profile_image" to d.image_name, "image_name" to d.image_name, "facility_id" to facility.id,
            "specialty_id" to d.speciality_id.toInt(), "degrees" to d.degrees, "apptstatus" to "",
            "rating" to store.ratingOf(d), "pc_lat" to facility.lat.toString(), "pc_lng" to facility.lng.toString(),
            "distance" to (origin?.let { "%.1f".format(java.util.Locale.US, miles(it, facility)) } ?: ""),
            "gender" to d.gender, "phonecell" to d.phonecell, "name" to facility.name, "phone" to facility.phone,
            "street" to facility.street, "state" to facility.state, "pos_code" to facility.pos_code,
            "status" to d.status, "about" to d.about,
            "online_fee" to listOfNotNull(d.fees["online"]), "walkin_fee" to listOfNotNull(d.fees["walkin"]),
            "fee" to listOfNotNull(d.fees[type]),
            "slots" to mapOf("interval" to d.interval, "open_slots" to store.openSlots(d, date, type))
        )
    }

    fun doctor(c: Call, field: String): Doctor =
        c.f(field).toIntOrNull()?.let { c.store.doctors[it] } ?: throw Refusal(404, "No such doctor.")

    /** "yyyy-MM-dd"; today when empty. */
    fun date(text: String): LocalDate = if (text.isEmpty()) LocalDate.now() else try {
        LocalDate.parse(text)
    } catch (e: DateTimeParseException) {
        throw Refusal(400, "Invalid date: $text")
    }

    fun visitType(text: String): String = when (text) {
        "", "online" -> "online"
        "walkin" -> "walkin"
        else -> throw Refusal(400, "Unknown visit type: $text")
    }

    private fun found(data: List<Any>, what: String) =
        mapOf("success" to true, "message" to if (data.isEmpty()) "No $what found" else "${data.size} $what found", "data" to data)

    private fun speciality(store: Store, d: Doctor, text: String): Boolean {
        if (text.isEmpty() || text == "null") return true
        val s = store.speciality(d.speciality_id) ?: return false
        return s.option_id == text || s.title.contains(text, ignoreCase = true)
    }

    private fun name(d: Doctor, text: String): Boolean =
        d.name.contains(text.removePrefix("Dr.").removePrefix("Dr ").trim(), ignoreCase = true)

    private fun place(store: Store, d: Doctor, city: String, country: String): Boolean {
        val (inCountry, inCity) = store.cityOf(store.facilities.getValue(d.facility_id).city_id) ?: return false
        return (city.isEmpty() || inCity.option_id == city || inCity.title.equals(city, ignoreCase = true)) &&
            (country.isEmpty() || inCountry.country.equals(country, ignoreCase = true) || inCountry.country_code == country)
    }

    /** lat/lng as sent; none when missing or both 0. */
    private fun origin(c: Call): Pair<Double, Double>? {
        val lat = c.f("lat").toDoubleOrNull() ?: return null
        val lng = c.f("lng").toDoubleOrNull() ?: return null
        return if (lat == 0.0 && lng == 0.0) null else lat to lng
    }

    private fun radius(c: Call): Double = c.f("distance").toDoubleOrNull() ?: 100.0

    private fun sorted(store: Store, doctors: List<Doctor>, origin: Pair<Double, Double>?): List<Doctor> =
        if (origin == null) doctors else doctors.sortedBy { miles(origin, store.facilities.getValue(it.facility_id)) }

    /** Great-circle distance in miles. */
    fun miles(from: Pair<Double, Double>, to: Facility): Double {
        val (lat1, lng1) = Math.toRadians(from.first) to Math.toRadians(from.second)
        val (lat2, lng2) = Math.toRadians(to.lat) to Math.toRadians(to.lng)
        val h = sin((lat2 - lat1) / 2).pow(2) + cos(lat1) * cos(lat2) * sin((lng2 - lng1) / 2).pow(2)
        return 2 * 3958.8 * asin(sqrt(h))
    }
}
