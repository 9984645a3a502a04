/*
 * Replaces StandInServer with a bare HttpServer on the port taken from the base_url string,
 * records the path and decoded form fields of each request, and answers with fixed slot JSON. The
 * test then calls getDoctorOpenSlots through ApiUtils and checks both what was sent and how the
 * answer was parsed. startServer must run before the call and stopServer after it so the port is
 * free for the next class.
 */
package com.app.ehealthai.network

import android.net.Uri
import com.app.ehealthai.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StandInServer
import java.net.InetSocketAddress
import java.net.URLDecoder

/**
 * The booking screen's slot request, made as BookAppointmentActivity makes it, reaches a server
 * on loopback at the base_url setting, and its JSON answer is read into DoctorAvailability.
 */
@RunWith(RobolectricTestRunner::class)
class ApiUtilsTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private var path = ""
    private var form = mapOf<String, String>()

    @Before
    fun startServer() {
        // The stand-in server that earlier test classes started holds the port: free it.
        StandInServer.ensureStarted()
        StandInServer.stop()
        // Taken from the app's own base_url, so its requests reach this server with no change to
        // configuration.
        val port = Uri.parse(context.getString(R.string.base_url)).port
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            path = exchange.requestURI.path
            // Decodes a url-encoded body by splitting on & and then =; a pair without =, including
            // the single empty entry an empty body yields, throws in the destructuring.
            form = String(exchange.requestBody.readBytes()).split("&").associate {
                val (name, value) = it.split("=")
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }
            // openslots_online is empty to check that an empty array is read as an empty list.
            val answer = """{"data":{"interval":"30","openslots_walkin":["09:00","09:30"],"openslots_online":[]},"statuscode":200}"""
                .toByteArray()
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    @Test
    fun openSlotsRequestSendsTheCallersFieldsAndReadsTheSlots() {
        // execute() is synchronous, and the handler records path and form before replying, so both
        // are set when the assertions run.
        val response = ApiUtils.getAPIService(context).getDoctorOpenSlots(
            doctorId = "7",
            date = "2024-05-02",
            Authorization = "session-1",
            Useremail = "patient@example.com",
            access_type = "PATIENT"
        ).execute()

        assertEquals("/getDoctorOpenSlots", path)
        assertEquals(
            mapOf(
                "doctorId" to "7", "date" to "2024-05-02", "Authorization" to "session-1",
                "Useremail" to "patient@example.com", "access_type" to "PATIENT"
            ),
            form
        )
        val data = response.body()!!.data!!
        assertEquals("30", data.interval)
        assertEquals(listOf("09:00", "09:30"), data.openslots_walkin)
        assertEquals(emptyList<String>(), data.openslots_online)
    }
}
