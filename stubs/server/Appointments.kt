/*
 * The stand-in server's booking, appointment, note, rating, payment-setting, vitals and document
 * calls (see StandInServer.kt). The signed-in patient (the session's) owns what these calls read
 * and change.
 */
package stubs.server

import com.google.gson.JsonObject
import java.time.LocalDate

object Appointments {

    /** The payment stand-in's only answer code: not paid. */
    const val NOT_PAID = "999"

    /**
     * makeAppointment(doctorId, convertdate, patient_id, fee, start, description, type, ...,
     * free, facilityId, specialistId, patPhone, cnic): takes the slot and books the visit.
     */
    fun make(c: Call): Any {
        val store = c.store
        val doctor = Doctors.doctor(c, "doctorId")
        val type = c.f("type")
        if (type != "online" && type != "walkin") throw Refusal(400, "Unknown visit type: $type")
        if (c.f("convertdate").isEmpty()) throw Refusal(400, "The appointment date is missing.")
        val date = Doctors.date(c.f("convertdate"))
        if (date.isBefore(LocalDate.now())) throw Refusal(400, "The date $date has passed.")
        val start = Regex("""^(\d{1,2}):(\d{2})""").find(c.f("start"))?.destructured
            ?.let { (h, m) -> "%02d:%s".format(h.toInt(), m) } ?: throw Refusal(400, "Invalid start time: ${c.f("start")}")
        val free = c.f("free") == "yes"
        if (free && (!doctor.free_visit || type != "online")) {
            throw Refusal(400, "Dr. ${doctor.name} gives no free ${if (type == "online") "video" else "walk-in"} visits.")
        }
        if (store.appointments.any { it.doctor_id == doctor.id && it.date == date.toString() && it.time.startsWith(start) && it.status != Store.CANCELLED }) {
            throw Refusal(409, "The $start slot on $date is already booked. Please choose another.")
        }
        if (start !in store.openSlots(doctor, date, type)) {
            throw Refusal(400, "Dr. ${doctor.name} has no ${if (type == "online") "video" else "walk-in"} slot at $start on $date.")
        }
        if (store.appointments.any { it.patient_id == c.patient.id && it.doctor_id == doctor.id && it.date == date.toString() && it.status == "open" }) {
            throw Refusal(409, "You already have an appointment with Dr. ${doctor.name} on $date.")
        }
        val id = store.newId()
        store.appointments.add(
            Appointment(
                id, c.patient.id, doctor.id, doctor.facility_id, doctor.speciality_id, date.toString(), "$start:00",
                type, if (free) "yes" else "no", if (free) "0" else doctor.fees[type]?.fee_amount ?: "0",
                c.f("description"), "open", "room-$id-${store.randomHex(4)}", null, null, null, null,
                c.f("patPhone").ifEmpty { null }
            )
        )
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "Appointment has been set", "appointment_id" to id.toString()))
    }

    /** jazzcash_configurations(): the JazzCash settings the app keeps in its prefs (key_name, value_name). */
    fun jazzCashConfigurations(c: Call): Any = mapOf(
        "statuscode" to 200,
        "data" to mapOf("configurations" to c.store.settings.jazzcash_configurations, "message" to "JazzCash configurations")
    )

    /** jazzcash_payment_methods(): the JazzCash payment methods (shortcode, paymentname). */
    fun jazzCashPaymentMethods(c: Call): Any = mapOf(
        "statuscode" to 200,
        "data" to mapOf("configurations" to c.store.settings.jazzcash_payment_methods, "message" to "JazzCash payment methods")
    )

    /**
     * jazzcash/payment (the form JazzCashPaymentActivity posts: pp_* and ppmpf_* fields with the
     * booking's ids): a billing stand-in. No payment service is connected, so it always answers a
     * page saying the payment was not completed (pp_ResponseCode is never "000"), for the
     * transaction and appointment it was given, and records no payment.
     */
    fun jazzCashPayment(c: Call): Any {
        fun esc(text: String) = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        val rows = listOf("pp_TxnRefNo", "pp_BillReference", "pp_Amount", "pp_TxnCurrency", "pp_TxnType")
            .joinToString("") { "<tr><td>$it</td><td id=\"$it\">${esc(c.f(it))}</td></tr>" }
        val message = "Payment not completed: no payment service is connected to this stand-in, so nothing was charged."
        return Page(
            200,
            "<html><head><title>Payment not completed</title></head><body><h2>Payment not completed</h2>" +
                "<p id=\"pp_ResponseMessage\">$message</p><table>" +
                "<tr><td>pp_ResponseCode</td><td id=\"pp_ResponseCode\">$NOT_PAID</td></tr>$rows</table></body></html>"
        )
    }

    /** uploadPatientFile(pid, doctorid, doc_type, uploadfile, ..., filename): keeps the file as one of the patient's documents. */
    fun uploadFile(c: Call): Any {
        val file = c.files["uploadfile"] ?: throw Refusal(400, "No file was sent.")
        if (file.bytes.isEmpty()) throw Refusal(400, "The file is empty.")
        val doctorId = c.f("doctorid").takeIf { it.isNotEmpty() }?.let { Doctors.doctor(c, "doctorid").id }
        val id = c.store.newId()
        val name = "${id}_${Accounts.safeName(file.fileName).ifEmpty { "file" }}"
        c.store.uploads[name] = file.bytes
        c.store.documents.add(
            Document(id, c.patient.id, doctorId, null, name, c.f("filename").ifEmpty { null }, LocalDate.now().toString(), c.f("doc_type").ifEmpty { "misc" })
        )
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "File uploaded successfully"))
    }

    /** getMyAppointments(patient_id): the patient's appointments by date, as MyAppointmentDetails. */
    fun list(c: Call): Any {
        val store = c.store
        store.closePastAppointments()
        val p = c.patient
        val place = p.city?.let { store.cityOf(it) }
        val country = store.countries.firstOrNull { it.country_code == p.country_code }?.country ?: place?.first?.country ?: ""
        val list = store.appointments.filter { it.patient_id == p.id }.sortedBy { it.date + it.time }.map { a ->
            val d = store.doctors.getValue(a.doctor_id)
            linkedMapOf(
                "DOB" to (p.DOB ?: ""), "apptdate" to a.date, "appttime" to a.time,
                "city" to (place?.second?.title ?: p.city ?: ""), "county" to country, "description" to a.description,
                "fname" to p.fname, "id" to p.id, "lname" to p.lname, "phone_cell" to (a.phone ?: p.phone ?: ""),
                "phone_contact" to (p.phone_contact ?: ""), "sex" to (p.sex ?: ""), "dfname" to d.fname, "dlname" to d.lname,
                "specialty" to (store.speciality(a.speciality_id)?.title ?: ""), "apptid" to a.id, "doctorid" to d.id,
                "pc_appt_type" to a.type, "rating_number" to a.rating_number, "comments" to a.comments,
                "rating" to store.ratingOf(d), "apptstatus" to a.status, "doctor_notes" to (a.doctor_notes ?: ""),
                "roomid" to a.roomid, "image_name" to d.image_name
            )
        }
        return mapOf("statuscode" to 200, "data" to mapOf("list" to list, "message" to "${list.size} appointments"))
    }

    /**
     * get_billing_summary(patient_id): the patient's appointments that were not cancelled, free
     * and paid; the fees of paid visits that took place are paid, those of open ones still due,
     * in the currency of the doctors' fees.
     */
    fun billingSummary(c: Call): Any {
        val store = c.store
        store.closePastAppointments()
        val booked = store.appointments.filter { it.patient_id == c.patient.id && it.status != Store.CANCELLED }
        val paid = booked.filter { it.free != "yes" }
        fun total(status: String) = paid.filter { it.status == status }
            .fold(java.math.BigDecimal.ZERO) { sum, a -> sum + (a.fee.toBigDecimalOrNull() ?: java.math.BigDecimal.ZERO) }
            .toPlainString()
        val currency = (paid + booked).firstNotNullOfOrNull { store.doctors[it.doctor_id]?.fees?.get(it.type)?.symbol }
            ?: store.doctors.values.first().fees.values.first().symbol
        return mapOf(
            "statuscode" to 200,
            "data" to linkedMapOf(
                "total_appointments" to booked.size, "free_appointments" to booked.size - paid.size,
                "paid_appointments" to paid.size, "total_paid" to total("closed"), "total_due" to total("open"),
                "currency" to currency
            )
        )
    }

    /** cancelAppointmentRequest(appointment_id, patient_id): an open appointment becomes cancelled_patient, freeing its slot. */
    fun cancel(c: Call): Any {
        c.store.closePastAppointments()
        val a = appointment(c)
        if (a.status != "open") throw Refusal(409, "This appointment is ${a.status.replace('_', ' ')} and can't be cancelled.")
        a.status = Store.CANCELLED
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "Appointment has been cancelled"))
    }

    /** docNotesRequest(appointment_id): the files the doctor left on the appointment (voice notes are doc_type "m4a"). */
    fun noteDocuments(c: Call): Any {
        val a = appointment(c)
        val documents = c.store.documents.filter { it.appointment_id == a.id }
            .map { mapOf("id" to it.id, "doc_type" to it.doc_type, "file_name" to it.file_name) }
        return mapOf("statuscode" to 200, "data" to mapOf("documents" to documents))
    }

    /** get_doctor_documents_appt(appointment_id): the doctor's written notes on the appointment. */
    fun doctorNotes(c: Call): Any {
        val a = appointment(c)
        val notes = listOfNotNull(a.doctor_notes?.takeIf { it.isNotBlank() }).map { mapOf("doctor_notes" to it) }
        return mapOf("statuscode" to 200, "data" to mapOf("documents" to notes))
    }

    /** ratingRequest(doctor_id, patient_id, rating, title, comments, appointment_id): rates a finished visit once. */
    fun rate(c: Call): Any {
        c.store.closePastAppointments()
        val a = appointment(c)
        if (c.f("doctor_id") != a.doctor_id.toString()) throw Refusal(400, "This appointment is with another doctor.")
        if (a.rating_number != null) throw Refusal(409, "Rating already added")
        if (a.status != "closed") throw Refusal(400, "Only a finished appointment can be rated.")
        val rating = c.f("rating").toFloatOrNull()?.takeIf { it in 0.5f..5f }
            ?: throw Refusal(400, "The rating must be from 0.5 to 5 stars.")
        a.rating_number = "%.1f".format(java.util.Locale.US, rating)
        a.rating_title = c.f("title")
        a.comments = c.f("comments")
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "Rating Added"))
    }

    /** GetVitalsRequest(appointment_id, patient_id): the patient's saved vitals, of one appointment when its id is given. */
    fun vitals(c: Call): Any {
        val patientId = c.patient.id.toString()
        val vitals = c.store.vitals.filter {
            it.get("patientId")?.asString == patientId &&
                (c.f("appointment_id").isEmpty() || it.get("appointmentId")?.asString == c.f("appointment_id"))
        }
        return mapOf("statuscode" to 200, "data" to mapOf("vitals" to vitals, "message" to "${vitals.size} vitals"))
    }

    /** delete_patient_docs(id, file_name): removes the patient's document and its file. */
    fun deleteFile(c: Call): Any {
        val doc = c.store.documents.firstOrNull { it.id.toString() == c.f("id") && it.patient_id == c.patient.id }
            ?: throw Refusal(404, "No such document.")
        if (c.f("file_name").isNotEmpty() && c.f("file_name") != doc.file_name) throw Refusal(400, "The file name does not match the document.")
        c.store.documents.remove(doc)
        c.store.uploads.remove(doc.file_name)
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "File deleted"))
    }

    /** The 25 values of a vitals set, as add_vitals takes them and GetVitalsRequest gives them back (VitalsData). */
    private val VITALS_FIELDS = listOf(
        "appointmentId", "patientId", "sender_id", "breathingval", "breathing2val", "oxygenval", "oxygen2val",
        "pulseval", "pulse2val", "height_cm", "height_inch", "heightunit", "height_ad", "heightfval", "weight_kg",
        "weight_lb", "weightunit", "temparature_f", "temparature_c", "temparature_ad", "tempunit", "sugar_type",
        "sugarval", "bp1val", "bp2val"
    )

    /** add_vitals(appointmentId, patientId, sender_id, 22 measured values): keeps the set first in the patient's vitals, as the newest. */
    fun addVitals(c: Call): Any {
        if (c.f("patientId") != c.patient.id.toString()) throw Refusal(403, "These vitals are for another patient.")
        val measured = VITALS_FIELDS.drop(3).filterNot { it.endsWith("unit") || it == "sugar_type" }
        if (measured.all { c.f(it).isEmpty() }) throw Refusal(400, "No vitals were entered.")
        val set = JsonObject()
        VITALS_FIELDS.forEach { set.addProperty(it, c.f(it)) }
        c.store.vitals.add(0, set)
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "Vitals added successfully"))
    }

    /** get_patient_documents(patient_id): the patient's documents, uploads of the run included. */
    fun documents(c: Call): Any {
        if (c.f("patient_id") != c.patient.id.toString()) throw Refusal(403, "These documents are another patient's.")
        val documents = c.store.documents.filter { it.patient_id == c.patient.id }.map {
            mapOf("id" to it.id, "file_name" to it.file_name, "filetitle" to it.filetitle, "create_date" to it.create_date, "doc_type" to it.doc_type)
        }
        return mapOf("statuscode" to 200, "data" to mapOf("documents" to documents))
    }

    /** get_room_data(roomid): the doctor, patient and appointment of the patient's video visit in this room. */
    fun roomData(c: Call): Any {
        val a = c.store.appointments.firstOrNull { it.roomid == c.f("roomid") && it.patient_id == c.patient.id }
            ?: throw Refusal(404, "No such room.")
        val d = c.store.doctors.getValue(a.doctor_id)
        val room = linkedMapOf(
            "doc_name" to d.name, "doc_id" to d.id, "patient_id" to c.patient.id,
            "patient_name" to "${c.patient.fname} ${c.patient.lname}", "apptid" to a.id
        )
        return mapOf("statuscode" to 200, "data" to mapOf("list" to room, "message" to "Room of appointment ${a.id}"))
    }

    /** get_appointment_doctors(patient_id): the distinct doctors of the patient's appointments, to chat with. */
    fun appointmentDoctors(c: Call): Any {
        val store = c.store
        val list = store.appointments.filter { it.patient_id == c.patient.id }.map { it.doctor_id }.distinct().map { id ->
            val d = store.doctors.getValue(id)
            mapOf(
                "dfname" to d.fname, "dlname" to d.lname, "doctorid" to d.id.toString(),
                "docSpeciality" to store.speciality(d.speciality_id)?.title, "image_name" to d.image_name
            )
        }
        return mapOf("statuscode" to 200, "data" to mapOf("list" to list, "message" to "${list.size} doctors"))
    }

    private fun appointment(c: Call): Appointment =
        c.store.appointments.firstOrNull { it.id.toString() == c.f("appointment_id") && it.patient_id == c.patient.id }
            ?: throw Refusal(404, "No such appointment.")
}
