/*
 * Stand-in for the app's REST server (the base_url setting, http://127.0.0.1:8765/) and for the
 * push-message service (firebase_base_url, http://127.0.0.1:8765/fcm/), which can't be had here.
 * It answers every call of network/ApiInterface.kt and FirebaseApiInterface.kt, plus the sign-in
 * calls of LoginActivity, and the JazzCash payment page (jazzcash_payment_url: a billing stand-in
 * that always answers "not paid"), from the seed data in stubs/server/seed.json and what the app sends
 * during the run (kept in memory), and serves the files the app loads by URL from
 * stubs/server/files/. Compiled with the tests, not into the app.
 *
 * In the tests: StandInServer.ensureStarted() (idempotent), StandInServer.reset() (back to the
 * seed), StandInServer.stop(). Alone: see the README ("Stand-in server").
 */
package stubs.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

/** A call refused with this HTTP status and message; the route gives it its answer's shape. */
class Refusal(val status: Int, override val message: String) : Exception(message)

/** An answer with a status other than 200. */
class Answer(val status: Int, val body: Any)

/** An HTML page answer (the payment page), sent as text/html. */
class Page(val status: Int, val html: String)

/** A file part of a multipart call. */
class Upload(val fileName: String, val bytes: ByteArray)

/** One call as the handlers see it: its fields, file parts, headers, JSON body and signed-in patient. */
class Call(
    val store: Store,
    private val fields: Map<String, String>,
    val files: Map<String, Upload>,
    val headers: Headers,
    val json: JsonObject?,
    val user: Patient?
) {
    /** The field as sent, trimmed; "" when it is missing. */
    fun f(name: String): String = fields[name]?.trim() ?: ""

    /** The field exactly as sent (passwords). */
    fun raw(name: String): String = fields[name] ?: ""

    fun has(name: String): Boolean = fields.containsKey(name)

    /** The signed-in patient (every route with a session field has one). */
    val patient: Patient get() = user!!

    fun with(store: Store, user: Patient?) = Call(store, fields, files, headers, json, user)
}

/**
 * How a route answers a refusal, after the model its callers read: the success/message envelope,
 * the statuscode envelope (error text at data.error and message), SetFavDoc's text statuscode,
 * ratingRequest's (always HTTP 200: its caller reads the body), the sign-in answers (HTTP 200 with
 * success false), and the two push answers.
 */
enum class Shape { SUCCESS, STATUS, STATUS_TEXT, STATUS_IN_BODY, SIGN_IN, NOTIFY, PUSH }

class Route(val shape: Shape, val sessionField: String?, val handler: (Call) -> Any)

object StandInServer {
    const val PORT = 8765
    /** Where another class loader's copy (another Robolectric sandbox) leaves its stop action. */
    private const val STOP_KEY = "stubs.server.StandInServer.stop"
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null

    /** stubs/server: seed.json and files/. */
    val dataDir: File by lazy {
        val candidates = listOfNotNull(
            System.getProperty("standin.dir")?.let(::File),
            File("stubs/server"),
            runCatching {
                File(StandInServer::class.java.protectionDomain.codeSource.location.toURI())
                    .parentFile.parentFile.resolve("stubs/server")
            }.getOrNull()
        )
        candidates.firstOrNull { File(it, "seed.json").isFile }
            ?: error("stubs/server/seed.json not found (run from the project folder)")
    }

    @Volatile
    var store: Store = Store.load(File(dataDir, "seed.json"))
        private set

    private val routes: Map<String, Route> = mapOf(
        // Sign-in (LoginActivity)
        "login" to Route(Shape.SIGN_IN, null, Accounts::login),
        "signup" to Route(Shape.SIGN_IN, null, Accounts::signup),
        "verifyEmail" to Route(Shape.SIGN_IN, null, Accounts::verifyEmail),
        "resendVerificationCode" to Route(Shape.SIGN_IN, null, Accounts::resendVerificationCode),
        "signUpSocial" to Route(Shape.SIGN_IN, null, Accounts::signUpSocial),
        // Profile, phone, push token, notifications
        "updateProfile" to Route(Shape.SUCCESS, "sessionid", Accounts::updateProfile),
        "updateProfileWithImage" to Route(Shape.SUCCESS, "sessionid", Accounts::updateProfileWithImage),
        "get_patient_verified_phno" to Route(Shape.STATUS, "sessionid", Accounts::getVerifiedPhone),
        "set_patient_phno" to Route(Shape.STATUS, "sessionid", Accounts::setPhone),
        "sendFirebaseToken" to Route(Shape.STATUS, "sessionid", Accounts::sendFirebaseToken),
        "sendNotification" to Route(Shape.NOTIFY, "sessionid", Services::sendNotification),
        "fcm/sendNotification" to Route(Shape.PUSH, null, Services::pushNotification),
        // Doctors, specialities, cities, searches, favourites
        "getSpecialities" to Route(Shape.SUCCESS, "sessionid", Doctors::getSpecialities),
        "getCities" to Route(Shape.SUCCESS, "sessionid", Doctors::getCities),
        "getDoctors" to Route(Shape.SUCCESS, "sessionid", Doctors::getDoctors),
        "nearby_location" to Route(Shape.SUCCESS, "sessionid", Doctors::nearbyLocation),
        "search_doctors" to Route(Shape.SUCCESS, "sessionid", Doctors::searchDoctors),
        "search_free" to Route(Shape.SUCCESS, "sessionid", Doctors::searchFree),
        "search_free_category" to Route(Shape.SUCCESS, "sessionid", Doctors::searchFreeCategory),
        "get_all_records" to Route(Shape.STATUS, "sessionid", Doctors::getAllRecords),
        "FeedbackRequestt" to Route(Shape.STATUS, "sessionid", Doctors::feedback),
        "getFavDoc" to Route(Shape.SUCCESS, "sessionid", Doctors::getFavourites),
        "SetFavDoc" to Route(Shape.STATUS_TEXT, "sessionid", Doctors::setFavourite),
        "getDoctorOpenSlots" to Route(Shape.STATUS, "Authorization", Doctors::openSlots),
        // Booking, appointments, notes, rating, records
        "makeAppointment" to Route(Shape.STATUS, "sessionId", Appointments::make),
        "jazzcash_configurations" to Route(Shape.STATUS, "sessionid", Appointments::jazzCashConfigurations),
        "jazzcash_payment_methods" to Route(Shape.STATUS, "sessionid", Appointments::jazzCashPaymentMethods),
        "uploadPatientFile" to Route(Shape.STATUS, "sessionid", Appointments::uploadFile),
        "getMyAppointments" to Route(Shape.STATUS, "sessionid", Appointments::list),
        "cancelAppointmentRequest" to Route(Shape.STATUS, "sessionid", Appointments::cancel),
        "docNotesRequest" to Route(Shape.STATUS, "sessionid", Appointments::noteDocuments),
        "get_doctor_documents_appt" to Route(Shape.STATUS, "sessionid", Appointments::doctorNotes),
        "ratingRequest" to Route(Shape.STATUS_IN_BODY, "sessionid", Appointments::rate),
        "GetVitalsRequest" to Route(Shape.STATUS, "sessionid", Appointments::vitals),
        "delete_patient_docs" to Route(Shape.STATUS, "sessionid", Appointments::deleteFile),
        // Support tickets and health services
        "add_ticket" to Route(Shape.STATUS, "sessionid", Services::addTicket),
        "get_ticket_history" to Route(Shape.STATUS, "sessionid", Services::ticketHistory),
        "delete_ticket" to Route(Shape.STATUS, "sessionid", Services::deleteTicket),
        "GetDiseaseInfo" to Route(Shape.SUCCESS, "sessionid", Services::diseaseInfo),
        "GetChronicConditions" to Route(Shape.SUCCESS, "sessionid", Services::chronicConditions),
        "GetTravelAreas" to Route(Shape.SUCCESS, "sessionid", Services::travelAreas),
        "CalculateCorona" to Route(Shape.STATUS, "sessionid", Services::calculateCorona),
        "CoronaHistory" to Route(Shape.STATUS, "sessionid", Services::coronaHistory),
        "delete_coronahistory" to Route(Shape.STATUS, "sessionid", Services::deleteCoronaHistory),
        "searchbloodrequirement" to Route(Shape.STATUS, "sessionid", Services::searchBlood),
        "donatebloodrequirement" to Route(Shape.STATUS, "sessionid", Services::donateBlood),
        "getAmbulanceInfo" to Route(Shape.STATUS, "sessionid", Services::ambulances),
        // Health records and vitals (area 7)
        "add_vitals" to Route(Shape.STATUS, "sessionid", Appointments::addVitals),
        "get_patient_documents" to Route(Shape.STATUS, "sessionid", Appointments::documents),
        // Video consultation and chat (area 6)
        "get_room_data" to Route(Shape.STATUS, "sessionid", Appointments::roomData),
        "get_appointment_doctors" to Route(Shape.STATUS, "sessionid", Appointments::appointmentDoctors),
        // Area 4 (booking and payment): the JazzCash payment page (R.string.jazzcash_payment_url),
        // a billing stand-in that never takes a payment
        "jazzcash/payment" to Route(Shape.SUCCESS, null, Appointments::jazzCashPayment),
        // Sign-in, home, drawer, profile and notifications (test area t1)
        "get_notifications" to Route(Shape.STATUS, "sessionid", Services::notifications),
        "get_billing_summary" to Route(Shape.STATUS, "sessionid", Appointments::billingSummary)
    )

    /** Starts the server unless this copy already runs it. */
    @JvmStatic
    @Synchronized
    fun ensureStarted() {
        if (server == null) start()
    }

    /** Binds 127.0.0.1:8765, first stopping a copy started from another class loader. */
    @JvmStatic
    @Synchronized
    fun start() {
        check(server == null) { "already started" }
        (System.getProperties()[STOP_KEY] as? Runnable)?.run()
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        http.start()
        server = http
        System.getProperties()[STOP_KEY] = Runnable { stop() }
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        server?.let { http ->
            http.stop(0)
            (http.executor as? java.util.concurrent.ExecutorService)?.shutdown()
        }
        server = null
        System.getProperties().remove(STOP_KEY)
    }

    /** Back to the seed: every user, session, booking, upload and message of the run is dropped. */
    @JvmStatic
    fun reset() {
        store = Store.load(File(dataDir, "seed.json"))
    }

    /** The last verification code "e-mailed" to this address, or null. */
    @JvmStatic
    fun verificationCode(email: String): String? = store.verificationCodes[email.trim().lowercase()]

    @JvmStatic
    fun main(args: Array<String>) {
        start()
        println("Stand-in server on http://127.0.0.1:$PORT/ (data: ${dataDir.absolutePath}); Ctrl-C stops it.")
        Thread.currentThread().join()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimStart('/')
            if (exchange.requestMethod == "GET" && path.startsWith("files/")) {
                serveFile(exchange, path.removePrefix("files/"))
                return
            }
            val route = routes[path]
            if (route == null || exchange.requestMethod != "POST") {
                send(exchange, 404, mapOf("success" to false, "message" to "No such call: ${exchange.requestMethod} /$path"))
                return
            }
            val call = readCall(exchange)
            val (status, body) = synchronized(this) { run(route, call) }
            log("POST /$path -> $status")
            send(exchange, status, body)
        } catch (e: Exception) {
            log("error: $e")
            send(exchange, 500, mapOf("success" to false, "message" to "Server error: ${e.message}"))
        } finally {
            exchange.close()
        }
    }

    private fun run(route: Route, incoming: Call): Pair<Int, Any> = try {
        val current = store
        val user = route.sessionField?.let { field ->
            current.sessionUser(incoming.f(field)) ?: throw Refusal(401, "Session expired. Please sign in again.")
        }
        when (val result = route.handler(incoming.with(current, user))) {
            is Answer -> result.status to result.body
            else -> 200 to result
        }
    } catch (r: Refusal) {
        refusal(route.shape, r.status, r.message)
    }

    private fun refusal(shape: Shape, status: Int, message: String): Pair<Int, Any> = when (shape) {
        Shape.SUCCESS -> status to mapOf("success" to false, "message" to message)
        Shape.STATUS -> status to mapOf(
            "statuscode" to status, "message" to message,
            "data" to mapOf("error" to message, "message" to message)
        )
        Shape.STATUS_TEXT -> status to mapOf("statuscode" to status.toString(), "message" to message)
        Shape.STATUS_IN_BODY -> 200 to mapOf("statuscode" to status, "data" to mapOf("message" to message))
        Shape.SIGN_IN -> 200 to mapOf("success" to false, "message" to message, "sessionid" to "", "filepath" to "")
        Shape.NOTIFY -> status to mapOf("success" to 0, "failure" to 1, "canonical_ids" to 0, "message" to message)
        Shape.PUSH -> 200 to mapOf("success" to 0, "failure" to 1, "message" to message)
    }

    private fun readCall(exchange: HttpExchange): Call {
        val body = exchange.requestBody.readBytes()
        val type = exchange.requestHeaders.getFirst("Content-Type") ?: ""
        val fields = HashMap<String, String>()
        val files = HashMap<String, Upload>()
        var json: JsonObject? = null
        when {
            type.startsWith("multipart/") -> readMultipart(body, type, fields, files)
            type.startsWith("application/json") ->
                json = runCatching { gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java) }.getOrNull()
            else -> String(body, Charsets.UTF_8).split("&").filter { it.isNotEmpty() }.forEach { pair ->
                val name = pair.substringBefore("=")
                val value = pair.substringAfter("=", "")
                fields[URLDecoder.decode(name, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
            }
        }
        // The multipart profile call sends its token as a header of that name.
        exchange.requestHeaders.getFirst("token")?.let { fields.putIfAbsent("token", it) }
        return Call(store, fields, files, exchange.requestHeaders, json, null)
    }

    /** Splits a multipart body: text parts become fields, parts with a file name become uploads. */
    private fun readMultipart(body: ByteArray, type: String, fields: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        val boundary = type.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return
        // ISO-8859-1 maps each byte to one char, so the file bytes survive the split.
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val head = part.substring(0, headerEnd)
            val content = part.substring(headerEnd + 4).removeSuffix("\r\n")
            val disposition = head.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: continue
            val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
            val fileName = Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
            val bytes = content.toByteArray(Charsets.ISO_8859_1)
            if (fileName != null) files[name] = Upload(fileName, bytes) else fields[name] = String(bytes, Charsets.UTF_8)
        }
    }

    /** files/<folder>/<name>: an upload of this run, else the file in stubs/server/files/. */
    private fun serveFile(exchange: HttpExchange, relative: String) {
        val folder = relative.substringBefore("/")
        val name = relative.substringAfter("/")
        val bytes = (if (folder == "uploads" || folder == "patients") store.uploads[name] else null)
            ?: listOf(folder, if (folder == "uploads") "patients" else "uploads")
                .map { File(dataDir, "files/$it/$name") }
                .firstOrNull { !name.contains("..") && name.isNotEmpty() && it.isFile }?.readBytes()
        if (bytes == null) {
            send(exchange, 404, mapOf("success" to false, "message" to "No file $relative"))
            return
        }
        val mime = when (name.substringAfterLast('.').lowercase()) {
            "png" -> "image/png"
            "jpg", "jpeg" -> "image/jpeg"
            "m4a" -> "audio/mp4"
            "pdf" -> "application/pdf"
            else -> "application/octet-stream"
        }
        exchange.responseHeaders.set("Content-Type", mime)
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun send(exchange: HttpExchange, status: Int, body: Any) {
        if (body is Page) {
            val page = body.html.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.set("Content-Type", "text/html; charset=utf-8")
            exchange.sendResponseHeaders(body.status, page.size.toLong())
            exchange.responseBody.use { it.write(page) }
            return
        }
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    fun log(line: String) = println("[stand-in server] $line")
}
