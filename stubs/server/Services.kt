/*
 * The stand-in server's messages to doctors, support tickets, COVID-19, blood bank and ambulance
 * calls (see StandInServer.kt).
 */
package stubs.server

import java.time.LocalDateTime

object Services {

    /** sendNotification(doctor_id, message): keeps the message for the doctor; answered as a push send. */
    fun sendNotification(c: Call): Any {
        val doctor = Doctors.doctor(c, "doctor_id")
        if (c.f("message").isEmpty()) throw Refusal(400, "The message is empty.")
        val p = c.patient
        val id = c.store.newId()
        c.store.notifications.add(Notice(doctor.id.toString(), "${p.fname} ${p.lname}", c.f("message"), p.email, now(), "app"))
        return mapOf(
            "multicast_id" to id.toLong(), "success" to 1, "failure" to 0, "canonical_ids" to 0,
            "results" to listOf(mapOf("message_id" to "msg-$id"))
        )
    }

    /** fcm/sendNotification with a Sender JSON body: keeps data.title/data.body for the doctor named in "to". */
    fun pushNotification(c: Call): Any {
        val json = c.json ?: throw Refusal(400, "The message is not JSON.")
        val to = json.get("to")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        val data = json.get("data")?.takeIf { it.isJsonObject }?.asJsonObject
            ?: throw Refusal(400, "The message has no data.")
        if (to.toIntOrNull()?.let { c.store.doctors[it] } == null) throw Refusal(404, "Unknown recipient: $to")
        fun text(name: String) = data.get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
        c.store.notifications.add(Notice(to, text("title"), text("body"), text("user"), now(), "push"))
        return mapOf("success" to 1, "failure" to 0)
    }

    /** add_ticket(patient_id, doctor_id, appointment_id, subject, description): a new open ticket. */
    fun addTicket(c: Call): Any {
        if (c.f("subject").isEmpty()) throw Refusal(400, "Subject is required.")
        if (c.f("description").isEmpty()) throw Refusal(400, "Description is required.")
        val appointmentId = c.f("appointment_id")
        val appointment = appointmentId.takeIf { it.isNotEmpty() }?.let { id ->
            c.store.appointments.firstOrNull { it.id.toString() == id && it.patient_id == c.patient.id }
                ?: throw Refusal(404, "No such appointment.")
        }
        val ticket = Ticket(
            c.store.newId(), c.patient.id, c.f("doctor_id").ifEmpty { appointment?.doctor_id?.toString() ?: "" },
            appointmentId, c.f("subject"), c.f("description"), "open", now()
        )
        c.store.tickets.add(ticket)
        return mapOf("statuscode" to 200, "data" to mapOf("ticketid" to ticket.ticket_id.toString()))
    }

    /** get_ticket_history(patient_id, ticket_id): the patient's tickets, oldest first, or only the one asked for. */
    fun ticketHistory(c: Call): Any {
        val tickets = c.store.tickets
            .filter { it.patient_id == c.patient.id && (c.f("ticket_id").isEmpty() || it.ticket_id.toString() == c.f("ticket_id")) }
            .sortedBy { it.ticket_id }
            .map {
                mapOf(
                    "ticket_id" to it.ticket_id.toString(), "create_date" to it.create_date, "status" to it.status,
                    "subject" to it.subject, "description" to it.description
                )
            }
        return mapOf("statuscode" to 200, "data" to mapOf("data" to tickets, "message" to "${tickets.size} tickets"))
    }

    /** delete_ticket(ticket_id): removes the patient's ticket. */
    fun deleteTicket(c: Call): Any {
        val removed = c.store.tickets.removeIf { it.ticket_id.toString() == c.f("ticket_id") && it.patient_id == c.patient.id }
        if (!removed) throw Refusal(404, "No such ticket.")
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "Ticket deleted"))
    }

    /**
     * get_notifications(patient_id): what the app's server tells the patient, newest first: each
     * booking, each cancellation and each ticket the support team has closed.
     */
    fun notifications(c: Call): Any {
        val store = c.store
        store.closePastAppointments()
        val list = ArrayList<Map<String, String>>()
        for (a in store.appointments.filter { it.patient_id == c.patient.id }) {
            val doctor = store.doctors.getValue(a.doctor_id).name
            val visit = if (a.type == "online") "video" else "walk-in"
            val time = "${a.date} ${a.time.take(5)}"
            // Both carry the visit's time; the cancellation comes first, as the later of the two.
            if (a.status == Store.CANCELLED) {
                list.add(notice("Appointment cancelled", "Your $visit appointment with Dr. $doctor on $time has been cancelled.", time))
            }
            list.add(notice("Appointment booked", "Your $visit appointment with Dr. $doctor is set for $time.", time))
        }
        for (t in store.tickets.filter { it.patient_id == c.patient.id && it.status != "open" }) {
            list.add(notice("Ticket #${t.ticket_id} ${t.status}", "Your ticket \"${t.subject}\" is ${t.status}.", t.create_date.take(16)))
        }
        return mapOf("statuscode" to 200, "data" to list.sortedByDescending { it["date"] })
    }

    private fun notice(title: String, body: String, date: String) =
        mapOf("title" to title, "body" to body, "date" to date, "imageurl" to "")

    /** GetDiseaseInfo(speciality_id): what the disease is, its symptoms and precautions ("121" is COVID-19). */
    fun diseaseInfo(c: Call): Any {
        val info = c.store.diseaseInfo.filter { it.get("SpecialityId")?.asString == c.f("speciality_id") }
        if (info.isEmpty()) throw Refusal(404, "No information for this speciality.")
        return mapOf("success" to true, "message" to "${info.size} topics", "data" to info)
    }

    /** GetChronicConditions(speciality_id): the chronic conditions the self-assessment asks about. */
    fun chronicConditions(c: Call): Any = choices(c.store.chronicConditions[c.f("speciality_id")], "chronic conditions")

    /** GetTravelAreas(speciality_id): the travel areas the self-assessment asks about. */
    fun travelAreas(c: Call): Any = choices(c.store.travelAreas[c.f("speciality_id")], "travel areas")

    /**
     * CalculateCorona(user_id, age, temp, cough, breathing, rn, fmp, cc, sd, th, speciality_id):
     * adds up the points of each answer (seed.json "covid"), at most 100, keeps the result in the
     * patient's history and answers with the score and its band's message.
     */
    fun calculateCorona(c: Call): Any {
        val id = c.f("speciality_id")
        val conditions = c.store.chronicConditions[id]
        val areas = c.store.travelAreas[id]
        if (conditions == null || areas == null) throw Refusal(404, "No self-assessment for this speciality.")
        var score = 0
        for ((field, points) in c.store.covid.points) {
            score += points[c.f(field)] ?: throw Refusal(400, "Unknown answer for $field: ${c.f(field)}")
        }
        score += conditions.firstOrNull { it.name == c.f("cc") }?.points ?: throw Refusal(400, "Unknown chronic condition: ${c.f("cc")}")
        score += areas.firstOrNull { it.name == c.f("th") }?.points ?: throw Refusal(400, "Unknown travel area: ${c.f("th")}")
        score = score.coerceAtMost(100)
        val band = c.store.covid.bands.first { score < it.below }
        c.store.covidResults.add(CovidResult(c.store.newId(), c.patient.id, score, c.f("temp"), now().take(16)))
        return mapOf(
            "statuscode" to 200,
            "data" to mapOf("message" to "Result calculated", "result" to score.toString(), "resultmsg" to band.message)
        )
    }

    /** CoronaHistory(user_id): the patient's self-assessments, newest first. */
    fun coronaHistory(c: Call): Any {
        val results = c.store.covidResults.filter { it.user_id == c.patient.id }.sortedByDescending { it.dateTime }
            .map { mapOf("id" to it.id, "score" to it.score, "temperature" to it.temperature, "dateTime" to it.dateTime) }
        return mapOf("statuscode" to 200, "data" to mapOf("userSymptoms" to results, "message" to "${results.size} results"))
    }

    /** delete_coronahistory(id): removes one of the patient's self-assessments. */
    fun deleteCoronaHistory(c: Call): Any {
        val removed = c.store.covidResults.removeIf { it.id.toString() == c.f("id") && it.user_id == c.patient.id }
        if (!removed) throw Refusal(404, "No such result.")
        return mapOf("statuscode" to 200, "data" to mapOf("message" to "Result deleted"))
    }

    /** searchbloodrequirement(patient_id, city, bloodgroup, location, patientdetails): the branches in the city that hold the group. */
    fun searchBlood(c: Call): Any {
        if (c.f("city").isEmpty() || c.f("bloodgroup").isEmpty()) throw Refusal(400, "City and blood group are required.")
        c.store.bloodRequests.add(form(c, "city", "bloodgroup", "location", "patientdetails"))
        return mapOf("statuscode" to 200, "data" to branches(c.store, c.f("city")) { c.f("bloodgroup") in it.blood_groups })
    }

    /** donatebloodrequirement(patient_id, rno, dno, last_donation, ...): registers the donor; the branches in the donor's city. */
    fun donateBlood(c: Call): Any {
        if (c.f("city").isEmpty() || c.f("bloodgroup").isEmpty()) throw Refusal(400, "City and blood group are required.")
        c.store.bloodDonors.add(
            form(c, "rno", "dno", "last_donation", "nod", "taken_liquid", "location_hof", "lsm", "sufferfrom", "city", "bloodgroup")
        )
        return mapOf("statuscode" to 200, "data" to branches(c.store, c.f("city")) { true })
    }

    /** getAmbulanceInfo(): the ambulance services, those of the patient's city first. */
    fun ambulances(c: Call): Any {
        val city = c.patient.city?.let { c.store.cityOf(it)?.second?.title ?: it } ?: ""
        val list = c.store.ambulances.sortedBy { if (it.get("city")?.asString.equals(city, ignoreCase = true)) 0 else 1 }
        return mapOf("statuscode" to 200, "data" to mapOf("ambulance_info" to list, "message" to "${list.size} ambulance services"))
    }

    private fun choices(list: List<Choice>?, what: String): Any {
        if (list == null) throw Refusal(404, "No $what for this speciality.")
        return mapOf("success" to true, "message" to "${list.size} $what", "data" to list.map { mapOf("Id" to it.Id, "name" to it.name) })
    }

    private fun branches(store: Store, city: String, holds: (Branch) -> Boolean): List<Map<String, String>> =
        store.bloodBanks.flatMap { bank ->
            bank.branches.filter { it.city.equals(city, ignoreCase = true) && holds(it) }.map {
                mapOf("branch_name" to it.branch_name, "country" to bank.country, "city" to it.city, "land_line" to it.land_line, "address" to it.address)
            }
        }

    private fun form(c: Call, vararg names: String): Map<String, String> =
        names.associateWith { c.f(it) } + ("patient_id" to c.patient.id.toString()) + ("date" to now())

    private fun now(): String = LocalDateTime.now().format(Store.STAMP)
}
