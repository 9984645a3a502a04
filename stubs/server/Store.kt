/*
 * The stand-in server's data (see StandInServer.kt): the seed read from stubs/server/seed.json,
 * and what the app sends during the run, kept in memory until StandInServer.reset().
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Clock
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter

class Settings(
    val filepath: String,
    val jazzcash_configurations: List<Map<String, String>>,
    val jazzcash_payment_methods: List<Map<String, String>>
)

class Speciality(val option_id: String, val title: String, val specialty_image: String)
class City(val option_id: String, val title: String)
class Country(val country: String, val country_code: String, val cities: List<City>)

class Facility(
    val id: Int, val name: String, val street: String, val city_id: String, val state: String,
    val pos_code: String, val phone: String, val lat: Double, val lng: Double
)

class Fee(val fee_amount: String, val symbol: String)

/** doctor_type "1" is regular medicine, "2" to "5" alternative medicine; schedule is per visit type and weekday. */
class Doctor(
    val id: Int, val email: String, val fname: String, val lname: String, val gender: String,
    val phonecell: String, val degrees: String, val experience: String, val description: String,
    val about: String, val image_name: String, val status: String, val doctor_type: String,
    val free_visit: Boolean, val facility_id: Int, val speciality_id: String,
    val fees: Map<String, Fee>, val interval: String,
    val schedule: Map<String, Map<String, List<String>>>
) {
    val name: String get() = "$fname $lname"
}

class Patient(
    var id: Int, var email: String, var salt: String?, var password_sha256: String?,
    var verified: Boolean, var title: String?, var fname: String, var lname: String,
    var DOB: String?, var sex: String?, var phone_contact: String?, var city: String?,
    var country_code: String?, var blood_group: String?, var profile_image: String?,
    var phone: String?, var phone_status: String?
)

/** time is "HH:mm:ss"; status is "open", "closed" or "cancelled_patient". */
class Appointment(
    val id: Int, val patient_id: Int, val doctor_id: Int, val facility_id: Int,
    val speciality_id: String, val date: String, val time: String, val type: String,
    val free: String, val fee: String, val description: String?, var status: String,
    val roomid: String, val doctor_notes: String?, var rating_number: String?,
    var rating_title: String?, var comments: String?, val phone: String?
)

class Document(
    val id: Int, val patient_id: Int, val doctor_id: Int?, val appointment_id: Int?,
    val file_name: String, val filetitle: String?, val create_date: String, val doc_type: String
)

class Ticket(
    val ticket_id: Int, val patient_id: Int, val doctor_id: String, val appointment_id: String,
    val subject: String, val description: String, var status: String, val create_date: String
)

class CovidResult(val id: Int, val user_id: Int, val score: Int, val temperature: String, val dateTime: String)

/** A chronic condition or travel area, with the points it adds to the self-assessment. */
class Choice(val Id: Int, val name: String, val points: Int)

/** Points for each answer text of the self-assessment, and the result bands (score below "below"). */
class CovidRules(val points: Map<String, Map<String, Int>>, val bands: List<Band>)
class Band(val below: Int, val message: String)

class Branch(val branch_name: String, val city: String, val land_line: String, val address: String, val blood_groups: List<String>)
class BloodBank(val name: String, val country: String, val branches: List<Branch>)
class Favourite(val pid: Int, val did: Int)

/** A message the doctor gets: through the app server's sendNotification ("app") or the push service ("push"). */
data class Notice(val to: String, val title: String, val body: String, val from: String, val sent: String, val via: String)

class Seed(
    val settings: Settings,
    val specialities: List<Speciality>,
    val countries: List<Country>,
    val facilities: List<Facility>,
    val doctors: List<Doctor>,
    val patients: List<Patient>,
    val appointments: List<Appointment>,
    val favourites: List<Favourite>,
    val vitals: List<JsonObject>,
    val documents: List<Document>,
    val tickets: List<Ticket>,
    val covid_results: List<CovidResult>,
    val disease_info: List<JsonObject>,
    val chronic_conditions: Map<String, List<Choice>>,
    val travel_areas: Map<String, List<Choice>>,
    val covid: CovidRules,
    val blood_banks: List<BloodBank>,
    val ambulances: List<JsonObject>
)

class Store(seed: Seed) {
    val settings = seed.settings
    val specialities = seed.specialities
    val countries = seed.countries
    val facilities = seed.facilities.associateBy { it.id }
    val doctors = seed.doctors.associateBy { it.id }
    val patients = seed.patients.toMutableList()
    val appointments = seed.appointments.toMutableList()
    val favourites = seed.favourites.map { it.pid to it.did }.toMutableSet()
    val vitals = seed.vitals.toMutableList()
    val documents = seed.documents.toMutableList()
    val tickets = seed.tickets.toMutableList()
    val covidResults = seed.covid_results.toMutableList()
    val diseaseInfo = seed.disease_info
    val chronicConditions = seed.chronic_conditions
    val travelAreas = seed.travel_areas
    val covid = seed.covid
    val bloodBanks = seed.blood_banks
    val ambulances = seed.ambulances

    /** session id to patient id, and each session's token */
    val sessions = HashMap<String, Int>()
    val tokens = HashMap<String, String>()
    /** e-mail (lower case) to the last verification code sent to it */
    val verificationCodes = HashMap<String, String>()
    /** files uploaded during the run, by the name they are served under */
    val uploads = HashMap<String, ByteArray>()
    val pushTokens = mutableListOf<Map<String, String>>()
    val notifications = mutableListOf<Notice>()
    val bloodRequests = mutableListOf<Map<String, String>>()
    val bloodDonors = mutableListOf<Map<String, String>>()

    /** The server's clock for open slots: the real time unless a test sets another. */
    var clock: Clock = Clock.systemDefaultZone()

    private var lastId = 1000
    private val random = SecureRandom()

    fun newId(): Int = ++lastId

    fun randomHex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    fun newCode(): String = "%06d".format(random.nextInt(1_000_000))

    fun sessionUser(sessionId: String): Patient? = sessions[sessionId]?.let { id -> patients.firstOrNull { it.id == id } }

    fun patientByEmail(email: String): Patient? = patients.firstOrNull { it.email.equals(email.trim(), ignoreCase = true) }

    /** Opens a session for the patient: its id and token. */
    fun openSession(patient: Patient): Pair<String, String> {
        val id = randomHex(16)
        val token = randomHex(16)
        sessions[id] = patient.id
        tokens[id] = token
        return id to token
    }

    fun cityOf(cityId: String): Pair<Country, City>? =
        countries.firstNotNullOfOrNull { country -> country.cities.firstOrNull { it.option_id == cityId }?.let { country to it } }

    fun speciality(id: String): Speciality? = specialities.firstOrNull { it.option_id == id }

    /** A doctor's rating: the mean of the ratings given on their appointments, "0" when none. */
    fun ratingOf(doctor: Doctor): String {
        val given = appointments.filter { it.doctor_id == doctor.id }.mapNotNull { it.rating_number?.toFloatOrNull() }
        return if (given.isEmpty()) "0" else "%.1f".format(java.util.Locale.US, given.average())
    }

    /** "HH:mm" starts of the doctor's free slots of this type on this date that have not begun. */
    fun openSlots(doctor: Doctor, date: LocalDate, type: String): List<String> {
        if (date.isBefore(LocalDate.now())) return emptyList()
        val day = date.dayOfWeek.name.take(3).lowercase().replaceFirstChar { it.uppercase() }
        val ranges = doctor.schedule[type]?.get(day) ?: return emptyList()
        val step = doctor.interval.toInt()
        val taken = appointments
            .filter { it.doctor_id == doctor.id && it.date == date.toString() && it.status != CANCELLED }
            .map { it.time.take(5) }.toSet()
        val slots = ArrayList<String>()
        for (range in ranges) {
            val end = LocalTime.parse(range.substringAfter("-")).toSecondOfDay() / 60
            var start = LocalTime.parse(range.substringBefore("-")).toSecondOfDay() / 60
            while (start + step <= end) {
                val slot = "%02d:%02d".format(start / 60, start % 60)
                if (slot !in taken && date.atTime(start / 60, start % 60).isAfter(LocalDateTime.now(clock))) slots.add(slot)
                start += step
            }
        }
        return slots
    }

    /** An open appointment whose time is over is closed. */
    fun closePastAppointments() {
        val now = LocalDateTime.now()
        for (a in appointments) {
            if (a.status != "open") continue
            val minutes = doctors[a.doctor_id]?.interval?.toLongOrNull() ?: 30
            val end = LocalDateTime.of(LocalDate.parse(a.date), LocalTime.parse(a.time)).plusMinutes(minutes)
            if (end.isBefore(now)) a.status = "closed"
        }
    }

    /** The patient as the app's UserData; profile_picture is the file name under the sign-in filepath. */
    fun userJson(p: Patient): Map<String, Any?> = linkedMapOf(
        "id" to p.id, "email" to p.email, "title" to p.title, "fname" to p.fname, "lname" to p.lname,
        "DOB" to p.DOB, "sex" to p.sex, "phone_contact" to p.phone_contact, "city" to p.city,
        "country_code" to p.country_code, "blood_group" to p.blood_group,
        "profile_picture" to p.profile_image?.ifEmpty { null }, "profile_image" to p.profile_image
    )

    companion object {
        const val CANCELLED = "cancelled_patient"
        val HH_MM: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")
        val STAMP: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun load(file: File): Store = Store(Gson().fromJson(file.readText(), Seed::class.java))

        fun hash(salt: String, password: String): String =
            MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
    }
}
